/*
 * Shows a server-built college application plan as an expandable list of universities and their
 * majors, and lets the user save it, share it or open a membership. loadPlan fetches either a
 * fresh recommendation, when the intent carries no plan id, or an existing plan. showPlan then
 * fills the adapter and, for charging non-members, swaps the save button for a footer with share
 * and VIP buttons. Each loaded or saved result is also written to a file cache, and isPlanChanged
 * compares against it on back press, so unsaved edits lead to a save prompt. Sharing runs
 * requestShare, then the share sheet, then requestShareSuccess, which reloads the plan.
 */
package com.mivivel.wish.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.PlanAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishRequstInfo;
import com.mivivel.wish.model.wishForm.ListBean;
import com.mivivel.wish.model.wishForm.MajorBean;
import com.mivivel.wish.model.wishForm.ResultBean;
import com.mivivel.wish.model.wishForm.UniversityBean;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.ObjectFileStore;
import com.mivivel.wish.utils.DateFormatter;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.ConfirmDialog;
import com.mivivel.wish.view.NestExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Acts as the single click listener for the save button, the footer's share and VIP buttons and
 * the share-success dialog's close icon; onClick tells them apart by view id.
 */
public class AIPlanActivity extends MaterialBaseActivity implements View.OnClickListener {

    /**
     * Rebuilt from result by buildRequestInfo on each save and sent as the program parameter.
     */
    private WishRequstInfo requestInfo;

    /**
     * Built once in initViews and shown after the server confirms a share; the close icon
     * dismisses it through onClick.
     */
    private Dialog shareSuccessDialog;

    /**
     * charging and membershipLevel come from the last showPlan; before any load they are false and
     * 0, which onClick treats as unrestricted.
     */
    private boolean charging;

    private int membershipLevel;
    /**
     * Latest plan from the server, null until the first successful load; while it is null,
     * savePlan does nothing and isPlanChanged reports no change.
     */
    ResultBean result;

    private NestExpandableListView planList;
    private TextView scoreText;

    private TextView subjectText;
    private TextView provinceText;
    /**
     * Starts empty for the adapter; showPlan then points this field at the same list object held
     * inside result.
     */
    private List<UniversityBean> universities = new ArrayList<>();
    private PlanAdapter adapter;
    /**
     * level and planId come from the intent with -1 as default; planId -1 means a new
     * recommendation rather than an existing plan.
     */
    private int level;
    private int planId;
    String levelName;
    private TextView savePlanText;
    /**
     * Footer with share and open-VIP buttons, inflated in initViews but attached only by showPlan
     * for restricted users.
     */
    private View footerView;
    /**
     * Set by the share customize callback for each platform and reported as b; stays 0 until a
     * mapped platform is picked.
     */
    int shareChannel;
    /**
     * Empty until requestShare succeeds; requestShareSuccess takes its token after '='.
     */
    private String shareUrl = "";

    /**
     * 判断表是否已经被修改
     */
    private boolean isPlanChanged() {
        // The file cache holds the last loaded or saved plan and serves as the baseline; if either
        // side is null, the plan counts as unchanged.
        ResultBean oResult = (ResultBean) ObjectFileStore.readObjectFromFile(AIPlanActivity.this, "wishObject");
        if (result != null && oResult != null) {
            // oUniversities holds the in-memory plan's universities and plan holds the cached
            // ones; both read only the first list entry.
            List<UniversityBean> oUniversities = result.getPlan().getList().get(0).getUniversity();
            List<UniversityBean> plan = oResult.getPlan().getList().get(0).getUniversity();
            // Positions are compared in order, so a reorder counts as a change: current ids [A, B]
            // against cached [A, C] returns true at i = 1. The loop runs over the current list's
            // length.
            for (int i = 0; i < oUniversities.size(); i++) {
                if (!TextUtils.isEmpty(oUniversities.get(i).getUniversityId())) {
                    if (!oUniversities.get(i).getUniversityId().equals(plan.get(i).getUniversityId())) {
                        return true;
                    }
                    List<MajorBean> majors = oUniversities.get(i).getMajor();
                    List<MajorBean> planMajors = plan.get(i).getMajor();
                    // A different major count at the same position is a change before any major id
                    // is compared.
                    if (majors.size() != planMajors.size()) {
                        return true;
                    }
                    for (int j = 0; j < majors.size(); j++) {
                        if (majors.size() != planMajors.size()) {
                            return true;
                        }
                        // An empty major id matches only an empty cached id; a filled one must be
                        // equal.
                        if (!TextUtils.isEmpty(majors.get(j).getMajorId())) {
                            if (!majors.get(j).getMajorId().equals(planMajors.get(j).getMajorId())) {
                                return true;
                            }
                        } else {
                            if (!TextUtils.isEmpty(planMajors.get(j).getMajorId())) {
                                return true;
                            }
                        }
                    }
                } else {
                    // An empty university slot in the current plan matches only an empty slot in
                    // the cache.
                    if (!TextUtils.isEmpty(plan.get(i).getUniversityId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 保存志愿表
     */
    private void savePlan() {
        String sn = WishPreferences.getSn();
        // Without a session sn the user is sent to login and this screen closes, dropping the
        // plan.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(AIPlanActivity.this, LoginActivity.class);
            startActivity(intent);
            AIPlanActivity.this.finish();
            return;
        }
        if (result == null) {
            return;
        }
        // Fills requestInfo from result right before the form is built.
        buildRequestInfo(result);

        Map<String, String> param = new HashMap<>();
        param.put("levelId", level + "");
        param.put("type", "2");
        // The single request object is wrapped in brackets, so program is a one-element JSON
        // array.
        param.put("program", "[" + com.alibaba.fastjson.JSON.toJSONString(requestInfo) + "]");
        // An existing plan keeps its intent id; a new recommendation is saved under the id the
        // server returned in result.
        param.put("id", planId != -1 ? (planId + "") : (result.getPlan().getId() + ""));
        param.put("isCompleted", "1");
        param.put("source", "1");
        HttpUtils.post()
                .url("https://api.school-choice.example/api/3.0/apply4college/plan/update.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(param).build()
                .connTimeOut(2500)
                .readTimeOut(10 * 1500)
                .writeTimeOut(10 * 1500)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            // Writing the saved result into the cache makes it the new
                            // isPlanChanged baseline, so the next back press leaves without a
                            // prompt.
                            ObjectFileStore.writeObjectToFile(AIPlanActivity.this, result, "wishObject");
                            // A new plan asks whether to open the plan table; an edited plan goes
                            // straight to WishTableActivity, and CLEAR_TOP closes activities above
                            // an existing instance of it.
                            if (planId == -1) {
                                showSaveSuccessDialog();
                            } else {
                                Intent intent = new Intent(AIPlanActivity.this, WishTableActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                AIPlanActivity.this.startActivity(intent);
                                finish();
                                TipUtils.showToast(AIPlanActivity.this, "志愿修改成功");
                            }
                        } else {
                            TipUtils.showToast(AIPlanActivity.this, "志愿表保存失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // NetworkErrorHandler handles the error first; the generic message shows
                        // only when it returns false.
                        if (!NetworkErrorHandler.handle(AIPlanActivity.this, e)) {
                            TipUtils.showToast(AIPlanActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }
                });
    }

    private void requestShare() {
        String sn = WishPreferences.getSn();
        // Unlike the other requests, this one opens login without closing the screen.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, String> param = new HashMap<>();
        // Sends item type 8 with the app-info header; no loading indicator is shown for this call.
        param.put("shareItemType", "8");
        HttpUtils.post()
                .url("https://api.school-choice.example/api/3.0/biz/doShare.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(param).build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            // The result is parsed again as a generic JSON object to read
                            // shareUrl, which the share sheet embeds and requestShareSuccess
                            // reuses.
                            JSONObject data = JSON.parseObject(response.result.toJSONString());
                            shareUrl = data.getString("shareUrl");
                            showShareDialog();
                        } else {
                            TipUtils.showToast(AIPlanActivity.this, "请求失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(AIPlanActivity.this, e)) {
                            TipUtils.showToast(AIPlanActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });
    }


    /**
     * 保存志愿表成功对话框
     */
    private void showSaveSuccessDialog() {
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage("保存成功，是否前往'我的志愿表'查看？");
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons end this activity; only OK opens the plan table, passing source
                // "1".
                Intent intent = new Intent(AIPlanActivity.this, WishTableActivity.class);
                intent.putExtra("source", "1");
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.create().show();
    }


    /**
     * 询问是否需要保存对话框
     */
    private void showSaveConfirmDialog() {
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage("是否需要保存该志愿方案？");
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // savePlan closes the screen itself on success or when login is missing; after a
                // failed request the screen stays open.
                savePlan();
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves without saving, discarding any changes made since the cached
                // baseline.
                finish();
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Copies ids from the first plan list entry into WishRequstInfo beans and numbers universities
     * and majors by position. Example: two universities, the first with three majors, give
     * university indexes 0 and 1 and major indexes 0, 1 and 2 under the first. Empty ids are
     * copied as they are, so blank slots keep their place.
     */
    private void buildRequestInfo(ResultBean result) {
        requestInfo = new WishRequstInfo();
        requestInfo.setLevel(level);
        List<WishRequstInfo.UniversityBean> listUniversityBeen = new ArrayList<>();
        for (int i = 0; i < result.getPlan().getList().get(0).getUniversity().size(); i++) {
            List<WishRequstInfo.UniversityBean.MajorBean> listMajorBeen = new ArrayList<>();
            UniversityBean universityBean = result.getPlan().getList().get(0).getUniversity().get(i);
            WishRequstInfo.UniversityBean universityBean1 = new WishRequstInfo.UniversityBean();
            universityBean1.setUniversityId(universityBean.getUniversityId());
            universityBean1.setIndex(i);
            for (int j = 0; j < universityBean.getMajor().size(); j++) {
                MajorBean majorBean = universityBean.getMajor().get(j);
                WishRequstInfo.UniversityBean.MajorBean majorBean1 = new WishRequstInfo.UniversityBean.MajorBean();
                majorBean1.setIndex(j);
                majorBean1.setMajorId(majorBean.getMajorId());
                listMajorBeen.add(majorBean1);
            }
            universityBean1.setMajor(listMajorBeen);
            listUniversityBeen.add(universityBean1);
        }
        requestInfo.setUniversity(listUniversityBeen);


    }

    /**
     * Reports a finished share to the server and, once it is accepted, reloads the plan without
     * the restricted footer.
     */
    private void requestShareSuccess() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(AIPlanActivity.this, LoginActivity.class);
            startActivity(intent);
            AIPlanActivity.this.finish();
            return;
        }
        Map<String, String> param = new HashMap<>();
        // split("=")[1] takes the text between the first and second '='; for a URL ending in
        // ?code=abc it sends abc. shareUrl must contain '='.
        param.put("share", shareUrl.split("=")[1]);
        param.put("a", "1");
        // a is fixed at 1 and b carries the channel number chosen in the share callback.
        param.put("b", shareChannel + "");
        HttpUtils.post()
                .url("https://api.school-choice.example/api/3.0/biz/doShareSuccess.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(param).build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            // The footer is removed before reloading; showPlan adds it back only
                            // if the server still reports a charging non-member.
                            planList.removeFooterView(footerView);
                            loadPlan();
                            savePlanText.setVisibility(View.VISIBLE);
                            shareSuccessDialog.show();
                        } else {
                            TipUtils.showToast(AIPlanActivity.this, "返回失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(AIPlanActivity.this, e)) {
                            TipUtils.showToast(AIPlanActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }
                });
    }

    private void loadPlan() {
        // The VIP flag is cleared first; showPlan sets it to 1 again if the reloaded plan is still
        // restricted.
        AppInfo.vipFlag = 0;
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Map<String, String> param = new HashMap<>();
        String url;
        // With no plan id, the request asks for a new recommendation at the given level; with a
        // plan id, it loads that saved plan for editing.
        if (planId == -1) {
            param.put("levelId", level + "");
            param.put("type", "2");
            url = "https://api.school-choice.example/api/3.0/apply4college/recommend/universityRecommend.json";
        } else {
            param.put("id", planId + "");
            url = "https://api.school-choice.example/api/3.0/apply4college/plan/modify.json";
        }
        HttpUtils.post()
                .url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(param).build()
                .connTimeOut(2500)
                .readTimeOut(10 * 1500)
                .writeTimeOut(10 * 1500)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            // The result is kept in three places: the field used by this screen,
                            // AppInfo.planResult read by onNewIntent, and the cache used as the
                            // isPlanChanged baseline.
                            result = com.alibaba.fastjson.JSON.parseObject(response.result.toJSONString(), ResultBean.class);
                            AppInfo.planResult = result;
                            ObjectFileStore.writeObjectToFile(AIPlanActivity.this, result, "wishObject");
                            showPlan();
                        } else {
                            TipUtils.showToast(AIPlanActivity.this, "无推荐志愿表");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(AIPlanActivity.this, e)) {
                            TipUtils.showToast(AIPlanActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }
                });
    }

    private void showPlan() {
        // A plan is restricted when the membership level is below 2 while charging is on. Level 1
        // with charging hides the save button and attaches the footer; level 2, or charging off,
        // keeps the save button.
        membershipLevel = result.getMembership().getLevel();
        charging = result.getMembership().isCharging();
        if (membershipLevel < 2 && charging) {
            savePlanText.setVisibility(View.GONE);
            planList.addFooterView(footerView);
            AppInfo.vipFlag = 1;
        }

        // universities now refers to the list inside result, the same list that buildRequestInfo
        // and isPlanChanged read.
        universities = result.getPlan().getList().get(0).getUniversity();
        adapter.setUniversities(universities);
        adapter.notifyDataSetChanged();
        //获取到专业条数
        WishPreferences.setMajorNum(this, "" + result.getPlan().getList().get(0).getMajorNum());
        // Every group is expanded, so all universities show their majors.
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            planList.expandGroup(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because it reads levelName and creates the views and adapter;
        // initData then reads level and planId, which loadPlan needs.
        setContentView(R.layout.activity_aiplan);
        initViews();
        initData();
        loadPlan();
    }

    private void initData() {
        // Missing extras give -1; planId -1 puts loadPlan and savePlan on the new-recommendation
        // path.
        level = getIntent().getIntExtra("level", -1);
        planId = getIntent().getIntExtra("id", -1);
        setToolbarTitle(levelName + "志愿");
        // The header texts come from saved preferences, not from the server plan.
        String province = WishPreferences.getArea(this);
        String subject = WishPreferences.getKeySubject(this);
        String score = WishPreferences.getUserScore(this);
        provinceText.setText(province);
        subjectText.setText(subject);
        scoreText.setText(score);
    }

    private void initViews() {
        planList = (NestExpandableListView) findViewById(R.id.elv_plan);
        provinceText = (TextView) findViewById(R.id.tv_provice_name);
        subjectText = (TextView) findViewById(R.id.tv_subject_name);
        scoreText = (TextView) findViewById(R.id.tv_score);
        savePlanText = (TextView) findViewById(R.id.tv_save_plan);
        savePlanText.setOnClickListener(this);
        DateFormatter.adjustListView(planList);
        // Returning true consumes group clicks, so groups stay expanded as showPlan left them.
        planList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        planList.setDivider(null);
        levelName = getIntent().getStringExtra("levelName");
        // The adapter starts with the empty list; showPlan gives it the loaded universities.
        adapter = new PlanAdapter(universities, this);
        planList.setAdapter(adapter);

        AppInfo.mode = 2;
        // The footer is inflated with no parent and stays detached until showPlan adds it.
        footerView = LayoutInflater.from(this).inflate(R.layout.ai_plan_footer, null);
        footerView.findViewById(R.id.btn_share).setOnClickListener(this);
        footerView.findViewById(R.id.btn_open_vip).setOnClickListener(this);
        // The share-success dialog is built once here and reused for every share.
        shareSuccessDialog = new Dialog(this);
        View shareView = LayoutInflater.from(this).inflate(R.layout.dialog_share_success, null);
        shareSuccessDialog.setContentView(shareView);
        shareView.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Every platform gets the webpage type. The switch maps the platform sort id to
                // the channel number later sent as b and fills that platform's fields; sort ids
                // other than 1, 3, 4, 5 and 7 keep the previous shareChannel and get no text.
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                switch (platform.getSortId()) {
                    case 1:
                        shareChannel = 6;
                        // Sort id 1 gets only text, with the share link appended.
                        paramsToShare.setText("志愿通邀请你填志愿" + shareUrl);
                        break;
                    case 3:
                        shareChannel = 5;
                        paramsToShare.setTitle("志愿通邀请你填志愿");
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.school-choice.example/share.png");
                        paramsToShare.setTitleUrl(shareUrl);
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setSiteUrl(shareUrl);
                        break;
                    case 4:
                        shareChannel = 1;
                        paramsToShare.setTitle("志愿通邀请你填志愿");
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.school-choice.example/share.png");
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        break;
                    case 5:
                        shareChannel = 2;
                        paramsToShare.setTitle("志愿通邀请你填志愿");
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.school-choice.example/share.png");
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        break;
                    case 7:
                        shareChannel = 4;
                        paramsToShare.setTitle("志愿通邀请你填志愿");
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.school-choice.example/share.png");
                        paramsToShare.setTitleUrl(shareUrl);
                }
            }
        });
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                TipUtils.showToast(AIPlanActivity.this, "分享成功");
                // Only a completed share is reported to the server; errors and cancels just show a
                // toast.
                requestShareSuccess();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                TipUtils.showToast(AIPlanActivity.this, "分享错误");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                TipUtils.showToast(AIPlanActivity.this, "取消分享");
            }
        });
        // 启动分享GUI
        oks.show(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int openVip = intent.getIntExtra("openVip", 0);
        // openVip 1 signals a new membership, so the screen restores the save button, drops the
        // footer and reloads to apply the server's new level.
        if (openVip == 1) {
            savePlanText.setVisibility(View.VISIBLE);
            planList.removeFooterView(footerView);
            loadPlan();
        } else {
            // This relies on AppInfo.planResult having been set by an earlier loadPlan. Its
            // first list entry's universities replace what the adapter shows.
            universities = AppInfo.planResult.getPlan().getList().get(0).getUniversity();
            adapter.setUniversities(universities);
        }
    }

    @Override
    public void onBackPressed() {
        // Only an edited plan prompts; an unchanged or never-loaded plan leaves at once.
        if (isPlanChanged()) {
            showSaveConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_save_plan) {
            // 如果开通过vip
            if (membershipLevel >= 2 || !charging) {
                savePlan();
            } else {
                String tipMessage = "开通VIP，获取大数据推荐数据";
                Toast.makeText(this, tipMessage, Toast.LENGTH_SHORT).show();

            }
        }
        if (id == R.id.btn_open_vip) {
            Intent intent = new Intent(this, VIPActivity.class);
            intent.putExtra("from", 63);
            startActivity(intent);
        }
        if (id == R.id.btn_share) {
            // Share fetches a share link first; the share sheet opens only after the link arrives.
            requestShare();

        }
        if (id == R.id.iv_close) {
            shareSuccessDialog.dismiss();
        }
    }
}
