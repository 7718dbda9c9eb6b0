/*
 * Hosts a vertical, four-page pager of selection fragments and loads the user's recommended majors
 * from the report service. onCreate reads the launch extras, puts a fixed-duration scroller into
 * the pager through reflection, re-attaches any restored fragments, installs the adapter and then
 * starts the report request. A successful response is split into per-group major lists in
 * majorLists, and parentIds collects the distinct parent ids of at most the first three of those
 * lists. The protected getters expose the launch values, the fragments' selected ids and the
 * collected parent ids to code that holds this activity.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.MajorHotInfo;
import com.mivivel.wish.model.MajorHotItem;
import com.mivivel.wish.model.ReportInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.VerticalViewPager;
import com.mivivel.wish.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class PreferenceSetActivity extends BaseActivity implements View.OnClickListener {
    protected VerticalViewPager viewPager;
    public int wishFrom;
    public int designType;
    private SelectCollegeFragment collegeFragment;
    private SelectAreaFragment areaFragment;
    private SelectMajorFragment majorFragment;
    private SelectBaoKaoPreFragment baoKaoPreFragment;
    private int type;
    /**
     * Taken from the "batchlist" extra; null when the launcher did not supply it.
     */
    private ArrayList<BatchItem> batchList;
    private String batchIds;
    //用于存储所有的收到的大类数据
    private List<List<MajorHotItem>> majorLists;
    //存储去重后的majorHotItem中所有的parentId
    private ArrayList<String> parentIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_set);
        TextView title = (TextView) findViewById(R.id.action_title);
        ImageView back = (ImageView) findViewById(R.id.action_back);
        title.setText("意向设置");
        back.setOnClickListener(this);
        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive, so neighbouring fragments hold
        // their state while the pager moves.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCanTouchSlide(false);
        // Swaps the private mScroller of the support ViewPager for a FixedSpeedScroller, so
        // programmatic page changes take 500 ms. On any reflection failure the stack trace is
        // printed and the pager keeps its default scroller.
        try {
            Class<?> pageClass = Class.forName("android.support.v4.view.ViewPager");
            Field field = pageClass.getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(this, new LinearOutSlowInInterpolator());
            scroller.setScrollDuration(500);
            field.setAccessible(true);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both lists must exist before requestReport runs, because handleReport appends to them.
        majorLists = new ArrayList<>();
        parentIds = new ArrayList<>();
        Intent intent = getIntent();
        // Missing extras fall back to 0 for wishFrom and designType, -1 for type and null for
        // batchIds.
        wishFrom = intent.getIntExtra("wishFrom", 0);
        type = intent.getIntExtra("type", -1);
        designType = intent.getIntExtra("designType", 0);
        batchIds = intent.getStringExtra("batchIds");
        batchList = intent.getParcelableArrayListExtra("batchlist");
        // Restored fragments bypass getItem, so the fields are taken back from the fragment manager
        // under the tags FragmentPagerAdapter gives them. On a fresh start these are null.
        collegeFragment = (SelectCollegeFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        areaFragment = (SelectAreaFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        majorFragment = (SelectMajorFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
        // The adapter is set only after the restored fragments are looked up, so getItem reuses
        // them instead of creating duplicates.
        SelectAdapter adapter = new SelectAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        requestReport();
    }

    /**
     * 去重，并获取parentId
     *  @param val 大类数据在majorLists中的下标
     */
    private void loadParentIds(int val) {
        // val must be a valid index into majorLists. Items whose parentId is null or empty are
        // skipped, and ids keep their first-seen order. For example, parent ids "7", "7", "" and
        // "9" add only "7" and "9".
        List<MajorHotItem> mList = majorLists.get(val);
        if (mList.size() == 0) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (!TextUtils.isEmpty(mList.get(i).parentId)) {
                if (!parentIds.contains(mList.get(i).parentId)) {
                    parentIds.add(mList.get(i).parentId);
                }
            }
        }
    }

    /**
     * Lists are appended in call order, so a list's index depends on which groups came before it.
     */
    private void addMajorList(List<MajorHotItem> mList) {
        majorLists.add(mList);
    }

    private class SelectAdapter extends FragmentPagerAdapter {

        SelectAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            // Positions are 0 college, 1 area, 2 major, 3 the fourth selection fragment.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is cached in a field so the getters below can reach it. A field stays
            // null until the adapter has asked for that page or onCreate has found it restored.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (collegeFragment == null) {
                        collegeFragment = new SelectCollegeFragment();
                    }
                    fragment = collegeFragment;
                    break;
                case 1:
                    if (areaFragment == null) {
                        areaFragment = new SelectAreaFragment();
                    }
                    fragment = areaFragment;
                    break;
                case 2:
                    if (majorFragment == null) {
                    	majorFragment = new SelectMajorFragment();
                    }
                    fragment = majorFragment;
                    break;
                case 3:
                    if (baoKaoPreFragment == null) {
                        baoKaoPreFragment = new SelectBaoKaoPreFragment();
                    }
                    fragment = baoKaoPreFragment;
                    break;
            }
            // Any position outside 0 to 3 returns null.
            return fragment;
        }
    }

    /**
     * collegeFragment is null until page 0 has been created or restored, so calling this earlier
     * throws a NullPointerException. The same holds for getAreaIds with page 1 and getMajorIds
     * with page 2.
     */
    protected String getCollegeIds() {
        return collegeFragment.getSelectedIds();
    }

    protected String getAreaIds() {
        return areaFragment.getSelectedIds();
    }

    protected int getType() {
        return type;
    }

    protected int getDesignType() {
        return designType;
    }

    protected int getWishFrom() {
        return wishFrom;
    }

    protected String getMajorIds() {
        return majorFragment.getSelectedIds();
    }

    protected String getBatchIds() {
        return batchIds;
    }

    /**
     * Returns the live list rather than a copy. It stays empty until a successful report has been
     * handled.
     */
    protected ArrayList<String> getParentIds() {
        return parentIds;
    }

    protected ArrayList<BatchItem> getBatchList() {
        return batchList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 向服务器请求模拟志愿填报报告数据
     */
    private void requestReport() {
        // Without a stored sn the user is sent to the login screen and this activity closes, so no
        // request is made.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            HttpUtils.post().url("https://api.report-service.example/api/2.0/exam/report.json")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            hideLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The generic error toast appears only when NetworkErrorHandler.handle
                            // returns false, which means it did not deal with the exception
                            // itself.
                            if (!NetworkErrorHandler.handle(PreferenceSetActivity.this, e)) {
                                TipUtils.showToast(PreferenceSetActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // The callback's result is cast to ResultInfo, so this callback must
                            // produce that type.
                            handleReport((ResultInfo) response, id);
                        }
                    });
        }
    }

    private void handleReport(ResultInfo info, int id) {
        // Status 1 with a result is processed and status 0 shows the server message. A null info
        // or any other status is ignored without feedback.
        if (info != null && info.status == 1) {
            if (info.result != null) {
                // The result object is turned back into a string and parsed as a ReportInfo with
                // fastjson.
                ReportInfo reportInfo = JSONObject.parseObject(info.result.toString(), ReportInfo.class);
                //避免数据块空指针异常
                if (reportInfo == null || reportInfo.recommendMajors == null) {
                    return;
                }
                MajorHotInfo recommendMajors = reportInfo.recommendMajors;
                // Groups are added in the order A, C, E, I, R, S, skipping any that are null.
                if (recommendMajors.A != null) {
                    addMajorList(recommendMajors.A);
                }
                if (recommendMajors.C != null) {
                    addMajorList(recommendMajors.C);
                }
                if (recommendMajors.E != null) {
                    addMajorList(recommendMajors.E);
                }
                if (recommendMajors.I != null) {
                    addMajorList(recommendMajors.I);
                }
                if (recommendMajors.R != null) {
                    addMajorList(recommendMajors.R);
                }
                if (recommendMajors.S != null) {
                    addMajorList(recommendMajors.S);
                }
                for (int i = 0; i < Math.min(3, majorLists.size()); i++) {
                    loadParentIds(i);
                }
            }
        } else if (info != null && info.status == 0) {
            TipUtils.showToast(PreferenceSetActivity.this, info.msg);
        }
    }
}
