/*
 * Shows an admission forecast screen: on creation it clears the stored plan id, binds views, then
 * sends two separate form POSTs carrying the saved sn header, one for the level tabs and one for
 * the score summary header. The tab response builds one AdmissionPredictFragment per tab detail,
 * in the same order as tabDetails, and hands them to a ViewPager tied to the TabLayout. Whenever a
 * page becomes current, its plan id and level are written to WishPreferences. A later intent
 * carrying a universityId is forwarded to the fragment on the current page.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.fragment.AdmissionPredictFragment;
import com.mivivel.wish.model.PredictHeader;
import com.mivivel.wish.model.PredictTabs;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.DensityUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 录取预测
 */
public class AdmissionPredictActivity extends BaseActivity implements View.OnClickListener {
    // 选项卡
    private TabLayout tabLayout;

    // 滚页
    private ViewPager viewPager;

    // 页面
    private List<AdmissionPredictFragment> fragments = new ArrayList<>();

    // tab
    private List<PredictTabs.DetailsBean> tabDetails;

    // 右边按钮
    private TextView rightText;
    // title
    private TextView titleText;

    // 预测结果
    private TextView scoreText;
    /**
     * These summary views stay empty until the header request succeeds; they are filled only from
     * the first entry of the returned data list.
     */
    private TextView levelLabel;
    private TextView overLineText;
    private TextView rankText;
    private TextView fourthLabel;
    private TextView enrollText;

    // 空布局
    private View emptyView;
    // 内容布局
    private View contentView;


    /**
     * Order matters: initViews must run before either request, because both callbacks write to
     * views and fields it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admission_predict);

        // Clears any plan id left from an earlier visit; setupTabs stores the first tab's id once
        // tabs arrive.
        WishPreferences.savePlanId(this, null);
        // 初始化控件
        initViews();
        loadPredictTabs();
        // 加载预测头部数据
        loadPredictHeader();
    }

    /**
     * Android calls this when an intent is delivered to the existing instance; the extras describe
     * a university chosen on another screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The extras are read under the keys shown and passed on by position, so the order here
        // must match the parameters of selectUniversity.
        String planId = intent.getStringExtra("universityName");
        String levelId = intent.getStringExtra("refUniversityId");
        String universityId = intent.getStringExtra("universityId");
        String wishIndex = intent.getStringExtra("wishIndex");

        // Nothing happens without a universityId, and nothing happens before tabs load, because
        // fragments is still empty and the index check fails even for page 0.
        if(universityId != null && viewPager.getCurrentItem() < fragments.size()) {
            fragments.get(viewPager.getCurrentItem()).selectUniversity(planId, levelId, universityId, wishIndex);
        }
    }

    // 加载预测Tabs
    private void loadPredictTabs() {
        // Without a saved sn the user is sent to LoginActivity and this screen closes before any
        // request is sent.
        String sn = WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // The same type value of 2 is sent by both requests on this screen.
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");

        // Connect timeout is 2.5 s; reading and writing may each take up to 15 s.
        HttpUtils.post()
                .url("https://api.service.example/api/3.0/apply4college/custom/levels.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .connTimeOut(2500L)
                .readTimeOut(15000L)
                .writeTimeOut(15000L)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);

                        showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(!NetworkErrorHandler.handle(AdmissionPredictActivity.this, e)) {
                            TipUtils.showToast(AdmissionPredictActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Success needs all three: a response, status equal to 1 and a non-null
                        // result; anything else is shown as the empty state.
                        if(response != null && response.status == 1 && response.result != null) {
                            // The result object is serialised back to a JSON string and parsed
                            // again with fastjson to get the typed PredictTabs.
                            PredictTabs predictTabs = JSON.parseObject(response.result.toJSONString(), PredictTabs.class);
                            tabDetails = predictTabs.getDetails();
                            setupTabs();

                        } else {
                            // The empty layout replaces the content layout, so no tabs or pager
                            // are shown.
                            emptyView.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.GONE);

                            TipUtils.showToast(AdmissionPredictActivity.this, "无推荐志愿表");
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                        // onAfter runs after either outcome, so the loading indicator is hidden
                        // whether the request failed or succeeded.
                        hideLoading();
                    }
                });
    }

    // 加载预测头部数据
    private void loadPredictHeader() {
        String sn = WishPreferences.getSn();
        if(TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", "2");

        HttpUtils.post()
                .url("https://api.service.example/api/3.0/apply4college/custom/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .connTimeOut(2500L)
                .readTimeOut(15000L)
                .writeTimeOut(15000L)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);

                        showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(!NetworkErrorHandler.handle(AdmissionPredictActivity.this, e)) {
                            TipUtils.showToast(AdmissionPredictActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // A response that fails this check leaves the header views untouched with
                        // no toast; transport errors still go through onError.
                        if(response != null && response.status == 1 && response.result != null) {
                            PredictHeader predictTabs = JSON.parseObject(response.result.toJSONString(), PredictHeader.class);

                            // Each value gets a unit suffix appended; for example a score of 600
                            // shows as "600分" and a rank of 1200 as "1200位".
                            scoreText.setText(predictTabs.getDatas().get(0).getScore() + "分");
                            // The level name is reused in two labels, once followed by ":" and
                            // once by "计划:".
                            levelLabel.setText("超" +predictTabs.getDatas().get(0).getLevelName() + ":");
                            overLineText.setText(predictTabs.getDatas().get(0).getOverLine() + "分");
                            rankText.setText(predictTabs.getDatas().get(0).getRank() + "位");
                            fourthLabel.setText("超" + predictTabs.getDatas().get(0).getLevelName() + "计划:");
                            enrollText.setText(predictTabs.getDatas().get(0).getOverEnrollment() + "人");

                        }

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                        hideLoading();
                    }
                });
    }

    // 初始化选项卡
    private void setupTabs() {
        // 创建fragments
        for(int i = 0; i < tabDetails.size(); i++) {
            // Each fragment receives the tab's level as "id", plus its major count and plan id,
            // through its arguments bundle.
            AdmissionPredictFragment fragment = new AdmissionPredictFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("id", tabDetails.get(i).getLevel());
            arguments.putInt("majorCount", tabDetails.get(i).getMajorCount());
            arguments.putInt("planId", tabDetails.get(i).getPlanId());

            fragment.setArguments(arguments);
            // fragments and tabDetails share indices, which TabAdapter relies on to pair page i
            // with title i.
            fragments.add(fragment);
        }

        // 设置Adapter
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        // Page 0 is selected without a scroll animation.
        viewPager.setCurrentItem(0, false);
        // Keeps up to three pages on either side of the current one alive, so neighbouring
        // fragments are not torn down while swiping.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setupWithViewPager(viewPager);
        // Deferred to the UI thread's message queue so the padding change runs after the current
        // layout work.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabPadding(tabLayout,20,20);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page overwrites the stored plan id and level with that tab's
                // values, converted to strings.
                WishPreferences.savePlanId(AdmissionPredictActivity.this,tabDetails.get(position).getPlanId()+"");
                WishPreferences.setKeyLevel(AdmissionPredictActivity.this,tabDetails.get(position).getLevel()+"");

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // onPageSelected does not fire for the initial page, so the first tab's values are stored
        // here directly; this needs tabDetails to hold at least one entry.
        WishPreferences.savePlanId(AdmissionPredictActivity.this,tabDetails.get(0).getPlanId()+"");
        WishPreferences.setKeyLevel(AdmissionPredictActivity.this,tabDetails.get(0).getLevel()+"");
    }

    /**
     * Looks up every view the callbacks use and registers this activity as click listener for the
     * back button and the right-hand text.
     */
    private void initViews() {
        rightText = (TextView)findViewById(R.id.action_right_txt);
        titleText = (TextView)findViewById(R.id.action_title);

        scoreText = (TextView)findViewById(R.id.tv_your_score);
        levelLabel = (TextView)findViewById(R.id.tv_second_label);
        overLineText = (TextView)findViewById(R.id.tv_second);
        rankText = (TextView)findViewById(R.id.tv_your_rank);
        fourthLabel = (TextView)findViewById(R.id.tv_fourth_label);
        enrollText = (TextView)findViewById(R.id.tv_fourth);

        emptyView = findViewById(R.id.empty_view);
        contentView = findViewById(R.id.content_view);

        rightText.setVisibility(View.VISIBLE);
        rightText.setText("自主方案");
        titleText.setText("录取预测");

        tabLayout = (TabLayout) findViewById(R.id.toolbar_tab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        findViewById(R.id.action_back).setOnClickListener(this);
        rightText.setOnClickListener(this);

        // Sets the shared AppInfo.mode value to 1 while this screen is set up.
        AppInfo.mode = 1;
    }

    // 设置选项卡之间的间隔
    public void setTabPadding(TabLayout tabs, int leftDip, int rightDip) {
        // Reflection reads the private mTabStrip field declared on the TabLayout class; the strip
        // itself is read from this activity's tabLayout field.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
            LinearLayout ll_tab = (LinearLayout) tabStrip.get(this.tabLayout);

            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 gives every tab an equal share of the strip's width,
                // replacing the params the tab had.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);

                // The margins are given in dp and converted to pixels for this screen's density.
                params.setMarginStart(DensityUtils.dp2px(this, leftDip));
                params.setMarginEnd(DensityUtils.dp2px(this, rightDip));
                
                child.setLayoutParams(params);
                child.invalidate();
            }

        } catch (NoSuchFieldException e) {
            // If the field is missing or cannot be read, the stack trace is printed and the tabs
            // keep their default layout.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The two checks are separate ifs; a view id can match at most one of them.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.action_back) {
            onBackPressed();
        }
        if(id == R.id.action_right_txt) {
            // 跳转至自主填写页面
            Intent intent = new Intent(AdmissionPredictActivity.this, WishTableActivity.class);
            // Opens WishTableActivity with source "2".
            intent.putExtra("source", "2");
            startActivity(intent);
        }

    }

    // TabAdapter
    private class TabAdapter extends FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter asks for pages by position, and getItem answers with the fragments
         * prebuilt in setupTabs.
         */
        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reports zero pages while tabDetails is still null, before the tab request returns.
            return tabDetails == null ? 0 : tabDetails.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from each tab detail's level name, in the same order as the
            // fragments.
            return tabDetails.get(position).getLevelName();
        }
    }
}
