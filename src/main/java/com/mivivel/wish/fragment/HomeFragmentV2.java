/*
 * Builds the home screen: inflates the layout, sends every button and red-packet dialog click to
 * one handler, and starts POST requests that send the stored sn as a header. Responses fill the
 * score circle and its describe texts, copy rank counts and enrollment JSON into AppInfo, fill the
 * banner, and chain the permission request into the score report request. The shared fields
 * lastScore, admissionType, userScore and reportMissing decide which score activity a button opens
 * and whether a tip dialog appears first. A ScoreMsg with update true, received while registered
 * with EventBus2 (registered in onActivityCreated, unregistered in onDestroy), reloads compete and
 * enrollment data.
 */
package com.mivivel.wish.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.mivivel.http.ApiManager;
import com.mivivel.http.DefaultObserver;
import com.mivivel.http.entity.CSBean;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.CollegeDataActivity;
import com.mivivel.wish.activity.CompleteGaoKaoScoreActivity;
import com.mivivel.wish.activity.CompleteScoreActivity;
import com.mivivel.wish.activity.EvaluateActivity;
import com.mivivel.wish.activity.FillInWishActivity;
import com.mivivel.wish.activity.KefuActivity;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.MainActivity;
import com.mivivel.wish.activity.NewAdmissionPredictActivity;
import com.mivivel.wish.activity.PushMsgActivity;
import com.mivivel.wish.activity.SearchSchoolActivity;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.ObjectListener;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.GlideImageLoader;
import com.mivivel.wish.model.BannerInfo;
import com.mivivel.wish.model.CompeteDataInfo;
import com.mivivel.wish.model.GaoKaoScoreInfo;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.model.wishForm.ScoreMsg;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.view.CircleProgress;
import com.mivivel.wish.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Request;

/**
 * Home screen showing the score circle, banners and entry buttons. It loads its data from several
 * endpoints when the view is created and reloads score data when an updating ScoreMsg arrives
 * through EventBus2.
 */
public class HomeFragmentV2 extends Fragment implements View.OnClickListener, ObjectListener {

    /**
     * Both describe texts are rewritten with the fetched score only when it is nonzero; otherwise
     * they keep their layout text.
     */
    private TextView predictDescribeView;
    private TextView wishDescribeView;
    /**
     * Its label switches between the enter-score and modify-score texts depending on whether
     * lastScore is "0", and a failed compete request resets it to the enter-score text.
     */
    private TextView modifyScoreView;
    private CircleProgress circleProgress;
    private Banner bannerView;
    /**
     * Built in onCreateView with its own content layout, shown by showChannelRedPacket only when
     * the amount is above zero, and closed by the iv_close or btn_sure click.
     */
    private Dialog redPacketDialog;
    /**
     * This view and moneyView are found in the red-packet dialog's content, not in the fragment's
     * root view.
     */
    private TextView userNameView;
    private TextView moneyView;

    /**
     * These three buttons are also kept as fields so showGuide can highlight them, one per guide
     * page.
     */
    private View serviceButton;
    private View testButton;
    private View analyseButton;

    /**
     * Holds the last non-null report card; setUserScore ignores null, so a later missing report
     * does not clear it. It can still be null when a score activity is opened before any report
     * has arrived.
     */
    private UserScore userScore;
    /**
     * Stays 0 until a permission response arrives; the value 1 selects the
     * CompleteGaoKaoScoreActivity flow and the formal-filling tip text, any other value selects
     * CompleteScoreActivity.
     */
    private int admissionType;

    /**
     * Reused as the banner's image list; setupBanners clears it before refilling so repeated loads
     * do not pile up URLs.
     */
    private List<String> bannerUrls = new ArrayList<String>();

    /**
     * Starts as "0" and is replaced by the string form of the fetched score. The buttons, tip
     * dialogs and score label compare it with exactly "0" to decide whether a score exists.
     */
    private String lastScore = "0";
    /**
     * Set by the report callback and passed as the isEdit extra when CompleteGaoKaoScoreActivity
     * is started.
     */
    private volatile boolean reportMissing = false;

    /**
     * Without an sn this opens login and finishes MainActivity. Otherwise it posts with no
     * parameters, shows MainActivity's loading view in onBefore and hides it in onAfter, and on
     * status 1 fills the dialog texts from the result.
     */
    private void showChannelRedPacket() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            mainActivity.finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        HttpUtils.post()
                .url("https://api.service.example/api/3.0/account/channel.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSON json = response.result;
                            if (json != null) {
                                // The result is serialized and parsed again as a JSONObject so
                                // fields can be read by key; getIntValue gives 0 for a missing
                                // amount, which keeps the dialog hidden.
                                JSONObject jsonObject = JSON.parseObject(json.toJSONString());
                                int amount = jsonObject.getIntValue("amount");
                                String title = jsonObject.getString("title");
                                moneyView.setText(amount + "所");
                                userNameView.setText(title);
                                // The texts are always updated, but the dialog is only shown for a
                                // positive amount, e.g. amount 3 shows it and amount 0 does not.
                                if (amount > 0) {
                                    redPacketDialog.show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mainActivity.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        mainActivity.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // NetworkErrorHandler.handle returns false when it did not deal with the
                        // exception, and only then is the generic error toast shown.
                        if (!NetworkErrorHandler.handle(mainActivity, e)) {
                            TipUtils.showToast(mainActivity, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * Called with parsed compete data from loadCompeteData. It updates lastScore, the circle's
     * value and maximum, the score label, the AppInfo rank fields, and, for a nonzero score, the
     * describe texts and the saved score.
     */
    private void applyCompeteData(CompeteDataInfo competeDataInfo) {
        lastScore = competeDataInfo.getScore() + "";
        // The circle value is parsed back from lastScore, so it shows the same number the "0"
        // checks see.
        circleProgress.setValue(Float.parseFloat(lastScore));
        circleProgress.setMaxValue(competeDataInfo.getTotalScore());
        if (lastScore.equals("0")) {
            modifyScoreView.setText("输入分数");
        } else {
            modifyScoreView.setText("修改分数");
        }
        // Each chained assignment writes the same count into both the AppInfo field and its
        // rankCounts slot, in the order advantage, direct, equal, high.
        AppInfo.rank = competeDataInfo.isRank();
        AppInfo.advantage = rankCounts[0] = competeDataInfo.getAdvantage();
        AppInfo.direct = rankCounts[1] = competeDataInfo.getDirect();
        AppInfo.equal = rankCounts[2] = competeDataInfo.getEqual();
        AppInfo.high = rankCounts[3] = competeDataInfo.getHigh();
        // The AppInfo fields are assigned before the sort, so they keep the per-category counts
        // while rankCounts loses its category order. For example, advantage 5, direct 2, equal 9
        // and high 1 become {1, 2, 5, 9}.
        Arrays.sort(rankCounts);
        int maxRank = rankCounts[rankCounts.length - 1]; // 升序排列
        // For a zero score nothing below runs, so the describe texts and the saved preference keep
        // their earlier values. The int cast drops any fraction, e.g. 612.5 is shown and saved as
        // 612.
        if (competeDataInfo.getScore() != 0) {
            int score = (int) competeDataInfo.getScore();
            predictDescribeView.setText(score + "分能录取哪些大学");
            wishDescribeView.setText(score + "分定制报考方案");
            // 保存分数
            WishPreferences.setUserScore(getActivity(), score + "");
        }
    }

    /**
     * bannerUrls is cleared and refilled with the picture URLs on each call. A null banners list
     * throws here.
     */
    private void setupBanners(BannerInfo bannerInfo) {
        // Clearing first means the list holds only this response's pictures, one URL per banner in
        // server order.
        bannerUrls.clear();
        for (int index = 0; index < bannerInfo.banners.size(); index++) {
            bannerUrls.add(bannerInfo.banners.get(index).pic);
        }

        // 设置样式
        bannerView.setBannerStyle(1);
        // 设置图片加载器
        bannerView.setImageLoader(new GlideImageLoader());
        // 设置图片的集合
        bannerView.setImages(bannerUrls);
        // 设置banner动画效果
        bannerView.setBannerAnimation(Transformer.Default);
        bannerView.isAutoPlay(true);
        // 设置轮播时间
        bannerView.setDelayTime(3000);
        // 设置指示器位置（当banner模式中有指示器时）
        bannerView.setIndicatorGravity(6);
        // start is called after all the settings above so the images, animation, delay and
        // indicator are in place when the banner begins.
        bannerView.start();
    }

    /**
     * A null argument leaves the previous report card in place; only a non-null card replaces it.
     */
    private void setUserScore(UserScore userScore) {
        if (userScore != null) {
            this.userScore = userScore;
        }
    }

    /**
     * Called only from a successful permission response, so admissionType already holds the
     * fetched type when this reply is handled. Failures go to the empty onError and change
     * nothing.
     */
    private void loadReport() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            mainActivity.finish();
            return;
        }
        HttpUtils.post()
                .url("https://api.service.example/api/3.0/biz/ncee/report/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSON json = response.result;
                            if (json != null) {
                                GaoKaoScoreInfo gaoKaoScoreInfo = JSON.parseObject(json.toString(), GaoKaoScoreInfo.class);
                                // A reply without a report card marks the report as missing. In
                                // formal mode (admissionType 1) with no score yet, the user is
                                // also asked to complete the score.
                                if (gaoKaoScoreInfo == null || gaoKaoScoreInfo.nceeReportCard == null) {
                                    reportMissing = true;
                                    setUserScore(null);
                                    if (admissionType == 1 && lastScore.equals("0")) {
                                        showTipDialog("现在是正式填报，所有模拟数据已被清空，请完善分数");
                                    }
                                } else {
                                    // A report card present clears the missing flag and stores the
                                    // card for the score activities.
                                    reportMissing = false;
                                    setUserScore(gaoKaoScoreInfo.nceeReportCard);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }

    /**
     * Unlike the other loaders, an empty sn here opens login without finishing MainActivity.
     * onCreateView only calls it when an sn exists, and this request shows no loading view.
     */
    private void loadPermission() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        HttpUtils.post()
                .url("https://api.service.example/api/3.0/admission/vip/restrictions/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSON json = response.result;
                            if (json != null) {
                                PermissionInfo permissionInfo = JSON.parseObject(json.toString(), PermissionInfo.class);
                                // 获取权限后再加载成绩报告
                                admissionType = permissionInfo.type;
                                loadReport();
                                // The project name is saved after the report request has been
                                // sent; the return skips the message toast below.
                                WishPreferences.saveProjectName(getActivity(), permissionInfo.project.name);
                                return;
                            }
                        }
                        // Reached for a non-success status or an empty result; the server's
                        // message is toasted only when it is not empty.
                        if (response != null && !TextUtils.isEmpty(response.msg)) {
                            TipUtils.showToast(getActivity(), response.msg);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Falls back to the generic error toast when NetworkErrorHandler.handle
                        // returns false.
                        if (!NetworkErrorHandler.handle(getActivity(), e)) {
                            TipUtils.showToast(getActivity(), getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * alwaysShow(true) makes the library show the pages regardless of its own label record.
     * Showing only once is controlled by WishPreferences.isGuideNeeded and markGuideShown. The two
     * animations are shared by all three pages.
     */
    private void showGuide() {
        // Fades in over 600 ms and, with fill-after, keeps its end state; the exit animation below
        // mirrors it.
        Animation enterAnimation = new AlphaAnimation(0f, 1f);
        enterAnimation.setDuration(600);
        enterAnimation.setFillAfter(true);

        Animation exitAnimation = new AlphaAnimation(1f, 0f);
        exitAnimation.setDuration(600);
        exitAnimation.setFillAfter(true);

        // Pages show in the order service, analyse, test; only the second and third pages set
        // setEverywhereCancelable(true).
        NewbieGuide.with(this)
                .setLabel("guide")
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(serviceButton, HighLight.Shape.RECTANGLE, 10) //添加高亮的view
                        .setLayoutRes(R.layout.view_guide)
                        .setEnterAnimation(enterAnimation)//进入动画
                        .setExitAnimation(exitAnimation))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(analyseButton, HighLight.Shape.RECTANGLE, 10) //添加高亮的view
                        .setLayoutRes(R.layout.view_guide2)
                        .setEverywhereCancelable(true)
                        .setEnterAnimation(enterAnimation)//进入动画
                        .setExitAnimation(exitAnimation))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(testButton, HighLight.Shape.RECTANGLE, 10) //添加高亮的view
                        .setLayoutRes(R.layout.view_guide3)
                        .setEverywhereCancelable(true)
                        .setEnterAnimation(enterAnimation)//进入动画
                        .setExitAnimation(exitAnimation))
                .show();
        // The guide is marked as shown right after show is called, not when the user finishes it,
        // so leaving midway still counts.
        WishPreferences.markGuideShown();
    }

    /**
     * Chooses the formal-filling text when admissionType is 1 and no score exists, the
     * mock-filling text when only the score is missing, and shows nothing once a score exists.
     * Both callers in onClick check lastScore first, so from there one of the first two texts is
     * always used.
     */
    private void showInputTip() {
        String tips = "";
        if (admissionType == 1 && lastScore.equals("0")) {
            tips = "现在是正式填报，所有模拟数据已被清空，请完善分数";
        } else if (lastScore.equals("0")){
            tips = "现在是模拟填报，输入你的预估成绩，获取大数据推荐";
        } else {
            return;
        }
        showTipDialog(tips);
    }

    /**
     * The back-text button is shown only when the server returns a non-null kefu URL, which is
     * then kept in AppInfo.kefuUrl. Every other successful reply hides it.
     */
    private void loadKefuEntry(final View rootView) {
        // The contactUs request runs on the io scheduler and its result is handled on the main
        // thread, so the view visibility can be changed in onSuccess.
        ApiManager.getInstance().getServerApi().contactUs().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<ResultInfo>(getActivity(), true) {
                    @Override
                    public void onSuccess(ResultInfo data) {
                        // The back-text button becomes visible only when the result exists and
                        // carries a non-null kefu URL; the early return skips the hiding call
                        // below.
                        if (data.getResult() != null) {
                            CSBean csBean = JSON.parseObject(data.result.toJSONString(), CSBean.class);
                            if (csBean.getKefuUrl() != null) {
                                rootView.findViewById(R.id.action_back_txt).setVisibility(View.VISIBLE);
                                AppInfo.kefuUrl = csBean.getKefuUrl();
                                return;
                            }
                        }
                        rootView.findViewById(R.id.action_back_txt).setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinish(boolean isError) {

                    }
                });
    }

    /**
     * Its OK button opens the same activity that tapping tv_modify_score does:
     * CompleteGaoKaoScoreActivity with userScore and isEdit when admissionType is 1, otherwise
     * CompleteScoreActivity.
     */
    private void showTipDialog(String tips) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage(tips);
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (admissionType == 1) {
                    Bundle bundle = new Bundle();
                    // userScore is null here if no report card has arrived yet.
                    bundle.putParcelable("userScore", userScore);
                    Intent intent = new Intent(getActivity(), CompleteGaoKaoScoreActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("isEdit", reportMissing);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CompleteScoreActivity.class);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reused four-slot buffer filled by applyCompeteData; after each call it holds the counts
     * sorted ascending, not in category order.
     */
    private int[] rankCounts = new int[4];

    /**
     * Without an sn this opens login and finishes MainActivity. It posts position "10", shows and
     * hides MainActivity's loading view around the request, and hands the parsed banners to
     * setupBanners.
     */
    private void loadBanners() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            mainActivity.finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("position", "10");
        HttpUtils.post().url("https://api.service.example/api/3.0/home/banners.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSON json = response.result;
                            if (json != null) {
                                BannerInfo bannerInfo = JSON.parseObject(json.toJSONString(), BannerInfo.class);

                                setupBanners(bannerInfo);
                                return;
                            }
                        }
                        // Code 10001 means the login has expired: login is opened, a toast tells
                        // the user to sign in again, and MainActivity finishes.
                        if (response != null && response.code == 10001) { //登录已过期，需要重新登录
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                            TipUtils.showToast(mainActivity, "登录日期失效，请重新登录");
                            mainActivity.finish();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mainActivity.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        mainActivity.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(mainActivity, e)) {
                            TipUtils.showToast(mainActivity, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * Called on every onCreateView even without an sn, so with no sn it is this call that opens
     * login and finishes MainActivity. Posts type "2" and passes parsed data to applyCompeteData.
     */
    private void loadCompeteData() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            mainActivity.finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        HttpUtils.post().url("https://api.service.example/api/3.0/home/analyse/compete.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // 检查返回码，如果相等，则分析返回码的数据结构
                        if (response != null && response.status == 1) {
                            JSON json = response.result;
                            if (json != null) {
                                CompeteDataInfo competeDataInfo = JSON.parseObject(json.toJSONString(), CompeteDataInfo.class);
                                applyCompeteData(competeDataInfo);
                                return;
                            }
                        }
                        // Any non-success status or empty result resets the label to the
                        // enter-score text but leaves lastScore and the circle unchanged.
                        modifyScoreView.setText("输入分数");
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mainActivity.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        mainActivity.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(mainActivity, e)) {
                            TipUtils.showToast(mainActivity, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * A non-success response or an empty result stores null into AppInfo.enrollmentJson,
     * replacing any earlier value. A network error leaves the old value in place.
     */
    private void loadEnrollment() {
        // Posts type "2" to the enrollment endpoint and, on a response, always overwrites
        // AppInfo.enrollmentJson, with the result text on success.
        final MainActivity mainActivity = (MainActivity) getActivity();
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            mainActivity.finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        HttpUtils.post().url("https://api.service.example/api/3.0/home/analyse/enrollment.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // 检查返回码，如果相等，则分析返回码的数据结构
                        String json = null;
                        if (response != null && response.status == 1) {
                            JSON jsonObj = response.result;
                            if (jsonObj != null) {
                                json = jsonObj.toJSONString();
                            }
                        }
                        // json is still null here unless the status was 1 and a result existed.
                        AppInfo.enrollmentJson = json;
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mainActivity.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        mainActivity.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(mainActivity, e)) {
                            TipUtils.showToast(mainActivity, getString(R.string.other_error));
                        }
                    }
                });

    }

    /**
     * EventBus2 delivers any object here; only a ScoreMsg with update true acts, reloading compete
     * and enrollment data but not banners, permission or report.
     */
    @Override
    public void onEvent(Object msg) {
        if (msg instanceof ScoreMsg) {
            ScoreMsg scoreMsg = (ScoreMsg) msg;
            if (scoreMsg.update == true) {
                loadCompeteData();
                loadEnrollment();
                // The version code is read on each update event to decide whether to request the
                // red packet.
                int versionCode = CommonUtils.getVersionCode(getActivity());
                // The red packet request is made only for this exact app version code.
                if (versionCode == 61) {
                    showChannelRedPacket();
                }
            }
        }
    }

    /**
     * Registers with EventBus2 once the activity exists; the matching unregister is in onDestroy.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus2.getInstance().register(this);
    }

    /**
     * One handler serves the fragment's buttons and the red-packet dialog's two buttons,
     * dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same branch as the tip dialog's OK button, so both entry points start the same score
            // activity with the same extras.
            case R.id.tv_modify_score: { // 修改分数
                if (admissionType == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userScore", userScore);
                    Intent intent = new Intent(getActivity(), CompleteGaoKaoScoreActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("isEdit", reportMissing);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CompleteScoreActivity.class);
                    startActivity(intent);
                }
                break;
            }
            case R.id.action_right_txt: {
                Intent intent = new Intent(getActivity(), PushMsgActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_college_data: {// 高校库
                Intent intent = new Intent(getActivity(), CollegeDataActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getContext(), "dataQuery", "数据查询");
                break;
            }
            case R.id.btn_college_test: {// 测测你的专业
                Intent intent = new Intent(getActivity(), EvaluateActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(getContext(), "majorTest", "专业测评");
                break;
            }
            case R.id.btn_college_analyse: {// 录取预测
                // Without a score the tip dialog is shown instead of the prediction screen; the
                // analytics event below is sent in both cases.
                if (lastScore.equals("0")) {
                    showInputTip();
                } else {
                    Intent intent = new Intent(getActivity(), NewAdmissionPredictActivity.class);
                    startActivity(intent);
                }
                MobclickAgent.onEvent(getContext(), "wishPredict", "录取预测");
                break;
            }
            case R.id.btn_college_service: {// 志愿填报
                // Same gate as the analyse button: no score shows the tip dialog, otherwise
                // FillInWishActivity opens, and the event is sent either way.
                if (lastScore.equals("0")) {
                    showInputTip();
                } else {
                    Intent intent = new Intent(getActivity(), FillInWishActivity.class);
                    startActivity(intent);
                }
                MobclickAgent.onEvent(getContext(), "fillWish", "志愿填报");
                break;
            }
            // The close icon and btn_sure both just dismiss the red-packet dialog.
            case R.id.iv_close: {
                redPacketDialog.dismiss();
                break;
            }
            case R.id.btn_sure: {
                redPacketDialog.dismiss();
                break;
            }
            case R.id.action_back_txt: {
                Intent kefuIntent = new Intent(getActivity(), KefuActivity.class);
                startActivity(kefuIntent);
                break;
            }
            case R.id.tv_predict_school: {
                // 搜索学校
                Intent schoolIntent = new Intent(getActivity(), SearchSchoolActivity.class);
                startActivity(schoolIntent);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_home_v2, container, false);
        // 分数信息
        circleProgress = (CircleProgress) rootView.findViewById(R.id.score_circle);
        // 志愿填报标签
        serviceButton = rootView.findViewById(R.id.btn_college_service);
        // 专业测试标签
        testButton = rootView.findViewById(R.id.btn_college_test);
        // 录取预测标签
        analyseButton = rootView.findViewById(R.id.btn_college_analyse);

        modifyScoreView = (TextView) rootView.findViewById(R.id.tv_modify_score);
        // The score label listens here; the other buttons are wired below by id, and the dialog's
        // two buttons after the dialog is built.
        modifyScoreView.setOnClickListener(this);

        rootView.findViewById(R.id.btn_college_data).setOnClickListener(this);
        rootView.findViewById(R.id.btn_college_test).setOnClickListener(this);
        rootView.findViewById(R.id.btn_college_analyse).setOnClickListener(this);
        rootView.findViewById(R.id.btn_college_service).setOnClickListener(this);
        rootView.findViewById(R.id.action_back_txt).setOnClickListener(this);
        rootView.findViewById(R.id.action_right_txt).setOnClickListener(this);
        rootView.findViewById(R.id.tv_predict_school).setOnClickListener(this);

        predictDescribeView = (TextView) rootView.findViewById(R.id.tv_pridict_describe);
        wishDescribeView = (TextView) rootView.findViewById(R.id.tv_wish_describe);

        bannerView = (Banner) rootView.findViewById(R.id.banner);

        String versionName = CommonUtils.getVersionName(getActivity());
        // Called before AppInfo.channel is read just below; its return value is not used here.
        AppInfo.getAppInfoJson();
        String channel = AppInfo.channel;

        // A new dialog is built each time the view is created, so the dialog text fields always
        // refer to the current dialog.
        redPacketDialog = new Dialog(getActivity(), R.style.UpdateDialog);
        redPacketDialog.setContentView(R.layout.dialog_red_packet);

        // These lookups work only after setContentView above has set the dialog's layout.
        userNameView = (TextView) redPacketDialog.findViewById(R.id.tv_user);
        moneyView = (TextView) redPacketDialog.findViewById(R.id.tv_money);

        redPacketDialog.findViewById(R.id.iv_close).setOnClickListener(this);
        redPacketDialog.findViewById(R.id.btn_sure).setOnClickListener(this);

        // The hint joins channel and version name with a dot, e.g. channel "store" and version
        // "2.1.0" give "store.2.1.0".
        circleProgress.setHint(channel + "." + versionName);
        // Compete data loads unconditionally (it redirects to login itself when no sn exists);
        // banners, enrollment and permission load only when an sn is present.
        loadCompeteData();
        if (!TextUtils.isEmpty(WishPreferences.getSn())) {
            loadBanners();
            loadEnrollment();
            loadPermission();
        }
        // Runs regardless of the sn and decides the visibility of the back-text button in this
        // root view.
        loadKefuEntry(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onActivityCreated so events stop reaching this fragment after it
        // is destroyed.
        EventBus2.getInstance().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 开始轮播
        bannerView.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 结束轮播
        bannerView.stopAutoPlay();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guide runs after onCreateView, because it highlights the button views assigned
        // there.
        if (WishPreferences.isGuideNeeded()) {
            showGuide();
        }
    }
}
