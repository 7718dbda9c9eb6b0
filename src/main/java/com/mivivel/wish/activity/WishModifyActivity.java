/*
 * Lets the user edit a wish plan that is cached in the "wishObject" file and send it to the
 * server. The plan is shown as one WishModifyFragment tab per university slot. onCreate reads the
 * cached plan into wishResult, and initViews builds the tabs from the intent extras and the stored
 * level. onNewIntent hands a picked school to the fragment of the visible tab. Saving converts
 * wishResult through buildRequest and posts it as a form. On success the cache file is rewritten,
 * so later hasChanges calls compare against what was saved. Leaving the screen asks before
 * discarding when hasChanges or the dirty flag reports edits.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.fragment.WishModifyFragment;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishRequstInfo;
import com.mivivel.wish.model.wishForm.MajorBean;
import com.mivivel.wish.model.wishForm.ResultBean;
import com.mivivel.wish.model.wishForm.UniversityBean;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.ObjectFileStore;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 设置/修改志愿表
 */
public class WishModifyActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private TextView saveButton;
    private ImageView backButton;
    private TextView titleView;
    private ViewPager viewPager;

    /**
     * Tab labels: the first universityNum entries of wish_data_tabs. Their count sets the page
     * count in TabAdapter.
     */
    private String[] tabTitles;
    /**
     * One fragment per tab, in tab order. onNewIntent indexes this list by the pager's current
     * item, so it must stay aligned with tabTitles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    TabAdapter tabAdapter;
    /**
     * Batch level from WishPreferences, possibly null. It is passed to every fragment and parsed
     * as an int by buildRequest.
     */
    private String level;
    /**
     * Taken from the "wishId" extra (0 when absent) and used only as the tab selected at start.
     */
    private int wishId;
    private int majorNum;
    private WishRequstInfo requestInfo;
    private int universityNum;
    private ArrayList<UniversityBean> universities = new ArrayList<>();
    /**
     * Set through setDirty and cleared after a successful save. Together with hasChanges it
     * decides whether leaving shows the discard dialog.
     */
    private boolean dirty = false;
    /**
     * The plan being edited, loaded from the "wishObject" file in onCreate. It may be null when
     * nothing is cached.
     */
    public ResultBean wishResult;


    /**
     * Binds the title bar, then reads level and the three intent extras before building tabs,
     * because initFragments depends on universityNum, level and majorNum.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        backButton.setOnClickListener(this);
        titleView.setText("修改志愿");
        saveButton = (TextView) findViewById(R.id.action_right_txt);
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.modify_wish_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        level = WishPreferences.getKeyLevelOrNull(this);
        wishId = getIntent().getIntExtra("wishId", 0);
        majorNum = getIntent().getIntExtra("majorNum", 0);
        universityNum = getIntent().getIntExtra("universityNum", 0);

        initFragments();
        // The adapter is created after initFragments, so getCount and getItem see the full
        // fragment list.
        tabAdapter = new TabAdapter(getSupportFragmentManager());

        viewPager.setAdapter(tabAdapter);
        // Jumps to the starting tab without animation. The tab strip is scrolled to match before
        // being linked to the pager.
        viewPager.setCurrentItem(wishId, false);
        tabLayout.setScrollPosition(wishId, 0f, false);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 构建保存志愿表的请求
     *
     * @param wishResult wishResult
     */
    private void buildRequest(ResultBean wishResult) {
        // Only the first entry of plan.list is converted. Each university keeps its own index,
        // while each major's index is its position in the list. For example, a university with
        // majors [X, Y] is sent with major indexes 0 and 1.
        requestInfo = new WishRequstInfo();
        // parseInt throws NumberFormatException for a non-numeric level. saveWish only calls this
        // after checking level for null.
        requestInfo.setLevel(Integer.parseInt(level));
        List<WishRequstInfo.UniversityBean> universityBeanList = new ArrayList<>();
        for (int j = 0; j < wishResult.getPlan().getList().get(0).getUniversity().size(); j++) {
            List<WishRequstInfo.UniversityBean.MajorBean> majorList = new ArrayList<>();
            UniversityBean University = wishResult.getPlan().getList().get(0).getUniversity().get(j);
            WishRequstInfo.UniversityBean universityBean = new WishRequstInfo.UniversityBean();
            universityBean.setUniversityId(University.getUniversityId());
            universityBean.setIndex(University.getIndex());
            for (int n = 0; n < University.getMajor().size(); n++) {
                MajorBean major = University.getMajor().get(n);
                WishRequstInfo.UniversityBean.MajorBean majorBean = new WishRequstInfo.UniversityBean.MajorBean();
                majorBean.setIndex(n);
                majorBean.setMajorId(major.getMajorId());
                majorList.add(majorBean);
            }
            universityBean.setMajor(majorList);
            universityBeanList.add(universityBean);
        }
        requestInfo.setUniversity(universityBeanList);

    }

    /**
     * 初始化 tab和fragment
     */
    private void initFragments() {
        tabTitles = getResources().getStringArray(R.array.wish_data_tabs);
        // Arrays.copyOfRange pads with null titles if universityNum exceeds the array length,
        // gives no tabs for 0, and throws for a negative value.
        tabTitles = Arrays.copyOfRange(tabTitles, 0, universityNum);
        for (int i = 0; i < tabTitles.length; i++) {
            WishModifyFragment wishModifyFragment = new WishModifyFragment();
            Bundle bundle = new Bundle();
            // Fragments receive 1-based ids: tab 0 gets wishId 1, tab 1 gets 2, and so on.
            bundle.putInt("wishId", i + 1);
            bundle.putString("level", level);
            bundle.putInt("majorNum", majorNum);
            wishModifyFragment.setArguments(bundle);
            fragments.add(wishModifyFragment);
        }
    }

    /**
     * 保存志愿表
     */
    private void saveWish() {
        // Without a stored sn the user is sent to login and this screen closes, so no request is
        // made.
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Both wishResult and level are needed to build the request; without them the save is
        // reported as failed locally.
        if (wishResult == null || level == null) {
            TipUtils.showToast(this, "志愿表保存失败");
            return;
        }
        // Fills requestInfo, which is serialized into the program parameter below.
        buildRequest(wishResult);

        // 设置请求参数
        Map<String, String> params = new HashMap<>();
        params.put("levelId", level + "");
        params.put("type", "2");
        // The request object is serialized to JSON and wrapped in brackets, producing a
        // one-element JSON array.
        params.put("program", "[" + JSONObject.toJSONString(requestInfo) + "]");
        params.put("id", wishResult.getPlan().getId() + "");
        params.put("isCompleted", "1");
        params.put("source", "1");
        // 发送请求
        PostFormBuilder formBuilder = HttpUtils.post()
                .url("https://api.wishplan.example/api/2.0/apply4college/plan/update.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn);
        // Uses a 20000 ms connect timeout. The loading indicator is shown in onBefore and hidden
        // in onAfter around every outcome.
        formBuilder.params(params).build().connTimeOut(20000).execute(
                new JsonCallback() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A generic error toast appears only when NetworkErrorHandler reports that
                        // it did not handle the exception.
                        if (!NetworkErrorHandler.handle(WishModifyActivity.this, e)) {
                            TipUtils.showToast(WishModifyActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object o, int id) {
                        ResultInfo response = (ResultInfo) o;
                        onSaveResult(response, id);
                    }

                    public void onSaveResult(ResultInfo response, int requestId) {
                        // Success needs status 1 and a non-null result. The edited plan then
                        // becomes the new cached baseline, and dirty is cleared.
                        if (response != null && response.status == 1 && response.result != null) {
                            ObjectFileStore.writeObjectToFile(WishModifyActivity.this, wishResult, "wishObject");
                            showSaveSuccessDialog();
                            dirty = false;
                        } else {
                            TipUtils.showToast(WishModifyActivity.this, "志愿表保存失败");
                        }
                    }
                }
        );

    }

    /**
     * 判断志愿表是否被修改过
     *
     * @return 有无改变
     */
    private boolean hasChanges() {
        // Walks the first plan list of wishResult and of the cached copy, comparing entry by
        // entry. An empty university id matches only an empty old id. Non-empty ids must be equal,
        // and must have the same major count and the same major ids in order, with the same
        // empty-id rule. For example, new ids [a, b] against old [a, c] return true at index 1. If
        // either plan is null the result is false.
        boolean isChanged = false;
        ResultBean oldBean = (ResultBean) ObjectFileStore.readObjectFromFile(this, "wishObject");
        if (wishResult != null && oldBean != null) {
            List<UniversityBean> universityBeanList = wishResult.getPlan().getList().get(0).getUniversity();
            List<UniversityBean> oldBeanList = oldBean.getPlan().getList().get(0).getUniversity();
            for (int i = 0; i < universityBeanList.size(); i++) {
                if (!TextUtils.isEmpty(universityBeanList.get(i).getUniversityId())) {
                    if (!universityBeanList.get(i).getUniversityId().equals(oldBeanList.get(i).getUniversityId())) {
                        return true;
                    } else {
                        List<MajorBean> majorBeanList = universityBeanList.get(i).getMajor();
                        List<MajorBean> oldMajorList = oldBeanList.get(i).getMajor();
                        if (majorBeanList.size() != oldMajorList.size()) {
                            return true;
                        }
                        for (int n = 0; n < majorBeanList.size(); n++) {
                            if (!TextUtils.isEmpty(majorBeanList.get(n).getMajorId())) {
                                if (!majorBeanList.get(n).getMajorId().equals(oldMajorList.get(n).getMajorId())) {
                                    return true;
                                }
                            } else if (!TextUtils.isEmpty(oldMajorList.get(n).getMajorId())) {
                                return true;
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(oldBeanList.get(i).getUniversityId())) {
                    return true;
                }
            }
        }
        return isChanged;
    }

    /**
     * 显示放弃修改
     */
    private void showDiscardDialog() {
        // Confirm closes the dialog and finishes the activity without saving; cancel only closes
        // the dialog.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage("是否放弃修改？");
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * 显示保存成功
     */
    private void showSaveSuccessDialog() {
        // Confirm opens VolunteerTableActivity on top of this screen without finishing it; cancel
        // only closes the dialog.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage("保存成功，是否前往\'我的志愿表\'查看？");
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(WishModifyActivity.this, VolunteerTableActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Lets other code mark unsaved edits; only a successful save clears the flag.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void onBackPressed() {
        // Uses the same test as the title-bar back button, so both exits behave alike.
        if (hasChanges() || dirty) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 保存
            case R.id.action_right_txt:
                saveWish();
                break;
            case R.id.action_back:
                if (hasChanges() || dirty) {
                    showDiscardDialog();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_modify);
        // Loads the cached plan once. If it is null, saving shows the failure toast and hasChanges
        // always reports no change.
        wishResult = (ResultBean) ObjectFileStore.readObjectFromFile(this, "wishObject");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routes a returned school to the fragment of the visible tab. This relies on fragment
        // list positions matching pager positions.
        WishModifyFragment fragment = (WishModifyFragment) fragments.get(viewPager.getCurrentItem());
        fragment.applySelectedSchool(intent);
    }

    /**
     * tab适配器
     */
    private class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            // Until initFragments has set tabTitles the pager reports no pages.
            return tabTitles == null ? 0 : tabTitles.length;
        }

    }


}
