/*
 * Shows the analysis page for one college. The layout has a collapsing header with the college's
 * profile, a row of prediction summary figures, and a tab pager of analysis fragments. onCreate
 * wires the views, reads the launch extras into fields and builds the tabs. It then always loads
 * the prediction summary and, only for VIP users, the college detail; non-VIP users see a mask
 * with unlock and purchase buttons instead. Unlocking by free use, by a successful share report or
 * by a new intent runs onSchoolUnlocked, which reveals the header, reloads data and broadcasts a
 * VIP event.
 */
package com.mivivel.wish.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.fragment.DataAnalyseFragment;
import com.mivivel.wish.fragment.EnrollPredictFragment;
import com.mivivel.wish.fragment.PlanAnalyseFragment;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.model.CollegeDetailInfo;
import com.mivivel.wish.model.CollegeDetailItem;
import com.mivivel.wish.model.EventVIP;
import com.mivivel.wish.model.PredictHeader;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.SchoolBuyInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.DensityUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.ConfirmDialog;
import com.mivivel.wish.wxapi.WXPayEntryActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.next.tagview.TagCloudView;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 院校分析详情
 */
public class CollegeAnalyseDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Tab labels from a string array; the pager's page count comes from this array's length, so it
     * must agree with the fragments TabAdapter returns.
     */
    private String[] tabTitles;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView actionTitle;
    private TextView tvSchoolName;
    private TextView tvSchoolArea;
    private TextView tvSchoolType;
    private ImageView ivSchoolLogo;
    private TagCloudView tagCloudView;
    private TextView tvSchoolRank;
    private LinearLayout maskView;
    /**
     * Created only when provinceType is not 54, so it stays null on that branch; onSchoolUnlocked
     * checks for null before using it.
     */
    private EnrollPredictFragment enrollPredictFragment;
    private CollegeHistoryFragment collegeHistoryFragment;
    private DataAnalyseFragment dataAnalyseFragment;
    private PlanAnalyseFragment planAnalyseFragment;

    /**
     * Sent as universityId to the select-major, detail and purchase flows, and to every tab
     * fragment.
     */
    private String universityId;
    /**
     * Used both as the id posted to the detail request and as the collegeId and refUniversityId
     * passed to the fragments.
     */
    private String refUniversityId;
    private String levelId;
    boolean selected;   // 这个院校是否已经标记过是否是选择志愿院校
    private String schoolName = "";
    /**
     * Defaults to true and is overwritten from the "isVip" extra, which also defaults to true, so
     * a launch without the extra shows the unlocked page.
     */
    private boolean isVip = true;// 是否是vip
    /**
     * Count of free unlocks from the "times" extra. A value above zero makes the buy button open
     * the unlock dialog instead of going straight to purchase.
     */
    private long freeUnlockCount;
    /**
     * Values above 1 hide the open-VIP button in initData.
     */
    private int vipLevel;
    private View vipOpenView;
    private TextView tvAd1;
    private TextView tvAd2;
    /**
     * Area id read from preferences. The value 54 switches to a three-tab layout without the
     * enroll-predict fragment.
     */
    private int provinceType;

    private TextView tvScore;
    private TextView tvScoreResult;
    private TextView tvLine;
    private TextView tvLineLabel;
    private TextView tvRank;
    private TextView tvPlan;
    private TextView tvPlanLabel;
    private TextView tvPlanResult;

    /**
     * Filled by requestShareUrl before the share sheet opens. reportShareSuccess later reads the
     * text after its '='.
     */
    private String shareUrl;
    /**
     * Built once in initViews and shown after the server accepts a share report; its close icon is
     * routed through onClick.
     */
    private Dialog shareSuccessDialog;
    private CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    AppBarLayout appBar;
    CircleImageView btnSelectSchool;

    /**
     * The order matters: initViews must run before initData, because initData hides buttons and
     * attaches the pager adapter to views it looks up. The prediction summary loads for every
     * user, but the detail request is sent only when isVip is true; otherwise the header is hidden
     * and the unlock mask shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_analyse_detail);
        initViews();
        initData();
        loadEnrollPredict();
        if (isVip) {
            appBar.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.GONE);
            loadCollegeDetail(refUniversityId);
        } else {
            appBar.setVisibility(View.GONE);
            maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any intent delivered to this existing instance counts as a finished unlock: the mask is
     * removed and the data is reloaded, whatever the intent carries.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onSchoolUnlocked();
    }

    /**
     * Copies the launch extras into fields and builds one shared argument bundle for all tab
     * fragments. It then creates the fragments for the current area and attaches the pager and tab
     * row. A missing levelId extra falls back to the stored level, which may itself be null.
     */
    private void initData() {
        provinceType = WishPreferences.getAreaId(this);
        universityId = getIntent().getStringExtra("universityId");
        refUniversityId = getIntent().getStringExtra("refUniversityId");
        selected = getIntent().getBooleanExtra("selected", false);
        levelId = getIntent().getStringExtra("levelId");
        isVip = getIntent().getBooleanExtra("isVip", true);
        freeUnlockCount = getIntent().getLongExtra("times", 0);
        vipLevel = getIntent().getIntExtra("vipLevel", 0);

        if (levelId == null) {
            levelId = WishPreferences.getKeyLevelOrNull(this);
        }
        // A college already marked as selected cannot be selected again, so its select button is
        // removed.
        if (selected) {
            // 已选择过的院校不显示选择按钮
            btnSelectSchool.setVisibility(View.GONE);
        }
        if (vipLevel > 1) {
            vipOpenView.setVisibility(View.GONE);
        }

        Bundle bundle = new Bundle();
        bundle.putString("universityId", universityId);
        bundle.putString("collegeId", refUniversityId);
        bundle.putString("refUniversityId", refUniversityId);
        bundle.putString("levelId", levelId);

        // For area 54 the tab array comes from a separate resource, and no enroll-predict fragment
        // is made. That is why TabAdapter has a three-page branch for this case.
        if (provinceType == 54) {
            tabTitles = getResources().getStringArray(R.array.zj_college_tab);
        } else {
            tabTitles = getResources().getStringArray(R.array.college_tab);
            enrollPredictFragment = new EnrollPredictFragment();
            enrollPredictFragment.setArguments(bundle);
        }
        dataAnalyseFragment = new DataAnalyseFragment();
        planAnalyseFragment = new PlanAnalyseFragment();
        collegeHistoryFragment = new CollegeHistoryFragment();

        dataAnalyseFragment.setArguments(bundle);
        planAnalyseFragment.setArguments(bundle);
        collegeHistoryFragment.setArguments(bundle);

        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        // 默认第一个
        viewPager.setCurrentItem(0, false);
        // A limit of 3 keeps the current page plus three neighbours, so all four tabs stay alive
        // and are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        // Posted so the padding change runs after the tab row has laid out and created its tab
        // views; run directly, the strip could still be empty.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabPadding(tabLayout, 10, 10);
            }
        });
    }

    /**
     * Offers two choices: a free unlock, whose label shows the remaining count (for example
     * "免费解锁(2次)" when freeUnlockCount is 2), or a paid purchase. The free path only calls
     * onSchoolUnlocked locally; freeUnlockCount is not changed here.
     */
    private void showUnlockDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage("是否需要解锁该校？");
        builder.setLeftButton("免费解锁(" + freeUnlockCount + "次)", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onSchoolUnlocked();
            }
        });
        builder.setRightButton("直接购买", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                purchaseSchool();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Last header state seen by the offset listener: 1 is fully expanded, 3 is collapsed less than
     * half, and 2 is collapsed half or more. It lets each callback return early when the state has
     * not changed.
     */
    int scrollState;
    /**
     * Looks up every view, attaches click handling (this activity serves as the listener for most
     * buttons) and sets fixed texts. It also prepares the share-success dialog ahead of time, so
     * the callbacks can simply show it later.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        appBar = findViewById(R.id.appbar);
        // Shows the toolbar title only once the header is collapsed past half of its scroll range.
        // Example with a total range of 400: an offset of -150 is below 200 and gives state 3; an
        // offset of -250 gives state 2 and sets the title.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    if (scrollState == 1) return;
                    scrollState = 1;
                    // 完全展开
                } else if (Math.abs(verticalOffset) < appBarLayout.getTotalScrollRange() / 2) {
                    if (scrollState == 3) return;
                    // The title is cleared only when coming down from the collapsed state; going
                    // from fully expanded to state 3 leaves the title, which is already empty or
                    // invisible, untouched.
                    if (scrollState == 2) {
                        collapsingToolbar.setTitle("");
                    }
                    scrollState = 3;
                } else {
                    if (scrollState == 2) return;
                    // Names longer than 13 characters are replaced by a generic title so the
                    // collapsed toolbar does not overflow. schoolName stays "" until
                    // bindCollegeDetail runs, so early collapses show an empty title.
                    if (schoolName.length() > 13) {
                        collapsingToolbar.setTitle("院校详情");
                    } else {
                        collapsingToolbar.setTitle(schoolName);
                    }
                    scrollState = 2;
                    // 折叠过半
                }
            }
        });
        // Alpha 00 makes the expanded title invisible, because the header already shows the school
        // name; the title is visible only in collapsed white text.
        collapsingToolbar.setExpandedTitleColor(Color.parseColor("#00ffffff"));
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);

        tabLayout = findViewById(R.id.toolbar_tab);
        viewPager = findViewById(R.id.viewpager);
        tvSchoolName = findViewById(R.id.tv_school_name);
        tvSchoolRank = findViewById(R.id.tv_school_rank);
        tvSchoolArea = findViewById(R.id.tv_school_area);
        tvSchoolType = findViewById(R.id.tv_school_type);
        actionTitle = findViewById(R.id.action_title);
        tagCloudView = findViewById(R.id.tag_cloud_view);
        ivSchoolLogo = findViewById(R.id.iv_school_logo);
        tvAd1 = findViewById(R.id.tv_ad1);
        tvAd2 = findViewById(R.id.tv_ad2);
        tvScore = findViewById(R.id.tv_score);
        tvScoreResult = findViewById(R.id.tv_score_result);
        tvLine = findViewById(R.id.tv_line);
        tvLineLabel = findViewById(R.id.tv_line_label);
        tvRank = findViewById(R.id.tv_rank);
        tvPlan = findViewById(R.id.tv_plan);
        tvPlanLabel = findViewById(R.id.tv_plan_label);
        tvPlanResult = findViewById(R.id.tv_plan_result);
        btnSelectSchool = findViewById(R.id.btn_select_school);
        maskView = findViewById(R.id.rl_mask_view);
        btnSelectSchool.setOnClickListener(this);

        actionTitle.setText("院校分析");
        // Html.fromHtml renders the <b> tags as bold spans in the advert lines.
        tvAd1.setText(Html.fromHtml("通过海量大数据，运用<b>两线法+波动法+黄金法</b>为你预测<b> 录取最低分</b>"));
        tvAd2.setText(Html.fromHtml("通过云计算系统，采用<b>排序法+等位法+密度法</b>为你预测<b> 投档最低位次</b>"));

        findViewById(R.id.tv_school_details).setOnClickListener(this);
        findViewById(R.id.btn_buy_school).setOnClickListener(this);
        vipOpenView = findViewById(R.id.btn_open_vip);
        vipOpenView.setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.btn_share_school).setOnClickListener(this);

        shareSuccessDialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_success, null);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        shareSuccessDialog.setContentView(view);
    }

    /**
     * Posts the college id and, on success, binds the returned university to the header views.
     * Without a stored sn it opens the login screen and finishes this activity. Success here means
     * result.code equals 0, unlike the status check used by the other requests; a missing body or
     * university is ignored without a message.
     */
    private void loadCollegeDetail(String refUniversityId) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // An empty id is left out of the form instead of being sent as a blank value.
        if (!TextUtils.isEmpty(refUniversityId)) {
            params.put("id", refUniversityId);
        }
        HttpUtils.post()
                .url("https://api.wishapp.example/api/3.0/university/getDetail.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo result, int id) {
                        if (result == null || result.code != 0) {
                            return;
                        }
                        if (result.result == null) {
                            return;
                        }
                        CollegeDetailInfo info = JSON.parseObject(result.result.toString(),
                                CollegeDetailInfo.class);
                        if (info == null || info.university == null) {
                            return;
                        }
                        CollegeDetailItem item = info.university;
                        bindCollegeDetail(item);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // When the shared handler does not deal with the exception itself, a
                        // generic error toast is shown.
                        if (!NetworkErrorHandler.handleError(CollegeAnalyseDetailActivity.this, e)) {
                            TipUtils.showToast(CollegeAnalyseDetailActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // Each request shows the loading indicator before it is sent and hides it
                        // in onAfter, so the indicator goes away on both success and error.
                        showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        hideLoading();
                    }
                });
    }

    /**
     * Fills the header from one university record and keeps its name for the collapsing title.
     * Names over 10 characters are drawn at text size 14 to fit. A general rank of 0 is shown as
     * "-". Tags arrive as one comma-separated string, so "a,b,c" becomes three tags in the cloud
     * view.
     */
    private void bindCollegeDetail(CollegeDetailItem item) {
        schoolName = item.name;
        if (schoolName.length() > 10) {
            tvSchoolName.setTextSize(14);
        }
        tvSchoolName.setText(schoolName);
        tvSchoolRank.setText(item.generalRank == 0
                ? "综合排名：-" : "综合排名：" + item.generalRank);
        tvSchoolType.setText(item.universityTypeName);
        tvSchoolArea.setText(item.city);

        String[] split = item.tags.split(",");
        tagCloudView.setTags(Arrays.asList(split));
        Picasso.with(this).load(item.logo).into(ivSchoolLogo);
    }

    /**
     * Fetches the summary figures (score, level line, rank, enrollment count and their labels)
     * shown above the tabs, with form field type set to "2". Success here is status equal to 1.
     * The connect timeout is 2500 ms and the read and write timeouts are 15000 ms each, unlike the
     * other requests, which keep the client defaults.
     */
    private void loadEnrollPredict() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        HttpUtils.post()
                .url("https://api.wishapp.example/api/3.0/apply4college/custom/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .connTimeOut(2500)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo result, int id) {
                        if (result == null || result.status != 1) {
                            return;
                        }
                        if (result.result == null) {
                            return;
                        }
                        // Every text view reads from the same getEnvaluation() object of the
                        // parsed header.
                        PredictHeader predictHeader = JSON.parseObject(result.result.toJSONString(), PredictHeader.class);
                        tvScore.setText(predictHeader.getEnvaluation().getScore());
                        tvLine.setText(predictHeader.getEnvaluation().getLevelLine());
                        tvLineLabel.setText(predictHeader.getEnvaluation().getLevelLineName());
                        tvScoreResult.setText(predictHeader.getEnvaluation().getOverLine());
                        tvRank.setText(predictHeader.getEnvaluation().getRank());
                        tvPlan.setText(predictHeader.getEnvaluation().getEnrollmentCount());
                        tvPlanLabel.setText(predictHeader.getEnvaluation().getEnrollmentCountName());
                        tvPlanResult.setText(predictHeader.getEnvaluation().getOverEnrollmentLineName());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(CollegeAnalyseDetailActivity.this, e)) {
                            TipUtils.showToast(CollegeAnalyseDetailActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }
                });
    }

    /**
     * Asks the server for the purchasable item of this college at the current level. It then opens
     * the payment screen with that item's id, price, original price, deductible amount and data
     * service id. The fixed extras type 3 and from 61 go along unchanged. An error response only
     * hides the loading indicator.
     */
    private void purchaseSchool() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("levelId", levelId);
        params.put("universityId", universityId);
        HttpUtils.post()
                .url("https://api.wishapp.example/api/3.0/biz/item/university/item.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo result, int id) {
                        if (result == null || result.code != 0) {
                            return;
                        }
                        if (result.result == null) {
                            return;
                        }
                        SchoolBuyInfo info = JSON.parseObject(result.result.toJSONString(), SchoolBuyInfo.class);
                        Intent intent = new Intent(CollegeAnalyseDetailActivity.this, WXPayEntryActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("cardId", info.getServe().getId());
                        intent.putExtra("money", info.getServe().getPrice());
                        intent.putExtra("oldPrice", info.getServe().getOriginPrice());
                        intent.putExtra("deductibleRate", info.getServe().getCanDeductedAmount());
                        intent.putExtra("dataServiceId", info.getServe().getDataServiceId());
                        intent.putExtra("from", 61);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        hideLoading();
                    }
                });
    }

    /**
     * Reaches the tab row's private mTabStrip container through reflection and gives every tab
     * zero padding, an equal weighted width and start and end margins converted from dp. For
     * example, 10 dp on a 2.0 density screen becomes a 20 px margin on each side, assuming
     * DensityUtils scales by density. If the field is missing or not accessible, the stack trace
     * is printed and the tabs keep their default layout.
     */
    public void setTabPadding(TabLayout tabLayout, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
            LinearLayout llTab = (LinearLayout) tabStrip.get(this.tabLayout);
            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 makes every tab take an equal share of the strip, whatever
                // the length of its label.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMarginStart(DensityUtils.dp2px(this, leftDip));
                params.setMarginEnd(DensityUtils.dp2px(this, rightDip));
                child.setLayoutParams(params);
                child.invalidate();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * One handler for all clickable views. The view ids are distinct, so at most one branch
     * matches each click, even though the checks are separate ifs rather than else-ifs.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_select_school) {
            // 选专业
            Intent intent = new Intent(this, SelectMajorListActivity.class);
            intent.putExtra("universityId", universityId);
            startActivity(intent);
        }
        if (id == R.id.tv_school_details) {
            // 院校详情
            Intent intent = new Intent(this, CollegeDetailActivity.class);
            intent.putExtra("universityId", universityId);
            intent.putExtra("collegeId", refUniversityId);
            startActivity(intent);
        }
        if (id == R.id.btn_buy_school) {
            // 解锁
            if (freeUnlockCount > 0) {
                showUnlockDialog();
            } else {
                purchaseSchool();
            }
        }
        if (id == R.id.btn_open_vip) {
            Intent intent1 = new Intent(this, VIPActivity.class);
            intent1.putExtra("from", 61);
            startActivity(intent1);
        }
        if (id == R.id.action_back) {
            finish();
        }
        if (id == R.id.btn_share_school) {
            // 生成分享链接
            requestShareUrl();
        }
        if (id == R.id.iv_close) {
            // 关闭分享成功
            shareSuccessDialog.dismiss();
        }
    }

    /**
     * Asks the server to create a share link with shareItemType "8" and opens the share sheet once
     * shareUrl is stored. Unlike the other requests, a missing sn opens the login screen without
     * finishing this activity. A bad status or an empty body shows a failure toast, and no loading
     * indicator is shown.
     */
    private void requestShareUrl() {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("shareItemType", "8");
        HttpUtils.post()
                .url("https://api.wishapp.example/api/3.0/biz/doShare.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo result, int id) {
                        if (result == null || result.status != 1) {
                            TipUtils.showToast(CollegeAnalyseDetailActivity.this, "请求失败");
                            return;
                        }
                        if (result.result == null) {
                            TipUtils.showToast(CollegeAnalyseDetailActivity.this, "请求失败");
                            return;
                        }
                        JSONObject jsonObject = JSON.parseObject(result.result.toJSONString());
                        shareUrl = jsonObject.getString("shareUrl");
                        showShareDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(CollegeAnalyseDetailActivity.this, e)) {
                            TipUtils.showToast(CollegeAnalyseDetailActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });

    }

    /**
     * Code of the platform last chosen in the share sheet, set in onShare and sent as field "b" by
     * reportShareSuccess.
     */
    int shareType;
    /**
     * Opens the share sheet. Per-platform content is filled in only when a platform is picked,
     * keyed by its sort id, and that sort id also sets shareType. A completed share triggers
     * reportShareSuccess; error and cancel only show a toast.
     */
    private void showShareDialog() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Every platform gets the web page share type first, so sort ids outside the
                // listed cases share with just this type and keep the previous shareType.
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                switch (platform.getSortId()) {
                    case 1:
                        shareType = 6;
                        // This case puts the link in the text rather than in a separate url field.
                        paramsToShare.setText("升学通邀请你填志愿" + shareUrl);
                        break;
                    case 3:
                        shareType = 5;
                        paramsToShare.setTitle("升学通邀请你填志愿");
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.wishapp.example/share.png");
                        paramsToShare.setTitleUrl(shareUrl);
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setSiteUrl(shareUrl);
                        break;
                    case 4:
                        shareType = 1;
                        paramsToShare.setTitle("升学通邀请你填志愿");
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.wishapp.example/share.png");
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        break;
                    case 5:
                        shareType = 2;
                        paramsToShare.setTitle("升学通邀请你填志愿");
                        paramsToShare.setUrl(shareUrl);
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.wishapp.example/share.png");
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        break;
                    case 7:
                        shareType = 4;
                        paramsToShare.setTitle("升学通邀请你填志愿");
                        paramsToShare.setText("输入模考分数，预测能录取哪些大学，累计500万考生在用，很准哦");
                        paramsToShare.setImageUrl("https://res.wishapp.example/share.png");
                        paramsToShare.setTitleUrl(shareUrl);
                        break;
                }
            }
        });

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                TipUtils.showToast(CollegeAnalyseDetailActivity.this, "分享成功");
                // Only a completed share is reported to the server; the server's reply then
                // decides whether the school is unlocked.
                reportShareSuccess();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                TipUtils.showToast(CollegeAnalyseDetailActivity.this, "分享错误");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                TipUtils.showToast(CollegeAnalyseDetailActivity.this, "取消分享");
            }
        });

        oks.show(this);

    }

    /**
     * Reports a completed share with the share code, field a set to "1" and field b set to the
     * shareType. An accepted report unlocks the school and shows the success dialog. Like the
     * other requests, a missing sn leads to the login screen and finishes this activity.
     */
    private void reportShareSuccess() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The share code is the second piece when shareUrl is split on '='. For example, "x?k=abc"
        // gives "abc"; with a second '=', only the text between the first two is sent.
        String[] s = shareUrl.split("=");
        String share = s[1];
        params.put("share", share);
        params.put("a", "1");
        params.put("b", "" + shareType);

        HttpUtils.post()
                .url("https://api.wishapp.example/api/3.0/biz/doShareSuccess.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo result, int id) {
                        if (result == null || result.status != 1) {
                            TipUtils.showToast(CollegeAnalyseDetailActivity.this, "返回失败");
                            return;
                        }
                        if (result.result == null) {
                            TipUtils.showToast(CollegeAnalyseDetailActivity.this, "返回失败");
                            return;
                        }
                        // The unlock runs before the dialog is shown, so the page is revealed
                        // behind the dialog.
                        onSchoolUnlocked();
                        shareSuccessDialog.show();

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(CollegeAnalyseDetailActivity.this, e)) {
                            TipUtils.showToast(CollegeAnalyseDetailActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }
                });
    }

    /**
     * Reveals the header and removes the mask, then asks the enroll-predict fragment (when it
     * exists) to reload with argument 1 and reloads the college detail. It also posts a VIP event
     * with isVIP set to true, so other subscribers of EventBus2 can refresh. It is reached from a
     * free unlock, a confirmed share and onNewIntent.
     */
    private void onSchoolUnlocked() {
        maskView.setVisibility(View.GONE);
        appBar.setVisibility(View.VISIBLE);
        if (enrollPredictFragment != null) {
            enrollPredictFragment.loadPredictDetail(1);
        }
        loadCollegeDetail(refUniversityId);
        EventVIP eventVIP = new EventVIP();
        eventVIP.isVIP = true;
        EventBus2.getInstance().post(eventVIP);
    }

    /**
     * Maps pager positions to the fragments made in initData; the page count and titles come from
     * tabTitles.
     */
    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 0 until tabTitles is set, so the pager shows nothing before initData has
            // chosen the array.
            return tabTitles == null ? 0 : tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Area 54 has three pages: history, data analysis, then plan analysis for every later
            // position. The other areas use four pages with enroll prediction first.
            if (provinceType == 54) {
                if (position == 0) {
                    return collegeHistoryFragment;
                } else if (position == 1) {
                    return dataAnalyseFragment;
                } else {
                    return planAnalyseFragment;
                }
            }
            if (position == 0) {
                return enrollPredictFragment;
            }
            if (position == 1) {
                return collegeHistoryFragment;
            } else if (position == 2){
                return dataAnalyseFragment;
            } else {
                return planAnalyseFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the tab title array directly, so it relies on the pager asking only for
            // positions below getCount.
            return tabTitles[position];
        }
    }
}
