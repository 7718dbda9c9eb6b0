/*
 * Shows a paged, server-fetched list of school entries that can be filtered by level, province,
 * college type and college tag. onCreate wires the views and builds three drop-down filter menus,
 * which are filled from the AppInfo caches or from the network. It then loads the level list, and
 * the first page of schools is requested only after a level has been picked from that response.
 * The schools list, pageIndex, totalCount, levelId and the three selected menu entries are shared
 * by every request. Any change to a filter, the level or the membership state goes through a reset
 * of that state, so paging starts again from page 0. Scrolling the collapsing app bar swaps
 * between two toolbars and fades their backgrounds.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dropmenu.DropDownMenu;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.a_2;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.d_2;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.PredictSchoolAdapter;
import com.mivivel.wish.adapter.MenuItemAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.ObjectListener;
import com.mivivel.wish.model.CollegeTagItem;
import com.mivivel.wish.model.CollegeTypeInfo;
import com.mivivel.wish.model.CollegeTypeItem;
import com.mivivel.wish.model.EventVIP;
import com.mivivel.wish.model.MenuEntry;
import com.mivivel.wish.model.PredictSchoolInfo;
import com.mivivel.wish.model.PredictTabs;
import com.mivivel.wish.model.ProvinceInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Registers itself as the listener for several sources: app-bar offset changes, clicks on the
 * toolbar and header views, bus events through onEvent, and the refresh layout, which it passes to
 * K in initViews and which then calls i.
 */
public class NewAdmissionPredictActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener, a_2, ObjectListener {

    /**
     * Area id read from WishPreferences in initViews; the values 54 and 50 switch the header
     * texts, the request URL and the tip shown above the list.
     */
    int category;

    /**
     * Level sent as the levelId request parameter. It is null unless the launching intent supplies
     * one, and loadLevels replaces it with the level it settles on.
     */
    String levelId;
    /**
     * Zero-based page number sent as "p". It is reset to 0 by every reload, raised by i before
     * each next page, and lowered again when a page request fails.
     */
    int pageIndex = 0;
    int pageSize = 10;
    /**
     * Backing list of schoolAdapter. Code that changes it must notify the adapter afterwards.
     */
    List<PredictSchoolInfo.ListBean> schools = new ArrayList<>();
    /**
     * Total reported by the server. It is stored only from the page-0 response, and i compares it
     * with schools.size() to decide whether another page exists.
     */
    int totalCount;
    PredictSchoolAdapter schoolAdapter;

    private AppBarLayout appBarLayout;
    private View bgContent;
    private View toolbarOpen;
    private View bgToolbarOpen;
    private View toolbarClose;
    private View bgToolbarClose;

    TextView tvLevelOpen;
    TextView tvLevelClose;
    TextView tvSearchOpen;
    TextView tvSearchClose;
    TextView tvScoreRange;
    TextView tvCollegeMajor;
    View llTip;
    TextView tvTip;
    RecyclerView rvSchool;
    SmartRefreshLayout refreshLayout;

    private DropDownMenu dropDownMenu;
    private MenuItemAdapter<ProvinceItem> provinceAdapter;
    private MenuItemAdapter<CollegeTypeItem> collegeTypeAdapter;
    private MenuItemAdapter<CollegeTagItem> collegeTagAdapter;
    /**
     * Default tab titles from resources. Index 0 is reused as the province tab label when the
     * chosen province has an empty name.
     */
    private String[] filterTabs;
    private List<ProvinceItem> provinces;
    /**
     * Key is the row position in the menu, where row 0 is the "不限" entry, and value is the chosen
     * item. A null entry means nothing was chosen, and loadPredictSchools sends no filter for null
     * or key 0.
     */
    private Map.Entry<Integer, ProvinceItem> selectedProvince;
    private Map.Entry<Integer, CollegeTypeItem> selectedCollegeType;
    private Map.Entry<Integer, CollegeTagItem> selectedCollegeTag;
    private List<View> filterViews = new ArrayList<>();
    /**
     * Levels from the last successful loadLevels response. Until it is set, showLevelMenu does
     * nothing.
     */
    List<PredictTabs.DetailsBean> levelDetails;
    /**
     * Last menu built by showLevelMenu, kept so that levelSelectListener can call it after an item
     * is picked.
     */
    PowerMenu powerMenu;
    /**
     * Runs the delayed reload after a membership event. onDestroy clears it so no request fires
     * once the activity has gone.
     */
    private final Handler reloadHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_admission_predict);

        // Views, adapters and the filter data must be ready before loadLevels, because its
        // response writes the level labels and starts the first school request.
        initViews();

        loadLevels();
    }

    private void initViews() {
        category = WishPreferences.getAreaId(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        appBarLayout = findViewById(R.id.app_bar);
        bgContent = findViewById(R.id.bg_content);
        toolbarOpen = findViewById(R.id.toolbar_open);
        bgToolbarOpen = findViewById(R.id.bg_toolbar_open);
        toolbarClose = findViewById(R.id.toolbar_close);
        bgToolbarClose = findViewById(R.id.bg_toolbar_close);
        rvSchool = findViewById(R.id.rv_school);
        refreshLayout = findViewById(R.id.refresh_layout);

        tvScoreRange = findViewById(R.id.tv_score_range);
        tvLevelClose = findViewById(R.id.tv_level_close);
        tvLevelOpen = findViewById(R.id.tv_level_open);
        dropDownMenu = findViewById(R.id.dropDownMenu);
        llTip = findViewById(R.id.ll_tip);
        tvTip = findViewById(R.id.tv_tip);
        tvSearchClose = findViewById(R.id.tv_search_close);
        tvSearchOpen = findViewById(R.id.tv_search_open);
        tvCollegeMajor = findViewById(R.id.tv_college_major);
        // Drives onOffsetChanged. The listener is removed again in onDestroy.
        appBarLayout.addOnOffsetChangedListener(this);

        // 添加监听事件
        findViewById(R.id.action_back_txt).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.action_right).setOnClickListener(this);
        findViewById(R.id.action_right_close).setOnClickListener(this);
        findViewById(R.id.tv_search_close).setOnClickListener(this);
        findViewById(R.id.tv_search_open).setOnClickListener(this);
        findViewById(R.id.tv_level_open).setOnClickListener(this);
        findViewById(R.id.tv_level_close).setOnClickListener(this);

        refreshLayout.I(false);
        refreshLayout.H(true);
        refreshLayout.K(this);

        rvSchool.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the schools list itself, so clearing or appending to schools followed
        // by a notify call is how the list on screen changes.
        schoolAdapter = new PredictSchoolAdapter(R.layout.item_predict_school, schools);
        if (category == 54) {
            tvSearchOpen.setText("预测您心仪的专业");
            tvSearchClose.setText("预测您心仪的专业");
            tvCollegeMajor.setText("之间的专业如下");
        } else if (category == 50) {
            tvSearchOpen.setText("预测您心仪的专业");
            tvSearchClose.setText("预测您心仪的专业");
            tvCollegeMajor.setText("之间的专业如下");
        }
        rvSchool.setAdapter(schoolAdapter);

        // A level passed in by the caller is kept so that loadLevels can preselect it if the
        // server lists it.
        if (getIntent().getStringExtra("levelId") != null) {
            levelId = getIntent().getStringExtra("levelId");
        }

        getIntent().getIntExtra("wishIndex", -1);
        LayoutInflater.from(this).inflate(R.layout.predict_explain_layout, null);

        // Paired with the unregister in onDestroy. While registered, onEvent receives EventVIP
        // events.
        EventBus2.getInstance().register(this);

        // 初始化筛选菜单
        provinces = new ArrayList<>();
        // initFilterMenus creates the three menu adapters, so it has to run before loadFilterData,
        // whose set methods write into those adapters.
        initFilterMenus();
        selectDefaultCollegeType();
        loadFilterData();
    }

    /**
     * 初始化筛选菜单
     */
    private void initFilterMenus() {
        filterTabs = getResources().getStringArray(R.array.filter_tab);

        View provinceMenuView = createProvinceMenu(this);
        View collegeTypeMenuView = createCollegeTypeMenu(this);
        View collegeTagMenuView = createCollegeTagMenu(this);
        filterViews.add(provinceMenuView);
        filterViews.add(collegeTypeMenuView);
        filterViews.add(collegeTagMenuView);

        // Tab titles and menu views are paired by index: 0 is province, 1 is college type and 2 is
        // college tag.
        dropDownMenu.setDropDownMenu(Arrays.asList(filterTabs), filterViews);

        dropDownMenu.setOnTabItemClickListener(new DropDownMenu.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int i) {
                // The tab index follows the filterViews order. Each tab reloads its adapter from
                // the current data and, when a selection exists, passes its key so the chosen row
                // is marked again when the menu reopens.
                if (i == 1) {
                    if (selectedCollegeType != null) {
                        collegeTypeAdapter.setItemsAndSelect(AppInfo.collegeTypes, selectedCollegeType.getKey());
                    } else {
                        collegeTypeAdapter.setItems(AppInfo.collegeTypes);
                    }
                    collegeTypeAdapter.notifyDataSetChanged();
                } else if (i == 2) {
                    if (selectedCollegeTag != null) {
                        collegeTagAdapter.setItemsAndSelect(AppInfo.collegeTags, selectedCollegeTag.getKey());
                    } else {
                        collegeTagAdapter.setItems(AppInfo.collegeTags);
                    }
                    collegeTagAdapter.notifyDataSetChanged();
                } else {
                    if (selectedProvince != null) {
                        provinceAdapter.setItemsAndSelect(provinces, selectedProvince.getKey());
                    } else {
                        provinceAdapter.setItems(provinces);
                    }
                    provinceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 设置省份数据
     */
    private void setProvinces(List<ProvinceItem> provinceItems, boolean isFetch) {
        // A null or empty list, as passed by the failure paths of loadProvinces, leaves the menu
        // with whatever it already shows.
        if (provinceItems == null || provinceItems.size() <= 0) {
            return;
        }

        if (isFetch) {
            // Only fetched data is cached, and AppInfo keeps the raw list without the "不限" row, so
            // the activity rebuilds its own copy every time.
            AppInfo.provinces = provinceItems;
        }

        provinces.clear();

        // Row 0 is always the "不限" entry with id -1. Clicks compare against position 0, and
        // loadPredictSchools skips ids that are not above 0.
        ProvinceItem allProvinceAll = new ProvinceItem(-1, "不限");
        provinces.add(0, allProvinceAll);

        for (ProvinceItem item : provinceItems) {
            ProvinceItem p = new ProvinceItem(item.id, item.name);
            provinces.add(p);
        }

        if (selectedProvince != null) {
            provinceAdapter.setItemsAndSelect(provinces, selectedProvince.getKey());
        } else {
            provinceAdapter.setItems(provinces);
        }
        provinceAdapter.setSelectedPosition(0);
    }

    /**
     * 设置大学标签
     */
    private void setCollegeTags(List<CollegeTagItem> collegeTags, boolean isFetch) {
        if (collegeTags == null || collegeTags.size() <= 0) {
            return;
        }

        // The "不限" row is inserted into the same list object that was just stored in
        // AppInfo.collegeTags, so the cache already holds it. That is why the non-fetch path adds
        // nothing.
        if (isFetch) {
            AppInfo.collegeTags = collegeTags;

            CollegeTagItem collegeTagAll = new CollegeTagItem(-1, "不限");
            collegeTags.add(0, collegeTagAll);
        }

        if (selectedCollegeTag != null) {
            collegeTagAdapter.setItemsAndSelect(AppInfo.collegeTags, selectedCollegeTag.getKey());
        } else {
            collegeTagAdapter.setItems(AppInfo.collegeTags);
        }
        collegeTagAdapter.setSelectedPosition(0);
    }

    /**
     * 设置大学类型
     */
    private void setCollegeTypes(List<CollegeTypeItem> collegeTypes, boolean isFetch) {
        if (collegeTypes == null || collegeTypes.size() <= 0) {
            return;
        }

        // As with tags, the "不限" row goes into the list now cached in AppInfo.collegeTypes, so any
        // later cached use already starts with it at position 0.
        if (isFetch) {
            AppInfo.collegeTypes = collegeTypes;

            CollegeTypeItem collegeTypeAll = new CollegeTypeItem(-1, "不限");
            collegeTypes.add(0, collegeTypeAll);
        }

        if (selectedCollegeType != null) {
            collegeTypeAdapter.setItemsAndSelect(AppInfo.collegeTypes, selectedCollegeType.getKey());
        } else {
            collegeTypeAdapter.setItems(AppInfo.collegeTypes);
        }
        collegeTypeAdapter.setSelectedPosition(0);
    }

    /**
     * 大学类型
     */
    private View createCollegeTypeMenu(Context context) {
        final View collegeTypeMenuView = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView collegeTypeMenuListView = (ListView) collegeTypeMenuView.findViewById(R.id.menu_list);
        collegeTypeAdapter = new MenuItemAdapter(context);
        collegeTypeMenuListView.setAdapter(collegeTypeAdapter);
        collegeTypeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                collegeTypeAdapter.setSelectedPosition(position);
                CollegeTypeItem item = collegeTypeAdapter.getItem(position);
                // The key is the row position, so row 0 ("不限") turns the type filter off in
                // loadPredictSchools.
                selectedCollegeType = new MenuEntry(position, item);
                reloadSchools();
                // Row 0 puts the generic tab title back; any other row shows the chosen item's
                // name.
                dropDownMenu.setTabText(position == 0 ? "类别" : item.name);
                dropDownMenu.closeMenu();
            }
        });
        return collegeTypeMenuView;
    }

    /**
     * 按默认名称选中大学类型
     */
    private void selectDefaultCollegeType() {
        List<CollegeTypeItem> colleegTypeList = AppInfo.collegeTypes;
        String defaultName = null;
        if (colleegTypeList != null && colleegTypeList.size() > 0 && TextUtils.isEmpty(defaultName)) {
            CollegeTypeItem deafultItem = null;
            for (CollegeTypeItem item : AppInfo.collegeTypes) {
                if (TextUtils.equals(item.name, defaultName)) {
                    deafultItem = item;
                }
            }

            if (deafultItem != null && deafultItem.id > 0) {
                selectedCollegeType = new MenuEntry((int) deafultItem.id, deafultItem);
            }
        }
    }

    /**
     * 大学层次
     */
    private View createCollegeTagMenu(Context context) {
        final View collegeTagMenuView = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView collegeTagMenuListView = (ListView) collegeTagMenuView.findViewById(R.id.menu_list);
        collegeTagAdapter = new MenuItemAdapter(context);
        collegeTagMenuListView.setAdapter(collegeTagAdapter);
        collegeTagMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                collegeTagAdapter.setSelectedPosition(position);
                CollegeTagItem item = collegeTagAdapter.getItem(position);
                // Same position-keyed entry as the type menu; choosing row 0 sends no
                // universityTagIds.
                selectedCollegeTag = new MenuEntry(position, item);
                reloadSchools();
                dropDownMenu.setTabText(position == 0 ? "层次" : item.name);
                dropDownMenu.closeMenu();
            }
        });
        return collegeTagMenuView;
    }

    /**
     * 省份
     */
    private View createProvinceMenu(Context context) {
        final View cityMenuView = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView cityMenuListView = (ListView) cityMenuView.findViewById(R.id.menu_list);
        provinceAdapter = new MenuItemAdapter(context);
        cityMenuListView.setAdapter(provinceAdapter);
        cityMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The work is posted to the list view, so it runs in a later pass of the main
                // message loop after the click callback returns.
                cityMenuListView.post(new Runnable() {
                    @Override
                    public void run() {
                        ProvinceItem item = provinceAdapter.getItem(position);
                        if (item != null) {
                            if (!TextUtils.isEmpty(item.name)) {
                                dropDownMenu.setTabText(position == 0 ? "地区" : item.name);
                            } else {
                                dropDownMenu.setTabText(filterTabs[0]);
                            }

                            // Keyed by position as well. loadPredictSchools also requires the item
                            // id to be above 0, so the "不限" row, with id -1, never filters.
                            selectedProvince = new MenuEntry(position, item);

                            provinceAdapter.setSelectedPosition(position);
                            dropDownMenu.closeMenu();
                            reloadSchools();
                        }
                    }
                });
            }
        });
        return cityMenuView;
    }

    /**
     * 重新加载大学列表
     */
    private void reloadSchools() {
        // Clears the data, resets to page 0 and refreshes the adapter before the request, so the
        // new first page is not appended to results from the old filter.
        schools.clear();
        pageIndex = 0;
        schoolAdapter.notifyDataSetChanged();
        loadPredictSchools();
    }

    @Override
    public void onEvent(Object event) {
        // Only an EventVIP with isVIP true triggers a reload. The list is emptied at once, and
        // page 0 is fetched one second later through reloadHandler.
        if (event instanceof EventVIP) {
            if (((EventVIP) event).isVIP) {
                schools.clear();
                schoolAdapter.notifyDataSetChanged();
                pageIndex = 0;
                reloadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPredictSchools();
                    }
                }, 1000);
            }
        }
    }


    /**
     * 加载筛选数据
     */
    public void loadFilterData() {
        // Each of the three lists is filled from the AppInfo cache when it is non-empty, and is
        // otherwise fetched. Types and tags share one request.
        List<ProvinceItem> provinceList = AppInfo.provinces;

        if (provinceList != null && provinceList.size() > 0) {
            setProvinces(AppInfo.provinces, false);
        } else {
            loadProvinces();
        }

        List<CollegeTypeItem> collegeTypeList = AppInfo.collegeTypes;
        boolean shouldLoadCollegeTypes = false;
        // When types are cached but tags are not, the request is still made, because the same
        // request returns both lists.
        if (collegeTypeList != null && collegeTypeList.size() > 0) {
            setCollegeTypes(AppInfo.collegeTypes, false);
        } else {
            shouldLoadCollegeTypes = true;
            loadCollegeTypes();
        }

        List<CollegeTagItem> collegeTagList = AppInfo.collegeTags;
        if (collegeTagList != null && collegeTagList.size() > 0) {
            setCollegeTags(AppInfo.collegeTags, false);
        } else {
            // 类型和标签由同一接口返回，已请求过则不再重复请求
            if (shouldLoadCollegeTypes) {
                return;
            }
            loadCollegeTypes();
        }
    }

    /**
     * 加载省份列表
     */
    private void loadProvinces() {
        // Without a stored sn the user is sent to LoginActivity and this activity finishes; every
        // request method in this class starts with the same check.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        HttpUtils.post()
                .url("https://api.admission.example/api/3.0/biz/province.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Only status 1 with a non-null result counts as success. The result is
                        // serialised back to text and parsed into ProvinceInfo.
                        if (response != null && response.status == 1 &&
                                response.result != null) {
                            ProvinceInfo result = JSON.parseObject(response.result.toString(),
                                    ProvinceInfo.class);
                            if (result != null && result.provinces != null) {
                                setProvinces(result.provinces, true);
                            } else {
                                setProvinces(null, true);
                            }
                        } else {
                            // On failure the menu is left as it was, because setProvinces returns
                            // on null. A server message is shown only for status 0.
                            setProvinces(null, true);
                            if (response != null && response.status == 0) {
                                if (!TextUtils.isEmpty(response.msg)) {
                                    TipUtils.showToast(NewAdmissionPredictActivity.this, response.msg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        // When NetworkErrorHandler.handle returns false, a generic error toast is
                        // shown instead.
                        if (!NetworkErrorHandler.handle(NewAdmissionPredictActivity.this, e)) {
                            TipUtils.showToast(NewAdmissionPredictActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * 加载大类的大学 类型和标签
     */
    private void loadCollegeTypes() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        HttpUtils.post()
                .url("https://api.admission.example/api/3.0/biz/universityFeatureV2.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 &&
                                response.result != null) {

                            CollegeTypeInfo result = JSON.parseObject(response.result.toString(),
                                    CollegeTypeInfo.class);

                            if (result != null && result.universityTypes != null) {
                                // One response supplies both lists, and each set method caches its
                                // own list in AppInfo.
                                setCollegeTypes(result.universityTypes, true);
                                setCollegeTags(result.universityTags, true);
                            } else {
                                setCollegeTypes(null, true);
                                setCollegeTags(null, true);
                            }

                            selectDefaultCollegeType();

                        } else {
                            setCollegeTypes(null, true);
                            setCollegeTags(null, true);
                            if (response != null && response.status == 0) {
                                if (!TextUtils.isEmpty(response.msg)) {
                                    TipUtils.showToast(NewAdmissionPredictActivity.this, response.msg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(NewAdmissionPredictActivity.this, e)) {
                            TipUtils.showToast(NewAdmissionPredictActivity.this,
                                    getString(R.string.other_error));
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending one-second reload from onEvent so it cannot run against a destroyed
        // activity.
        reloadHandler.removeCallbacksAndMessages(null);
        appBarLayout.removeOnOffsetChangedListener(this);
        EventBus2.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter menu and only leaves the screen when none is showing.
        if (dropDownMenu.isShowing()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 预测高等院校
     */
    private void loadPredictSchools() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (levelId != null) {
            params.put("levelId", levelId);
        }
        // p and s carry the page number and page size. For example, the third page is p=2, s=10.
        params.put("p", pageIndex + "");
        params.put("s", pageSize + "");

        // A province is sent only when it is not row 0 and has a positive id. For example, a row
        // at position 3 with id 11 sends provinceIds=11.
        if (selectedProvince != null && selectedProvince.getKey() > 0 && selectedProvince.getValue().id > 0) {
            params.put("provinceIds", selectedProvince.getValue().id + "");
        }

        if (selectedCollegeType != null && selectedCollegeType.getKey() > 0) {
            params.put("universityTypeIds", selectedCollegeType.getValue().id + "");
        }

        if (selectedCollegeTag != null && selectedCollegeTag.getKey() > 0) {
            params.put("universityTagIds", selectedCollegeTag.getValue().id + "");
        }

        String predictUrl = "";
        // Categories 54 and 50 use the major-list endpoint; every other category uses the
        // university-list endpoint.
        if (category == 54 || category == 50) {
            predictUrl = "https://api.admission.example//api/3.0/apply4college/custom/flatMajorUniversities.json";
        } else {
            predictUrl = "https://api.admission.example/api/3.0/apply4college/custom/flatUniversities.json";
        }

        HttpUtils.post()
                .url(predictUrl)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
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
                        if (refreshLayout.A()) {
                            refreshLayout.q(true);
                        }
                        // Runs after both success and failure, so an empty result or a failed
                        // first page still ends with the empty view installed.
                        if (schools.size() == 0) {
                            View emptyView = LayoutInflater.from(NewAdmissionPredictActivity.this).inflate(R.layout.empty_view, null);
                            schoolAdapter.setEmptyView(emptyView);
                        }
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 &&
                                response.result != null) {
                            PredictSchoolInfo result = JSON.parseObject(response.result.toJSONString(),
                                    PredictSchoolInfo.class);

                            // The tip row follows the server flag, but category 54 always shows it
                            // with its own text.
                            if (result.isShowPredictedScore()) {
                                llTip.setVisibility(View.VISIBLE);
                            } else {
                                llTip.setVisibility(View.GONE);
                            }
                            if(category == 54){
                                llTip.setVisibility(View.VISIBLE);
                                tvTip.setText(R.string.fill_sd_tip);
                            }
                            tvScoreRange.setText(result.getRange());
                            // Only the first page sets totalCount, so later pages cannot change
                            // the limit that i checks.
                            if (pageIndex == 0) {
                                totalCount = result.getTotal();
                            }
                            if (result.getList() != null) {
                                schools.addAll(result.getList());
                                // The new rows are inserted at the end. For example, with 10 rows
                                // present and 10 received, schools grows to 20, and the range
                                // starts at 20 - 10 = 10 with length 10.
                                schoolAdapter.notifyItemRangeInserted(schools.size() - result.getList().size(), result.getList().size());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Undoes the increment made in i, so the next attempt asks for the same
                        // page again instead of skipping it.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                        if (!NetworkErrorHandler.handle(NewAdmissionPredictActivity.this, e)) {
                            TipUtils.showToast(NewAdmissionPredictActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Up to half the scroll range the open toolbar is shown and its background grows more
        // opaque; past half, the closed toolbar is shown and fades back out. With a range of 400
        // and an offset of 100, alpha is 100/200*255 = 127; at 300 it is (400-300)/200*255 = 127.
        int curOffset = Math.abs(verticalOffset);
        int scrollRange = appBarLayout.getTotalScrollRange();
        // scrollRange / 2 is integer division, so a range of 401 uses 200 as the midpoint. With a
        // range of 0 the float division gives NaN, which casts to alpha 0.
        if (curOffset <= scrollRange / 2) {
            toolbarOpen.setVisibility(View.VISIBLE);
            toolbarClose.setVisibility(View.GONE);
            bgToolbarOpen.setBackgroundColor(Color.argb((int) (curOffset / (float) (scrollRange / 2) * 255), 0xff, 0xff, 0xff));
        } else {
            toolbarClose.setVisibility(View.VISIBLE);
            toolbarOpen.setVisibility(View.GONE);
            bgToolbarClose.setBackgroundColor(Color.argb((int) ((scrollRange - curOffset) / (float) (scrollRange / 2) * 255), 0xff, 0xff, 0xff));
        }

        // The content background follows the whole range instead of the half. For example, an
        // offset of 300 out of 400 gives 300/400*255 = 191.
        bgContent.setBackgroundColor(Color.argb((int) (curOffset / (float) scrollRange * 255), 0xff, 0xff, 0xff));
    }

    @Override
    public void i(j refreshLayout) {
        // When every reported row is already loaded, it calls b on the passed layout and sends no
        // request. Otherwise it moves to the next page and fetches it, and onError rolls pageIndex
        // back if that fails.
        if (schools.size() == totalCount) {
            refreshLayout.b();
        } else {
            pageIndex++;
            loadPredictSchools();
        }
    }

    @Override
    public void onClick(View v) {
        // The two toolbar variants carry duplicate controls, so each action is handled for both of
        // its view ids.
        switch (v.getId()) {
            case R.id.action_back_txt:
            case R.id.iv_back:
                finish();
                break;

            case R.id.action_right:
            case R.id.action_right_close:
                // 购买信息
                startActivity(new Intent(this, UniversityBoughtListActivity.class));
                break;

            case R.id.tv_search_close:
            case R.id.tv_search_open:
                // 搜索院校
                startActivity(new Intent(this, SearchSchoolActivity.class));
                break;

            case R.id.tv_level_close:
                showLevelMenu(v);
                break;

            case R.id.tv_level_open:
                showLevelMenu(v);
                break;
            default:
                break;
        }
    }


    /**
     * position indexes levelDetails directly, because showLevelMenu builds the items in the same
     * order. A pick copies the level into levelId, updates both labels and restarts paging.
     */
    private com.skydoves.powermenu.c_2<d_2> levelSelectListener = new com.skydoves.powermenu.c_2<d_2>() {
        @Override
        public void a(int position, d_2 item) {
            powerMenu.l();
            if (!item.b) {
                levelId = levelDetails.get(position).getLevel() + "";
                tvLevelClose.setText(levelDetails.get(position).getLevelName());
                tvLevelOpen.setText(levelDetails.get(position).getLevelName());
                reloadSchools();
            }
        }
    };

    private void showLevelMenu(View v) {
        // Nothing is shown until loadLevels has stored a list.
        if (levelDetails == null) {
            return;
        }
        List<d_2> items = new ArrayList<>();

        for (int i = 0; i < levelDetails.size(); i++) {
            d_2 item;
            // levelId is non-null here: whenever levelDetails is non-empty, loadLevels has already
            // assigned it a level from that list. The entry whose level equals levelId is built
            // with true, and every other entry with false.
            if (levelId.equals(levelDetails.get(i).getLevel() + "")) {
                item = new d_2(levelDetails.get(i).getLevelName(), true);
            } else {
                item = new d_2(levelDetails.get(i).getLevelName(), false);
            }
            items.add(item);
        }

        PowerMenu.e builder = new PowerMenu.e(this);
        builder.y(items);
        builder.A(MenuAnimation.SHOWUP_BOTTOM_RIGHT);
        builder.I(Color.parseColor("#59B4FF"));
        builder.J(Color.parseColor("#FFFFFF"));
        builder.B(new ColorDrawable(getResources().getColor(R.color.divider_line_color)));
        builder.E(10f);
        builder.F(10F);
        builder.C(1);
        builder.L(300);
        builder.K(getResources().getColor(R.color.comm_font));
        builder.D(-1);
        builder.H(false);
        builder.G(levelSelectListener);

        // Stored in the field so that levelSelectListener can call it on the menu that was just
        // shown.
        powerMenu = builder.z();

        powerMenu.M(v, 0, 0);
    }

    /**
     * 加载层次列表
     */
    private void loadLevels() {
        // Fetches the level list and, on success, settles on one level and starts the first school
        // request.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", "2");

        HttpUtils.post()
                .url("https://api.admission.example/api/3.0/apply4college/custom/levels.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .connTimeOut(2500L)
                .readTimeOut(15000L)
                .writeTimeOut(15000L)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // When levels arrived, the response has already started
                        // loadPredictSchools, so the loading indicator is left for that request's
                        // onAfter to hide.
                        if (levelDetails == null || levelDetails.isEmpty()) {
                            hideLoading();
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 &&
                                response.result != null) {
                            PredictTabs predictTabs = JSON.parseObject(response.result.toJSONString(),
                                    PredictTabs.class);
                            levelDetails = predictTabs.getDetails();
                            if (levelDetails != null && levelDetails.size() > 0) {
                                // Picks the entry whose level equals the levelId passed in,
                                // defaulting to index 0. For example, levels 1, 2, 3 with levelId
                                // "2" select index 1, and a levelId that matches nothing falls
                                // back to level 1. The loop does not stop early, so the last match
                                // wins.
                                int selected = 0;
                                for (int i = 0; i < levelDetails.size(); i++) {
                                    if ((levelDetails.get(i).getLevel() + "").equals(levelId)) {
                                        selected = i;
                                    }
                                }
                                levelId = levelDetails.get(selected).getLevel() + "";
                                tvLevelClose.setText(levelDetails.get(selected).getLevelName() + "");
                                tvLevelOpen.setText(levelDetails.get(selected).getLevelName() + "");
                                // This is the first school request of the screen; filter changes
                                // before this point can also trigger one through reloadSchools.
                                loadPredictSchools();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(NewAdmissionPredictActivity.this, e)) {
                            TipUtils.showToast(NewAdmissionPredictActivity.this, getString(R.string.other_error));
                        }
                    }
                });

    }
}
