/*
 * Lists the plan entries the server returns, one tab per entry, and lets the user modify or export
 * the entry on the current tab. onCreate wires the views, initHeader reads the source and wish
 * extras and shows the area, score and rank from preferences, then loadWishTable posts the source
 * with the stored sn. On success, showTabs records the membership level and builds one
 * AIPlanFragment per entry, each given its id, level and that membership level, and passes them to
 * TabAdapter. wishTabs and fragments are kept index-aligned, and onClick and onNewIntent rely on
 * this when they look up the pager's current item.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.fragment.AIPlanFragment;
import com.mivivel.wish.model.PlanExportReturn;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishTabInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class WishTableActivity extends MaterialBaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private TextView infoView;
    private TextView modifyView;
    private TextView exportView;

    private View emptyView;

    private String source;
    private String wish;

    /**
     * Starts empty so the size checks in onClick work before loading, and is replaced by the
     * server list in showTabs.
     */
    private List<WishTabInfo.ListBean> wishTabs = new ArrayList<>();

    /**
     * One fragment per wishTabs entry, at the same index.
     */
    private List<AIPlanFragment> fragments = new ArrayList<>();


    /**
     * Taken from the response's membership and passed to every fragment as vipLevel.
     */
    private int membershipLevel;

    /**
     * Asks the server to export the entry at pos by its id, then opens the returned url with
     * ACTION_VIEW. pos must be below wishTabs.size(), which onClick checks before calling.
     */
    private void exportPlanTable(int pos) {
        String sn = WishPreferences.getSn();
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + wishTabs.get(pos).getId());
        ((PostFormBuilder) HttpUtils.post().url("https://api.service.example/api/3.0/document/plan/export.pdf")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                .params(map)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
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

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSON result = response.result;
                            if (result != null) {
                                PlanExportReturn ret = JSON.parseObject(result.toJSONString(), PlanExportReturn.class);
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(ret.url);
                                intent.setData(content_url);
                                startActivity(intent); //启动系统默认浏览器来打开URL
                                return;
                            }

                        }

                        // A status of 0 shows msg. Any other non-success outcome shows nothing.
                        if (response != null && response.status == 0) {
                            TipUtils.showToast(WishTableActivity.this, response.msg);
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(WishTableActivity.this, e)) {
                            TipUtils.showToast(WishTableActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }


    /**
     * Unlike the export, this shows no loading indicator. It uses a 2.5 second connect timeout and
     * 15 second read and write timeouts.
     */
    private void loadWishTable() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> map = new HashMap<>();
        // type is always "2", sent with the source from the intent.
        map.put("type", "2");
        map.put("source", source);

        HttpUtils.post().url("https://api.service.example/api/3.0/apply4college/plan/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(map)
                .build()
                .connTimeOut(2500)
                .readTimeOut(15000)
                .writeTimeOut(15000)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSON result = response.result;
                            if (result != null) {
                                WishTabInfo info = JSON.parseObject(result.toJSONString(), WishTabInfo.class);
                                showTabs(info);
                                return;
                            }

                        }

                        // Reached on a null response, a status other than 1, or a null result. A
                        // network failure goes to onError instead and only shows a toast.
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(WishTableActivity.this, e)) {
                            TipUtils.showToast(WishTableActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * getMembership() is used directly, so the response is expected to include membership.
     */
    private void showTabs(WishTabInfo info) {
        membershipLevel = info.getMembership().getLevel();
        info.getMembership().isCharging();


        // A null list keeps the earlier wishTabs, which starts empty, so the empty state appears.
        if (info.getList() != null) {
            wishTabs = info.getList();
        }

        if (wishTabs == null || wishTabs.size() == 0) {
            modifyView.setVisibility(View.GONE);
            exportView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        // Each fragment gets its arguments before the adapter is attached, so every page already
        // knows its entry.
        for (int i = 0; i < wishTabs.size(); i++) {
            AIPlanFragment f = new AIPlanFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("id", wishTabs.get(i).getId());
            bundle.putInt("levelId", wishTabs.get(i).getLevel());
            bundle.putInt("vipLevel", membershipLevel);

            f.setArguments(bundle);

            fragments.add(f);
        }

        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, false);
        // Keeps up to three pages on each side of the current one, so nearby tabs are not
        // recreated when switching.
        viewPager.setOffscreenPageLimit(3);
        // Creates one tab per adapter page, with titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Must run after initViews because it writes to infoView. The area, score and rank are joined
     * with spaces, followed by a suffix.
     */
    private void initHeader() {
        source = getIntent().getStringExtra("source");
        wish = getIntent().getStringExtra("wish");

        String province = WishPreferences.getArea(this);
        String score = WishPreferences.getUserScore(this);
        String rank = WishPreferences.getRank(this);

        infoView.setText(province + " " + score + " " + rank + "分");

        source.equals("1");

        setToolbarTitle("志愿方案");
    }


    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.toolbar_tab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        infoView = (TextView) findViewById(R.id.tv_info);
        modifyView = (TextView) findViewById(R.id.tv_modify);
        exportView = (TextView) findViewById(R.id.tv_export_plan_table);
        emptyView = findViewById(R.id.empty_view);

        findViewById(R.id.tv_modify).setOnClickListener(this);
        findViewById(R.id.tv_export_plan_table).setOnClickListener(this);
        findViewById(R.id.btn_fill_wish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // curPos is used as an index into wishTabs, so these actions do nothing until the tabs are built.
        int curPos = viewPager.getCurrentItem();

        // Opens the operation screen for the current entry with its level name, level and id,
        // using CLEAR_TOP, then stores that level in preferences.
        if (id == R.id.tv_modify && curPos < wishTabs.size()) {
            Intent intent = new Intent(WishTableActivity.this, WishTableOperationActivity.class);

            if (wishTabs.get(curPos) != null) {
                intent.putExtra("levelName", wishTabs.get(curPos).getLevelName());
                intent.putExtra("level", wishTabs.get(curPos).getLevel());
                intent.putExtra("id", wishTabs.get(curPos).getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                WishPreferences.setKeyLevel(this, wishTabs.get(curPos).getLevel() + "");
            }
        }

        if (id == R.id.tv_export_plan_table && curPos < wishTabs.size()) {
            exportPlanTable(curPos);
        }

        // Always closes this screen, and opens FillInWishActivity first only if the wish extra was
        // given.
        if (id == R.id.btn_fill_wish) {
            if (wish != null) {
                startActivity(new Intent(this, FillInWishActivity.class));
            }
            finish();
        }

    }

    /**
     * Returns the prebuilt fragments. The count comes from wishTabs, so both lists must stay the
     * same length. Each title is the entry's level name plus a suffix.
     */
    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return wishTabs == null ? 0 : wishTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return wishTabs.get(position).getLevelName() + "志愿";
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_table);
        initViews();
        initHeader();
        loadWishTable();
    }


    /**
     * When the activity is reused with a new intent, the current page's fragment reloads its plan.
     * This needs the fragments to have been built already.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int pos = viewPager.getCurrentItem();
        fragments.get(pos).loadPlan();

    }
}
