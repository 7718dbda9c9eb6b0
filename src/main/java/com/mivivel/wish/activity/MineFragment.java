/*
 * Shows the signed-in user's profile screen inside MainActivity: name, avatar, province, subject
 * and member badge, plus entries that open other screens. On view creation it first fills the
 * labels from values cached in WishPreferences, then posts two requests carrying the stored sn
 * header, one for account info and one for the exam report card. Their callbacks write results
 * back into WishPreferences and the views, and set a failure flag that onResume reads to retry
 * that request. A PersonMsg event with update set reruns both requests. An empty sn or an
 * expired-session reply sends the user to LoginActivity, and an incomplete province or subject
 * sends them to CompletePersonInfoActivity; in both cases the host activity is finished.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.squareup.picasso.Picasso;
import com.mivivel.library.ImageRoundView;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.ObjectListener;
import com.mivivel.wish.model.MineInfo;
import com.mivivel.wish.model.PersonMsg;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.ScoreInfo;
import com.mivivel.wish.model.UserInfo;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CircleTransform;

import okhttp3.Call;

/**
 * 个人信息
 *
 */
public class MineFragment extends Fragment implements View.OnClickListener, ObjectListener {
    /**
     * 上下文
     */
    private MainActivity mainActivity;

    /**
     * 头像和用户名
     */
    private ImageRoundView userIconView;
    private TextView userNameView;
    /**
     * Set visible with a badge image only for member levels 2 and 3; showMineInfo hides it for any
     * other level.
     */
    private ImageView userLevelView;

    /**
     * 被选省份
     */
    private TextView provinceView;

    /**
     * 科类
     */
    private TextView subjectView;

    /**
     * 用户分数
     */
    private UserScore userScore;

    /**
     * 志愿表
     */
    private RelativeLayout wishLayout;

    /**
     * vip激活
     */
    private ImageView vipIconView;
    /**
     * Tapping it opens VIPOpenActivity through onClick.
     */
    private RelativeLayout vipLayout;

    /**
     * 帮助中心
     */
    private RelativeLayout helpLayout;

    /**
     * 在线客服
     */
    private RelativeLayout chatLayout;

    /**
     * 关于我们
     */
    private RelativeLayout aboutLayout;
    /**
     * 设置
     */
    private ImageView settingIconView;

    /**
     * 背景
     */
    private ImageView bigIconView;

    /**
     * 成绩单
     */
    private RelativeLayout scoreLayout;

    /**
     * 请求标识：个人信息主要请求是否失败
     */
    private boolean mineLoadFailed = false;

    /**
     * 请求标识：高考成绩请求是否失败
     */
    private boolean reportLoadFailed = false;

    /**
     * 高考分数
     */
    private UserScore reportCard;

    /**
     * 用户信息
     */
    private UserInfo user;

    /**
     * 标识：用户是否有高考成绩
     */
    private volatile boolean noReportCard = false;

    /**
     * 用户手机
     */
    private String userName;

    /**
     * 用户地区
     */
    private String province;

    /**
     * 用户头像
     */
    private String profilePic;

    /**
     * 用户科类
     */
    private int subjectId;

    /**
     * The host must be MainActivity, or the cast throws ClassCastException; every navigation,
     * toast and Picasso call in this class uses this stored reference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mainActivity = (MainActivity)context;
    }

    /**
     * Handles taps from the views registered in onCreateView, chosen by id. The first case has its
     * own braces, which lets the score case declare bundle and intent again in the shared switch
     * scope.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_icon: {
                // 个人中心
                Bundle bundle = new Bundle();
                // user is only set by showMineInfo and stays null until the account request
                // succeeds, so PersonActivity may receive no user.
                bundle.putParcelable("user", user);
                Intent intent = new Intent(mainActivity, PersonActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }

            case R.id.score_lay:
                // 更新成绩
                Bundle bundle = new Bundle();
                // userScore is filled only when the report request returns a report card, and
                // keeps its earlier value when a later reply has none.
                bundle.putParcelable("userScore", userScore);
                Intent intent = new Intent(mainActivity, CompleteGaoKaoScoreActivity.class);
                intent.putExtras(bundle);
                // isEdit carries noReportCard, which becomes true only after the latest report
                // reply held no report card; it is false before any reply arrives.
                intent.putExtra("isEdit", noReportCard);
                startActivity(intent);
                AVAnalytics.onEvent(mainActivity, "1MineScore");
                break;

            case R.id.wish_lay:
                // 我的志愿
                AVAnalytics.onEvent(mainActivity, "minePrograms");
                Intent i = new Intent(mainActivity, VolunteerTableActivity.class);
                startActivity(i);
                AVAnalytics.onEvent(mainActivity, "1MineVolunteer");
                break;

            case R.id.vip_lay:
                // vip激活
                Intent vipIntent = new Intent(mainActivity, VIPOpenActivity.class);
                startActivity(vipIntent);
                AVAnalytics.onEvent(mainActivity, "1MineVip");
                break;

            case R.id.help_lay: {
                // 帮助
                Intent helpIntent = new Intent(mainActivity, HelpCenterActivity.class);
                // profilePic is set only when the account reply has a non-empty picture, so the
                // help screen can receive null here.
                helpIntent.putExtra("userIcon", profilePic);
                startActivity(helpIntent);
                AVAnalytics.onEvent(mainActivity, "1MineHelp");
                break;
            }

            case R.id.chat_lay: {
                // 在线客服
                MainActivity.openConsultService(mainActivity, null, null, null);
                AVAnalytics.onEvent(mainActivity, "1MineKefu");
                break;
            }

            case R.id.about_lay:
                // 关于我们
                Intent aboutIntent = new Intent(mainActivity, AboutActivity.class);
                startActivity(aboutIntent);
                AVAnalytics.onEvent(mainActivity, "1MineAbout");
                break;

            case R.id.setting_iv:
                // 设置
                Bundle bundle1 = new Bundle();
                bundle1.putParcelable("user", user);
                Intent intent1 = new Intent(mainActivity, SettingActivity.class);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                AVAnalytics.onEvent(mainActivity, "1MineSetting");
                break;

            // The collection entry has no field; its listener is attached directly to the view in
            // onCreateView.
            case R.id.collection_lay:
                Intent collectionIntent = new Intent(mainActivity, CollectionActivity.class);
                startActivity(collectionIntent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, layout_ attributes on the layout's root element are not applied by
        // this inflate call.
        View rootView = inflater.inflate(R.layout.fragment_mine, null);
        bigIconView = (ImageView)rootView.findViewById(R.id.iv_big_icon);

        vipIconView = (ImageView)rootView.findViewById(R.id.iv_vip);

        // 头像和用户名
        userIconView = (ImageRoundView)rootView.findViewById(R.id.user_icon);
        userIconView.setOnClickListener(this);
        userNameView = (TextView)rootView.findViewById(R.id.user_name);

        // 被选省份
        provinceView = (TextView)rootView.findViewById(R.id.province);

        /**
         * 科类
         */
        subjectView = (TextView)rootView.findViewById(R.id.cate);

        /**
         * 用户等级
         */
        userLevelView = (ImageView)rootView.findViewById(R.id.user_level);

        // 设置
        settingIconView = (ImageView)rootView.findViewById(R.id.setting_iv);
        settingIconView.setOnClickListener(this);

        // 成绩单
        scoreLayout = (RelativeLayout)rootView.findViewById(R.id.score_lay);
        scoreLayout.setOnClickListener(this);

        // 志愿表
        wishLayout = (RelativeLayout)rootView.findViewById(R.id.wish_lay);
        wishLayout.setOnClickListener(this);

        // vip激活
        vipLayout = (RelativeLayout)rootView.findViewById(R.id.vip_lay);
        vipLayout.setOnClickListener(this);

        helpLayout = (RelativeLayout)rootView.findViewById(R.id.help_lay);
        helpLayout.setOnClickListener(this);

        chatLayout = (RelativeLayout)rootView.findViewById(R.id.chat_lay);
        chatLayout.setOnClickListener(this);

        aboutLayout = (RelativeLayout)rootView.findViewById(R.id.about_lay);
        aboutLayout.setOnClickListener(this);

        // 我的收藏
        rootView.findViewById(R.id.collection_lay).setOnClickListener(this);

        // 已存储的省份
        province = WishPreferences.getArea(mainActivity);
        // Cached values are shown first so the screen is filled before any reply; showMineInfo
        // later overwrites them with server data.
        if (!TextUtils.isEmpty(province)) {
            provinceView.setText(province);
        }

        // 科类
        subjectId = WishPreferences.getSubjectType(mainActivity);
        // A stored subject type of 0 means none is set, so the label keeps its layout text.
        if (subjectId != 0) {
            subjectView.setText(AppInfo.getEnrollTypeName(mainActivity, subjectId));
        }

        // 手机号
        userName = WishPreferences.getUserPhone();
        if (!TextUtils.isEmpty(userName)) {
            userNameView.setText(userName);
        }

        // 个人信息
        EventBus2.getInstance().register(this);
        // Registration happens before the requests and is undone in onDestroy, so PersonMsg events
        // reach onEvent while the fragment exists.
        fetchMineInfo();

        // 分数
        fetchReportCard();

        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus2.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each flag is cleared before its retry so a new failure in the callback sets it again and
        // the next resume retries once more. A request still in flight is not repeated, because
        // the flag is set only by its callbacks.
        if (mineLoadFailed) {
            mineLoadFailed = false;
            fetchMineInfo();
        }

        if (reportLoadFailed) {
            reportLoadFailed = false;
            fetchReportCard();
        }
    }

    /**
     * 请求个人信息
     */
    protected void fetchMineInfo() {
        // Without a stored sn there is no session: the login screen opens, the host activity
        // finishes and no request is sent.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(mainActivity, LoginActivity.class));
            mainActivity.finish();
        } else {
            HttpUtils.post().url("https://api.volunteer.example/api/2.0/account/mine.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()).build()
                    .execute(new JsonCallback() {
                        public void handleResponse(ResultInfo response, int id) {
                            // A reply counts as success only with status 1 and a non-null result;
                            // any other reply marks the request failed so onResume retries it.
                            if (response == null || response.status != 1 || response.result == null) {
                                mineLoadFailed = true;
                                // 登录失效，重新跳转到登录页面
                                if (response != null && response.status == 0) {
                                    if (!TextUtils.isEmpty(response.msg)) {
                                        TipUtils.showToast(mainActivity, response.msg);
                                    }
                                    // sn失效
                                    if (response.code == 10001) {
                                        Intent intent2 = new Intent(mainActivity, LoginActivity.class);
                                        startActivity(intent2);
                                        mainActivity.finish();
                                    }
                                }
                                return;
                            }

                            // 用户个人信息
                            MineInfo mineInfo = JSONObject.parseObject(response.result.toString(), MineInfo.class);
                            // The result is turned into text and parsed again into MineInfo with
                            // fastjson; a null parse leaves the screen unchanged.
                            if (mineInfo != null) {
                                showMineInfo(mineInfo);

                                // showMineInfo has already run, so views and cached report values
                                // update even when user is absent.
                                if (mineInfo.user == null) {
                                    return;
                                }

                                if (!TextUtils.isEmpty(mineInfo.user.mobile)) {
                                    // The mobile number is stored both as the device id and as the
                                    // cached phone that onCreateView shows on the next start.
                                    AppInfo.setDeviceId(mineInfo.user.mobile);
                                    WishPreferences.setUserPhone(mineInfo.user.mobile);
                                }

                                if (!TextUtils.isEmpty(mineInfo.user.id)) {
                                    AppInfo.setAccessToken(mineInfo.user.id);
                                    WishPreferences.setUserId(mineInfo.user.id);
                                }

                                // 用户省份和科类不完整，跳到“完善信息”页面
                                if (mineInfo.user.provinceId <= 0 || mineInfo.user.subjectId <= 0) {
                                    // Example: provinceId 0 with subjectId 3 still redirects,
                                    // since either value being zero or negative counts as
                                    // incomplete.
                                    redirectToCompleteInfo();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mineLoadFailed = true;
                            // When NetworkErrorHandler.handle returns false, the generic
                            // fetch-failure toast is shown instead.
                            if (!NetworkErrorHandler.handle(mainActivity, e)) {
                                TipUtils.showToast(mainActivity, mainActivity.getString(R.string.get_person_info));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // JsonCallback delivers an Object; the cast expects it to be a
                            // ResultInfo.
                            handleResponse((ResultInfo) response, id);
                        }
                    });
        }
    }

    /**
     * 请求高考成绩
     */
    private void fetchReportCard() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            // When both requests start from onCreateView with no sn, fetchMineInfo has already
            // finished the activity, so this check keeps the login screen from being started a
            // second time.
            if (!mainActivity.isFinishing()) {
                startActivity(new Intent(mainActivity, LoginActivity.class));
                mainActivity.finish();
            }
            return;
        }

        HttpUtils.post().url("https://api.volunteer.example/api/2.0/biz/report/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()).build()
                .execute(new JsonCallback() {
                    public void handleResponse(ResultInfo response, int id) {
                        // Failure only sets the flag: unlike the account request, it shows no
                        // message and never returns to login.
                        if (response == null || response.status != 1 || response.result == null) {
                            reportLoadFailed = true;
                            return;
                        }

                        ScoreInfo info = JSONObject.parseObject(response.result.toString(), ScoreInfo.class);
                        // A reply without a report card sets noReportCard and leaves userScore as
                        // it was.
                        if (info != null && info.reportCard != null) {
                            noReportCard = false;
                            WishPreferences.setGaoKaoScore(mainActivity, String.valueOf(info.reportCard.total));
                            updateUserScore(info.reportCard);
                        } else {
                            noReportCard = true;
                            updateUserScore(null);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        reportLoadFailed = true;
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((ResultInfo) response, id);
                    }
                });
    }

    /**
     * Copies the account reply into WishPreferences and the views. Most fields are written only
     * when present, so cached values remain for missing ones.
     */
    private void showMineInfo(MineInfo mineInfo) {
        reportCard = mineInfo.reportCard;
        if (reportCard != null) {
            // 总成绩和排位
            WishPreferences.setUserScore(mainActivity, reportCard.total + "");
            // A rank of 0 counts as absent and does not overwrite a stored rank.
            if (reportCard.rank != 0) {
                WishPreferences.setRank(mainActivity, reportCard.rank + "");
            }
        }

        user = mineInfo.user;
        if (user != null) {
            WishPreferences.setUserId(user.id);

            // Passes the user id to the Unicorn customer-service library.
            YSFUserInfo ysfUserInfo = new YSFUserInfo();
            ysfUserInfo.userId = user.id;
            Unicorn.setUserInfo(ysfUserInfo);
            // 用户名
            if (!TextUtils.isEmpty(user.name)) {
                userNameView.setText(user.name);
                WishPreferences.setUserName(getActivity(), user.name);
            } else {
                // With no name the mobile number is shown instead, and it is not cached as the
                // user name.
                userNameView.setText(user.mobile);
            }

            // 学校信息
            if (!TextUtils.isEmpty(user.schoolName)) {
                WishPreferences.setSchool(user.schoolName);
            }

            // vip 标识
            if (user.memberLevel == 2) {
                userLevelView.setVisibility(View.VISIBLE);
                Picasso.with(mainActivity).load(R.drawable.level2).into(userLevelView);
            } else if (user.memberLevel == 3) {
                userLevelView.setVisibility(View.VISIBLE);
                Picasso.with(mainActivity).load(R.drawable.level3).into(userLevelView);
            } else {
                userLevelView.setVisibility(View.GONE);
                userLevelView.setBackgroundResource(0);
            }

            if (!TextUtils.isEmpty(user.profilePic)) {
                Picasso.with(mainActivity).load(user.profilePic).into(userIconView);
                // On API 18 and above the large image is cropped round with CircleTransform; below
                // that the picture is loaded unchanged.
                if (Build.VERSION.SDK_INT >= 18) {
                    Picasso.with(getContext()).load(user.profilePic).transform(new CircleTransform(mainActivity)).into(bigIconView);
                } else {
                    Picasso.with(mainActivity).load(user.profilePic).into(bigIconView);
                }
                // The picture URL is kept for the help screen and set as the right-side avatar in
                // the customer-service UI options held in AppInfo.ysfOptions.
                profilePic = user.profilePic;
                UICustomization customization = new UICustomization();
                customization.rightAvatar = profilePic;
                customization.leftAvatar = "mipmap://2130903040";
                customization.screenOrientation = 0;
                AppInfo.ysfOptions.uiCustomization = customization;
            } else {
                // Without a picture the small avatar gets a default drawable and the large view a
                // plain colour resource.
                Picasso.with(mainActivity).load(R.drawable.person_default_big_icon).into(userIconView);
                Picasso.with(mainActivity).load(R.color.b_c_f1f6f8).into(bigIconView);
            }
            if (!TextUtils.isEmpty(user.province)) {
                provinceView.setText(user.province);
                province = user.province;
                WishPreferences.setAreaInfo(mainActivity, user.province, user.provinceId);
            }

            if (!TextUtils.isEmpty(user.subject)) {
                subjectView.setText(user.subject);
                subjectId = user.subjectId;
                WishPreferences.setKeySubject(mainActivity, user.subject);
            }
            // The subject type is stored even when the subject name is empty, so a subjectId of 0
            // from the server clears the cached type that onCreateView checks.
            WishPreferences.setSubjectType(mainActivity, user.subjectId);
        }
    }

    /**
     * The host activity is finished after the form starts, so the user must complete province and
     * subject before returning.
     */
    private void redirectToCompleteInfo() {
        // 跳到“完善信息”页面
        Intent intent1 = new Intent(mainActivity, CompletePersonInfoActivity.class);
        startActivity(intent1);
        mainActivity.finish();
    }

    @Override
    public void onEvent(Object event) {
        // Only a PersonMsg with update set reloads, and both requests run again whatever the
        // failure flags hold.
        if (event instanceof PersonMsg) {
            if (((PersonMsg)event).update) {
                fetchMineInfo();
                fetchReportCard();
            }
        }
    }

    /**
     * A null score is ignored, so userScore keeps the last report card received.
     */
    private void updateUserScore(UserScore score) {
        if (score != null) {
            userScore = score;
        }
    }
}
