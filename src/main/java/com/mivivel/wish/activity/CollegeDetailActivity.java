/*
 * Shows one college's header (logo, name, type, rank, area, up to two labels) above a tabbed pager
 * of fragments, and decides what the right-hand action does from the "outer" extra. onCreate reads
 * the launch extras and finishes at once if there is no collegeId. Otherwise it builds TabAdapter,
 * which creates each fragment lazily and caches it in a field, so bindData and onNewIntent reach
 * the same instances the pager shows. bindData fills the header. Showing labels may first wait for
 * an HTTP fetch that fills AppInfo's static type and tag lists. The right-hand action either
 * returns a result to the caller or opens MajorListActivity, possibly after a risk dialog.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.slidetab.PagerSlidingTab;
import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.model.CollegeTagItem;
import com.mivivel.wish.model.CollegeTypeInfo;
import com.mivivel.wish.model.CollegeTypeItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.UnScrollViewPager;
import com.mivivel.wish.view.CommonDialog;

import okhttp3.Call;

public class CollegeDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView logoView;
    private TextView nameView;
    private TextView typeView;
    private TextView sortView;
    private TextView areaView;
    private TextView label1View;
    private TextView label2View;
    private TextView actionRightView;
    private PagerSlidingTab tabs;
    private UnScrollViewPager viewPager;

    private TabAdapter tabAdapter;
    private CollegeEnrollFragment enrollFragment;
    private CollegeProfileFragment profileFragment;
    private CollegeMajorFragment majorFragment;
    private CollegeHistoryFragment historyFragment;
    private CollegePlanFragment planFragment;

    /**
     * Sent back to the caller in the result. collegeId, by contrast, goes to every fragment and to
     * MajorListActivity as "refUniversityId".
     */
    private String universityId;
    private String collegeId;//大学Id
    private String collegeName;
    private String labels;
    private String logoUrl;
    /**
     * Prefixes from a resource array. applyLabelBackground reads indexes 0 to 6 of it in order.
     */
    private String[] labelNames;
    private int position;
    private int probability;//录取概率
    /**
     * "1" and "0" return a result to the caller with different codes, and "2" leads on to the
     * major list. When it is empty, the action view is hidden, so finishWithResult is never
     * reached.
     */
    public String outer;
    /**
     * Read once in onCreate. The value 50 selects the four-tab layout that has no enroll tab.
     */
    private int userType;

    /**
     * An empty label leaves the view untouched. Otherwise the first entry of labelNames that the
     * label starts with picks bg1 to bg7, and no match falls back to bg1. Later prefixes are
     * checked only after earlier ones miss, so a non-matching label reads all seven entries.
     */
    private void applyLabelBackground(TextView tv, String labelStr) {
        if (!TextUtils.isEmpty(labelStr)) {
            tv.setText(labelStr);
            if (labelStr.startsWith(labelNames[0])) {
                tv.setBackgroundResource(R.drawable.college_label_bg1);
            } else if (labelStr.startsWith(labelNames[1])) {
                tv.setBackgroundResource(R.drawable.college_label_bg2);
            } else if (labelStr.startsWith(labelNames[2])) {
                tv.setBackgroundResource(R.drawable.college_label_bg3);
            } else if (labelStr.startsWith(labelNames[3])) {
                tv.setBackgroundResource(R.drawable.college_label_bg4);
            } else if (labelStr.startsWith(labelNames[4])) {
                tv.setBackgroundResource(R.drawable.college_label_bg5);
            } else if (labelStr.startsWith(labelNames[5])) {
                tv.setBackgroundResource(R.drawable.college_label_bg6);
            } else if (labelStr.startsWith(labelNames[6])) {
                tv.setBackgroundResource(R.drawable.college_label_bg7);
            } else {
                tv.setBackgroundResource(R.drawable.college_label_bg1);
            }
        }
    }

    /**
     * 设置标签
     */
    private void showLabels(String labels) {
        if (!TextUtils.isEmpty(labels)) {
            // For example, "985,211,X" fills both views and drops X, while "985" fills label1 and
            // clears label2. A string of only commas splits to an empty array, which the length
            // check below skips.
            String[] labelArray = labels.split(",");
            if (labelArray.length > 0) {
                if (labelArray.length >= 2) {
                    applyLabelBackground(label1View, labelArray[0]);
                    applyLabelBackground(label2View, labelArray[1]);
                } else {
                    applyLabelBackground(label1View, labelArray[0]);
                    label2View.setText("");
                }
            }
        }
    }

    /**
     * 完成并返回
     */
    private void finishWithResult() {
        // These are separate ifs, not else-if, but each value matches at most one. Any value other
        // than "0", "1" or "2" does nothing.
        if (outer.equals("1")) {
            Intent intent = new Intent();
            // Result code 1001 carries the caller's list position back with universityId. The "0"
            // branch below returns code 1002 without a position.
            intent.putExtra("position", position);
            intent.putExtra("universityId", universityId);
            setResult(1001, intent);
            finish();
        }

        if (outer.equals("0")) {
            Intent intent = new Intent();
            intent.putExtra("universityId", universityId);
            setResult(1002, intent);
            finish();
        }

        if (outer.equals("2")) {
            //录取概率大于55%就直接打开志愿专业列表
            if (probability > 55) {
                openMajorList();
            } else {//录取概率不高于55%提示是否继续报考
                showRiskDialog();
            }
        }
    }

    /**
     * 进入专业表列表
     */
    private void openMajorList() {
        String numStr = WishPreferences.getMajorNum(this);//获取可填报志愿专业数量
        // The stored value must be numeric text, or parseInt throws NumberFormatException.
        int limitSize = Integer.parseInt(numStr);
        Intent intent = new Intent(this, MajorListActivity.class);
        intent.putExtra("universityId", universityId);
        intent.putExtra("refUniversityId", collegeId);
        intent.putExtra("limitSize", limitSize);
        startActivity(intent);
        // Closing here means Back from the major list skips this detail screen.
        finish();
    }

    /**
     * 获取院校标签
     */
    private void fetchUniversityFeature() {
        String sn = WishPreferences.getSn();
        // With no stored sn, the user is sent to login and this screen closes, so labels are not
        // shown.
        if (TextUtils.isEmpty(sn)) {//沒有登录
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            HttpUtils.post().url("https://api.example/api/2.0/biz/universityFeature.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build().execute(new JsonCallback() {

                // Not an override. onResponse calls it after casting the response. It replaces
                // AppInfo's shared static lists, which other screens read.
                public void handleFeatureResult(ResultInfo result, int id) {
                    if (null != result && result.status == 1 && result.result != null) {
                        LogConfig.parseCode("========getCollegeTypeData=" + result.toString());
                        CollegeTypeInfo info = JSONObject.parseObject(result.result.toString(), CollegeTypeInfo.class);
                        if (info != null && info.universityTypes != null) {
                            AppInfo.collegeTypes = info.universityTypes;
                            // Puts a "不限" entry with id -1 at index 0 of the shared list.
                            AppInfo.collegeTypes.add(0, new CollegeTypeItem(-1, "不限"));
                            AppInfo.collegeTags = info.universityTags;
                            if (AppInfo.collegeTags != null) {
                                AppInfo.collegeTags.add(0, new CollegeTagItem(-1, "不限"));
                            }
                            // showLabels reads labelNames, not the fetched lists, so the fetch
                            // only decides when the labels appear.
                            showLabels(labels);
                        }
                    }

                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request still shows the labels, with their backgrounds taken from
                    // labelNames.
                    showLabels(labels);
                }

                @Override
                public void onResponse(Object response, int id) {
                    // Assumes the callback's parsed object is a ResultInfo, and the cast fails
                    // otherwise.
                    handleFeatureResult((ResultInfo) response, id);
                }
            });
        }
    }

    /**
     * 显示报考风险对话框
     */
    private void showRiskDialog() {
        // Confirming goes to openMajorList, which also closes this screen. Giving up only
        // dismisses the dialog and stays here.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage("报考该校风险太高，是否还要继续报考？");
        builder.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openMajorList();
            }
        });
        builder.setNegativeButton(getString(R.string.btn_give_up), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fills the header from values the caller supplies. Logo and name are also pushed into
     * majorFragment. If that fragment does not exist yet, it is created here with the same
     * collegeId bundle TabAdapter would use, so the pager later reuses this instance.
     */
    void bindData(String logoUrl, String name, String type, long sort, String area, String labels) {
        if (!TextUtils.isEmpty(logoUrl)) {
            Picasso.with(this).load(logoUrl).into(logoView);
            this.logoUrl = logoUrl;
            if (majorFragment == null) {
                majorFragment = new CollegeMajorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("collegeId", collegeId);
                majorFragment.setArguments(bundle);
            }
            majorFragment.setCollegeLogo(this.logoUrl);
        }

        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
            collegeName = name;
            if (majorFragment == null) {
                majorFragment = new CollegeMajorFragment();
                Bundle bundle = new Bundle();
                bundle.putString("collegeId", collegeId);
                majorFragment.setArguments(bundle);
            }
            majorFragment.setCollegeName(collegeName);
        }

        if (!TextUtils.isEmpty(type)) {
            typeView.setText(type);
        }

        // A rank of 0 or below shows "-", for example sort 0 gives "-" and sort 12 gives "12".
        if (sort > 0) {
            sortView.setText(sort + "");
        } else {
            sortView.setText("-");
        }

        if (!TextUtils.isEmpty(area)) {
            areaView.setText(area);
        }

        if (!TextUtils.isEmpty(labels)) {
            // Trims only the outer whitespace. Spaces after commas stay, and then have to match
            // the labelNames prefixes as they are.
            labels = labels.trim();
            this.labels = labels;
            // Fetches first only when the shared tag list is missing or empty. Otherwise labels
            // are shown right away.
            if (AppInfo.collegeTags == null || AppInfo.collegeTags.size() <= 0) {
                fetchUniversityFeature();//获取院校标签
            } else {
                showLabels(this.labels);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.action_back:
                finish();
                break;

            case R.id.action_right_txts:
                // Only reachable when outer was non-empty, because the view is hidden otherwise.
                finishWithResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_detail);
        View backView = findViewById(R.id.action_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(getString(R.string.title_college_detail));

        logoView = (ImageView) findViewById(R.id.college_logo);
        nameView = (TextView) findViewById(R.id.college_name);
        typeView = (TextView) findViewById(R.id.college_type);
        sortView = (TextView) findViewById(R.id.college_sort);
        areaView = (TextView) findViewById(R.id.college_area);
        label1View = (TextView) findViewById(R.id.college_label1);
        label2View = (TextView) findViewById(R.id.college_label2);
        actionRightView = (TextView) findViewById(R.id.action_right_txts);
        actionRightView.setOnClickListener(this);

        labelNames = getResources().getStringArray(R.array.college_detail_label);
        userType = WishPreferences.getAreaId(this);
        Intent intent = getIntent();
        universityId = intent.getStringExtra("universityId");
        collegeId = intent.getStringExtra("collegeId");
        outer = intent.getStringExtra("outer");
        position = intent.getIntExtra("position", 0);
        probability = intent.getIntExtra("probability", 0);

        // Without a collegeId no fragment can load, so the screen closes before the pager is
        // built.
        if (TextUtils.isEmpty(collegeId)) {
            finish();
        } else {
            if (TextUtils.isEmpty(outer)) {
                actionRightView.setVisibility(View.GONE);
            }


            tabs = (PagerSlidingTab) findViewById(R.id.tabs);
            viewPager = (UnScrollViewPager) findViewById(R.id.viewPager);
            tabAdapter = new TabAdapter(getSupportFragmentManager());
            viewPager.setAdapter(tabAdapter);
            viewPager.setCurrentItem(0, false);
            // With a limit of 4 and at most five tabs, every page stays attached, so the cached
            // fragment fields keep pointing at live views.
            viewPager.setOffscreenPageLimit(4);
            tabs.setViewPagerAnim(false);
            tabs.setViewPager(viewPager);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to true, so an intent without the "isVIP" extra also refreshes. Each cached
        // fragment reruns onFirstVisible to reload, and fragments not yet created are skipped.
        if (null != intent && intent.getBooleanExtra("isVIP", true)) {
            // Stored area id 50 uses the tab set without an enroll tab.
            if (userType != 50) {
                if (enrollFragment != null) {
                    enrollFragment.onFirstVisible();
                }
            }
            if (historyFragment != null) {
                historyFragment.onFirstVisible();
            }
            if (planFragment != null) {
                planFragment.onFirstVisible();
            }
        }
    }

    /**
     * Tab titles come from one of two string arrays chosen by userType. Each array's order has to
     * match the switch cases in getItem: four tabs for 50, five otherwise. A position with no case
     * returns null.
     */
    private class TabAdapter extends FragmentPagerAdapter {

        private String[] tabTitles;

        TabAdapter(FragmentManager manager) {
            super(manager);
            if (userType == 50) {
                tabTitles = getResources().getStringArray(R.array.college_tab_array_zj);
            } else {
                tabTitles = getResources().getStringArray(R.array.college_tab_array);
            }
        }

        @Override
        public int getCount() {
            // A null title array yields zero tabs instead of a crash.
            return tabTitles == null ? 0 : tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each case reuses the cached field or creates the fragment once with a collegeId
            // argument. This keeps bindData and onNewIntent working on the same objects the pager
            // displays.
            BaseFragment fragment = null;
            if (userType == 50) {
                switch (position) {
                    case 0://概况
                        if (profileFragment == null) {
                            profileFragment = new CollegeProfileFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("collegeId", collegeId);
                            profileFragment.setArguments(bundle);
                        }
                        fragment = profileFragment;
                        break;
                    case 1://专业
                        if (majorFragment == null) {
                            majorFragment = new CollegeMajorFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("collegeId", collegeId);
                            majorFragment.setArguments(bundle);
                        }
                        fragment = majorFragment;
                        break;
                    case 2://录取历史
                        if (historyFragment == null) {
                            historyFragment = new CollegeHistoryFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("collegeId", collegeId);
                            historyFragment.setArguments(bundle);
                        }
                        fragment = historyFragment;
                        break;
                    case 3://招生计划
                        if (planFragment == null) {
                            planFragment = new CollegePlanFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("collegeId", collegeId);
                            planFragment.setArguments(bundle);
                        }
                        fragment = planFragment;
                        break;
                }
            } else {
                switch (position) {
                    case 0://招生简章
                        if (enrollFragment == null) {
                            enrollFragment = new CollegeEnrollFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("collegeId", collegeId);
                            enrollFragment.setArguments(bundle);
                        }
                        fragment = enrollFragment;
                        break;
                    case 1://概况
                        if (profileFragment == null) {
                            profileFragment = new CollegeProfileFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("collegeId", collegeId);
                            profileFragment.setArguments(bundle);
                        }
                        fragment = profileFragment;
                        break;
                    case 2://专业
                        if (majorFragment == null) {
                            majorFragment = new CollegeMajorFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("collegeId", collegeId);
                            majorFragment.setArguments(bundle);
                        }
                        fragment = majorFragment;
                        break;
                    case 3://录取历史
                        if (historyFragment == null) {
                            historyFragment = new CollegeHistoryFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("collegeId", collegeId);
                            historyFragment.setArguments(bundle);
                        }
                        fragment = historyFragment;
                        break;
                    case 4://招生计划
                        if (planFragment == null) {
                            planFragment = new CollegePlanFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("collegeId", collegeId);
                            planFragment.setArguments(bundle);
                        }
                        fragment = planFragment;
                        break;
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the same array that getCount sizes, so the pager only asks for positions
            // within it.
            return tabTitles[position];
        }

    }
}
