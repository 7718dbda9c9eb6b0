/*
 * Shows a paged list of colleges that can be narrowed by three drop-down filters: province,
 * college type and level tag. The filter lists come from the shared lists cached in AppInfo when
 * present, and are otherwise fetched from the server first. Intent extras can preselect a filter.
 * Each filter pick stores a row-keyed entry, resets paging and posts a form request with the
 * active filters; the reply either replaces the list (page 0) or appends to it. onCreate must
 * build the filter menus before filling any option list, because the fill methods write into the
 * menu adapters and may preselect rows. Tapping a college opens its detail screen.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dropmenu.DropDownMenu;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.CollegeListAdapter;
import com.mivivel.wish.adapter.MenuItemAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeInfo;
import com.mivivel.wish.model.CollegeItem;
import com.mivivel.wish.model.CollegeTagItem;
import com.mivivel.wish.model.CollegeTypeInfo;
import com.mivivel.wish.model.CollegeTypeItem;
import com.mivivel.wish.model.MajorItem;
import com.mivivel.wish.model.MenuEntry;
import com.mivivel.wish.model.ProvinceInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 大学数据查看
 */
public class CollegeActivity extends MaterialBaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Set to true on start and by every filter pick, and cleared after the request finishes, so
     * only the first load and filter-driven reloads show the loading indicator. Pull-to-refresh
     * and load-more requests do not show it.
     */
    private volatile boolean needRefresh = true;
    private DropDownMenu dropDownMenu;
    /**
     * Tab labels from R.array.filter_tab, indexed 0 province, 1 type, 2 level. The fill methods
     * overwrite entries here with names passed in the intent.
     */
    private String[] filterTabs;
    /**
     * Menu views in the same 0/1/2 order as filterTabs, which is also the tab order the tab-click
     * listener tests.
     */
    private List<View> filterViews = new ArrayList<>();
    /**
     * A display copy of the provinces with a "不限" row at index 0. The AppInfo.provinces cache
     * keeps the server list without that row.
     */
    private List<ProvinceItem> provinceList;
    private MenuItemAdapter<ProvinceItem> provinceAdapter;
    private MenuItemAdapter<CollegeTypeItem> collegeTypeAdapter;
    private MenuItemAdapter<CollegeTagItem> tagAdapter;

    /**
     * Each selection is keyed by the menu row it came from. requestColleges sends a filter only
     * when the key is above 0, so row 0 ("不限") means no filter.
     */
    private Map.Entry<Integer, ProvinceItem> selectedProvince;
    private Map.Entry<Integer, CollegeTypeItem> selectedCollegeType;
    private Map.Entry<Integer, CollegeTagItem> selectedTag;
    /**
     * Never assigned here, so majorIds is only sent if some other code sets this field.
     */
    private MajorItem major;

    private XListView collegeList;
    private LinearLayout noDataView;
    private CollegeListAdapter collegeAdapter;
    /**
     * Next page to request. It advances only when a response returns at least one college, so an
     * empty or failed page leaves it unchanged for the next load-more.
     */
    private volatile int page;
    //地区
    private String provinceName;
    //层次
    private String levelName;
    /**
     * A row index taken from the intent extra (default 0). It is used to preselect a tag row.
     * fillCollegeTypes may overwrite it with a type row index before fillTags reads it, because types are
     * always filled before tags.
     */
    private int position;
    //类别
    private String typeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_college);
        setToolbarTitle("大学数据筛选");

        noDataView = (LinearLayout) findViewById(R.id.no_data);
        collegeList = (XListView) findViewById(R.id.college_list);
        findViewById(R.id.iv_title_search).setOnClickListener(this);

        collegeAdapter = new CollegeListAdapter(this);
        // Extras that preselect filters; any of them may be absent, in which case they are null.
        provinceName = getIntent().getStringExtra("province");
        levelName = getIntent().getStringExtra("level");
        typeName = getIntent().getStringExtra("type");
        position = getIntent().getIntExtra("position", 0);

        collegeList.setAdapter(collegeAdapter);
        collegeList.setXListViewListener(this);
        collegeList.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only once a response reports that more pages
        // follow.
        collegeList.setPullLoadEnable(false);
        collegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions include XListView's header rows, so the header count is
                // subtracted to get the adapter index; for example, with one header, a click at
                // position 1 reads item 0.
                int headerCount = collegeList.getHeaderViewsCount();
                if (position - headerCount < 0) {
                    return;
                }
                CollegeItem item = (CollegeItem) collegeAdapter.getItem(position - headerCount);
                if (item != null) {
                    LogConfig.parseCode("============collegeId=" + item.id);
                    // A college with no id cannot be looked up, so a toast is shown instead of
                    // opening the detail screen.
                    if (TextUtils.isEmpty(item.id)) {
                        TipUtils.showToast(CollegeActivity.this, getString(R.string.college_id_null));
                    } else {
                        Intent intent = new Intent(CollegeActivity.this, CollegeDetailActivity.class);
                        intent.putExtra("collegeId", item.id);
                        startActivity(intent);
                        AVAnalytics.onEvent(CollegeActivity.this, "3CollegeList");
                    }
                }
            }
        });

        //下拉菜单
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        // Must exist before loadFilterOptions runs, because fillProvinces clears and refills this
        // list.
        provinceList = new ArrayList<>();
        initFilterMenu();
        // Runs before loadFilterOptions, so it only acts when the type list is already cached from
        // an earlier screen.
        selectDefaultType();
        loadFilterOptions();

        // When a type or level name is passed in but no types are cached yet, the first page is
        // not requested here. loadCollegeTypes requests it once the types and tags have arrived
        // and the preselection is applied, so the first request already carries that filter.
        if ((TextUtils.isEmpty(typeName) && TextUtils.isEmpty(levelName)) || (AppInfo.collegeTypes != null && AppInfo.collegeTypes.size() > 0)) {
            // Paging restarts at 0 so that the first response replaces the list instead of
            // appending to it.
            page = 0;
            loadColleges(0, 20);
        }
    }

    /**
     * Handles clicks from the search icon registered in onCreate; the back case only runs if
     * something also registers this listener on action_back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.iv_title_search:
                startActivity(new Intent(this, CollegeSearchActivity.class));
                AVAnalytics.onEvent(this, "3CollegeSearchBtn");
                break;
        }
    }

    /**
     * Pull-to-refresh and every filter pick come through here and always reload page 0 with 20
     * items.
     */
    @Override
    public void onRefresh() {
        page = 0;
        loadColleges(0, 20);
    }

    /**
     * Requests the stored next page, which the last successful non-empty response set to p + 1.
     */
    @Override
    public void onLoadMore() {
        loadColleges(page, 20);
    }

    /**
     * 加载搜索的项（省份、类别、层次）
     */
    public void loadFilterOptions() {
        //地区
        if (AppInfo.provinces != null && AppInfo.provinces.size() > 0) {
            // The cached list is passed with updateCache false, so AppInfo.provinces is not
            // written again.
            fillProvinces(AppInfo.provinces, false);
        } else {
            loadProvinces();
        }
        //从API加载数据
        boolean loadType = false;
        // loadCollegeTypes fetches both types and tags in one request, so loadType tracks whether
        // it has already been started for types.
        if (AppInfo.collegeTypes != null && AppInfo.collegeTypes.size() > 0) {
            fillCollegeTypes(AppInfo.collegeTypes, false);
        } else {
            loadType = true;
            loadCollegeTypes();
        }
        // When tags are missing but types are cached, the same combined request is started once to
        // get the tags.
        if (AppInfo.collegeTags != null && AppInfo.collegeTags.size() > 0) {
            fillTags(AppInfo.collegeTags, false);
        } else if (!loadType) {
            loadCollegeTypes();
        }
    }

    /**
     * Back falls through to the default behaviour only when dropDownMenu.b() returns false;
     * otherwise dropDownMenu.a() is called and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (dropDownMenu.b()) {
            dropDownMenu.a();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 加载院校数据
     *
     * @param p 页数
     * @param s 每页个数
     */
    private void loadColleges(int p, int s) {
        requestColleges(p, s, selectedProvince, major, selectedCollegeType, selectedTag);
    }

    /**
     * 向服务器请求院校数据
     *
     * @param p    页数
     * @param s    每页个数
     * @param prov 省份
     * @param maj  专业
     * @param uni  类别
     * @param gra  层次
     */
    private void requestColleges(final int p, int s,
                                 Map.Entry<Integer, ProvinceItem> prov,
                                 MajorItem maj,
                                 Map.Entry<Integer, CollegeTypeItem> uni,
                                 Map.Entry<Integer, CollegeTagItem> gra) {
        // All four requests in this class follow the same pattern: a form POST with the stored sn
        // and the custom-agent app info as headers, answered through JsonCallback with a
        // ResultInfo.
        String url = "https://api.service.example/api/2.0/university/university.json";
        String sn = WishPreferences.getSn();
        // Without a stored sn the request is not sent; the login screen opens and this screen
        // finishes.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // p and s are sent as decimal strings; for example, the second page becomes p=1 and s=20.
        Map<String, String> params = new HashMap<>();
        params.put("p", p + "");
        params.put("s", s + "");
        // The server id of the chosen item is sent, not the row key; for example, a province at
        // row 3 with id 12 adds provinceIds=12.
        if (prov != null && prov.getKey() > 0) {
            params.put("provinceIds", prov.getValue().id + "");
        }
        if (maj != null && !TextUtils.isEmpty(maj.id)) {
            params.put("majorIds", maj.id);
        }
        if (uni != null && uni.getKey() > 0) {
            params.put("universityTypeIds", uni.getValue().id + "");
        }
        if (gra != null && gra.getKey() > 0) {
            params.put("tagIds", gra.getValue().id + "");
        }
        HttpUtils.post().url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params).build().execute(new JsonCallback() {
            // onBefore and onAfter bracket every request, whether it succeeds or fails.
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (needRefresh) {
                    showLoading();
                }
            }

            // Clearing needRefresh here means a later pull-to-refresh or load-more will not show
            // the loading indicator again until a filter is picked.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                if (needRefresh) {
                    hideLoading();
                    needRefresh = false;
                }
                collegeList.stopRefresh();
                collegeList.stopLoadMore();
                // The empty view follows the adapter count after every request, so a failed
                // load-more keeps the rows already loaded visible.
                if (collegeAdapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
            }

            // NetworkErrorHandler gets the first chance to handle the error; the generic toast is
            // shown only when it returns false.
            @Override
            public void onError(Call call, Exception e, int id) {
                if (!NetworkErrorHandler.handleError(CollegeActivity.this, e)) {
                    TipUtils.showToast(CollegeActivity.this, getString(R.string.other_error));
                }
            }

            // status 1 with a non-null result is the only success path; the result is converted to
            // text and parsed again into CollegeInfo.
            @Override
            public void onResponse(ResultInfo response, int id) {
                if (response != null && response.status == 1 && response.result != null) {
                    CollegeInfo collegeInfo = JSONObject.parseObject(response.result.toString(), CollegeInfo.class);
                    if (collegeInfo != null && collegeInfo.university != null && collegeInfo.university.size() > 0) {
                        // Uses the p captured by this request, not the current field, so the next
                        // load-more asks for the page after the one that was just received.
                        page = p + 1;
                        // Page 0 replaces the whole list and scrolls to the top; later pages are
                        // appended.
                        if (p == 0) {
                            collegeAdapter.setColleges(collegeInfo.university);
                            collegeAdapter.notifyDataSetChanged();
                            //重新刷新，显示列顶
                            collegeList.setSelection(0);
                        } else {
                            collegeAdapter.addColleges(collegeInfo.university);
                            collegeAdapter.notifyDataSetChanged();
                        }
                        // Load-more stays on only when the server reports more pages and this page
                        // was full. For example, 20 items with hasNext true keeps it on, while 13
                        // items turns it off.
                        if (collegeInfo.hasNext && collegeInfo.university.size() >= 20) {
                            collegeList.setPullLoadEnable(true);
                        } else {
                            collegeList.setPullLoadEnable(false);
                        }
                    } else {
                        // has no data...
                        if (p == 0) {
                            // An empty first page clears any old rows, so the empty view shows. An
                            // empty later page keeps the rows already loaded.
                            collegeAdapter.setColleges(null);
                            collegeAdapter.notifyDataSetChanged();
                        }
                        collegeList.setPullLoadEnable(false);
                    }

                } else {
                    // On a failed or non-success reply, load-more is turned off, and page 0 also
                    // clears the list.
                    collegeList.setPullLoadEnable(false);
                    if (p == 0) {
                        collegeAdapter.setColleges(null);
                        collegeAdapter.notifyDataSetChanged();
                    }
                    // Only status 0 carries a message or the login code; any other status or a
                    // null reply just leaves the list as handled above.
                    if (response != null && response.status == 0) {
                        if (!TextUtils.isEmpty(response.msg)) {
                            TipUtils.showToast(CollegeActivity.this, response.msg);
                        }
                        if (response.code == 10001) {
                            // 未登录
                            Intent intent = new Intent(CollegeActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化筛选项的弹出窗口
     */
    private void initFilterMenu() {
        // 初始化视图
        filterTabs = getResources().getStringArray(R.array.filter_tab);
        // Each menu owns its own adapter, created here; the fill methods later populate those
        // adapters.
        View province = createProvinceMenu(this);
        View type = createTypeMenu(this);
        View tag = createTagMenu(this);

        // The order of adding here must match the tab indices used by filterTabs and the tab-click
        // listener.
        filterViews.add(province);
        filterViews.add(type);
        filterViews.add(tag);

        // Only one tab label is replaced, checked in the order province, then level, then type.
        // For example, an intent that carries both level and type relabels only tab 2.
        if (!TextUtils.isEmpty(provinceName)) {
            filterTabs[0] = provinceName;
            dropDownMenu.a(Arrays.asList(filterTabs), filterViews);
        } else if (!TextUtils.isEmpty(levelName)) {
            filterTabs[2] = levelName;
            dropDownMenu.a(Arrays.asList(filterTabs), filterViews);
        } else if (!TextUtils.isEmpty(typeName)) {
            filterTabs[1] = typeName;
            dropDownMenu.a(Arrays.asList(filterTabs), filterViews);
        } else {
            dropDownMenu.a(Arrays.asList(filterTabs), filterViews);
        }

        // add item click event
        dropDownMenu.setOnTabItemClickListener(new DropDownMenu.b() {
            // Each time a tab is opened, its adapter is rebound to the current list and the stored
            // row key is reselected. This picks up lists that arrived after the menu was built.
            @Override
            public void a(int tabPosition) {
                if (tabPosition == 1) {
                    // 类别
                    if (selectedCollegeType != null) {
                        collegeTypeAdapter.setItemsAndSelect(AppInfo.collegeTypes, selectedCollegeType.getKey());
                    } else {
                        collegeTypeAdapter.setItems(AppInfo.collegeTypes);
                    }
                    collegeTypeAdapter.notifyDataSetChanged();
                } else if (tabPosition == 2) {
                    // 层次
                    if (selectedTag != null) {
                        tagAdapter.setItemsAndSelect(AppInfo.collegeTags, selectedTag.getKey());
                    } else {
                        tagAdapter.setItems(AppInfo.collegeTags);
                    }
                    tagAdapter.notifyDataSetChanged();
                } else {
                    // 省份
                    if (selectedProvince != null) {
                        provinceAdapter.setItemsAndSelect(provinceList, selectedProvince.getKey());
                    } else {
                        provinceAdapter.setItems(provinceList);
                    }
                    provinceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 创建省份下拉菜单
     *
     * @param context 上下文
     * @return 下拉菜单视图
     */
    private View createProvinceMenu(Context context) {
        // The inflated menu is not attached to a parent here; it is handed to the drop-down menu
        // through filterViews.
        View view = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView listView = (ListView) view.findViewById(R.id.menu_list);
        provinceAdapter = new MenuItemAdapter<>(context);
        listView.setAdapter(provinceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The selection work is posted to the list's message queue, so it runs after the
                // click dispatch has returned.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the reload so that this filter change shows the loading
                        // indicator.
                        needRefresh = true;
                        ProvinceItem item = provinceAdapter.getItem(position);
                        if (item != null) {
                            if (!TextUtils.isEmpty(item.name)) {
                                // Row 0 resets the tab to its plain label. An item without a name
                                // falls back to filterTabs[0], which may hold the province name
                                // passed in the intent.
                                dropDownMenu.setTabText(position == 0 ? "地区" : item.name);
                            } else {
                                dropDownMenu.setTabText(filterTabs[0]);
                            }
                            // The row index is the key, so requestColleges treats row 0 ("不限") as
                            // no province filter.
                            selectedProvince = new MenuEntry<>(position, item);
                            provinceAdapter.setSelectedPosition(position);
                            dropDownMenu.a();
                            onRefresh();
                        }
                    }
                });
            }
        });
        return view;
    }

    /**
     * 加载并显示省份数据
     */
    private void loadProvinces() {
        // Reached only when no provinces are cached; a successful reply fills the menu and updates
        // the cache.
        String url = "https://api.service.example/api/2.0/biz/province.json";
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        HttpUtils.post().url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .build().execute(new JsonCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (!NetworkErrorHandler.handleError(CollegeActivity.this, e)) {
                    TipUtils.showToast(CollegeActivity.this, getString(R.string.other_error));
                }
            }

            @Override
            public void onResponse(ResultInfo response, int id) {
                // Any failure still calls fillProvinces with null, and that call leaves the menu
                // as it was.
                if (response != null && response.status == 1 && response.result != null) {
                    final ProvinceInfo provinceInfo = JSONObject.parseObject(response.result.toString(), ProvinceInfo.class);
                    if (provinceInfo != null && provinceInfo.provinces != null) {
                        fillProvinces(provinceInfo.provinces, true);
                    } else {
                        fillProvinces(null, true);
                    }
                } else {
                    fillProvinces(null, true);
                    if (response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)) {
                        TipUtils.showToast(CollegeActivity.this, response.msg);
                    }
                }
            }
        });
    }

    /**
     * 加载省份列表
     *
     * @param provinces 省份列表
     */
    private void fillProvinces(List<ProvinceItem> provinces, boolean updateCache) {
        // A null or empty list changes nothing, so the cache and menu keep their earlier contents.
        if (provinces != null && provinces.size() > 0) {
            if (updateCache) {
                AppInfo.provinces = provinces;
            }
            provinceList.clear();
            // Prepended before the server rows, so a server item at index k sits at menu row k +
            // 1.
            provinceList.add(0, new ProvinceItem(-1, "不限"));
            for (ProvinceItem item : provinces) {
                ProvinceItem pro = new ProvinceItem(item.id, item.name);
                provinceList.add(pro);
            }
            if (selectedProvince != null) {
                provinceAdapter.setItemsAndSelect(provinceList, selectedProvince.getKey());
            } else {
                provinceAdapter.setItems(provinceList);
            }
            // Row 0 is highlighted after binding, which replaces the row chosen by
            // setItemsAndSelect.
            provinceAdapter.setSelectedPosition(0);
            // A province name passed in the intent is inserted at row 1 with id 99 and
            // highlighted. Because its key is set only by a later click, it is not sent as a
            // filter until the user picks it.
            if (!TextUtils.isEmpty(provinceName)) {
                provinceList.add(1, new ProvinceItem(99, provinceName));
                provinceAdapter.setSelectedPosition(1);
                dropDownMenu.a(0, true);
            }
        }
    }

    /**
     * 创建类别下拉菜单
     *
     * @param context 上下文
     * @return 下拉菜单视图
     */
    private View createTypeMenu(Context context) {
        // Built like the province menu, except that the click is handled at once instead of being
        // posted.
        View view = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView listView = (ListView) view.findViewById(R.id.menu_list);
        collegeTypeAdapter = new MenuItemAdapter<>(context);
        listView.setAdapter(collegeTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The row index is stored as the key, so picking row 0 removes the type filter
                // from the next request.
                needRefresh = true;
                collegeTypeAdapter.setSelectedPosition(position);
                CollegeTypeItem item = collegeTypeAdapter.getItem(position);
                // onRefresh runs before the tab text changes, so the request already carries this
                // selection.
                selectedCollegeType = new MenuEntry<>(position, item);
                onRefresh();
                dropDownMenu.setTabText(position == 0 ? "类别" : item.name);
                dropDownMenu.a();
            }
        });
        return view;
    }

    /**
     * 加载大学类型列表
     */
    private void loadCollegeTypes() {
        // A single reply carries both the type list and the tag list. On success it also triggers
        // the first college load, which onCreate deferred when a type or level name was passed in.
        String url = "https://api.service.example/api/2.0/biz/universityFeature.json";
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        HttpUtils.post().url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .build().execute(new JsonCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                if (!NetworkErrorHandler.handleError(CollegeActivity.this, e)) {
                    TipUtils.showToast(CollegeActivity.this, getString(R.string.other_error));
                }
            }

            @Override
            public void onResponse(ResultInfo response, int id) {
                if (response != null && response.status == 1 && response.result != null) {
                    // When the type list is missing, tags are also filled with null, even if the
                    // reply held tags.
                    final CollegeTypeInfo collegeTypeInfo = JSONObject.parseObject(response.result.toString(), CollegeTypeInfo.class);
                    if (collegeTypeInfo != null && collegeTypeInfo.universityTypes != null) {
                        fillCollegeTypes(collegeTypeInfo.universityTypes, true);
                        fillTags(collegeTypeInfo.universityTags, true);
                    } else {
                        fillCollegeTypes(null, true);
                        fillTags(null, true);
                    }
                    // After the lists are cached, the default type check runs again, and then page
                    // 0 is requested with whatever selection now exists.
                    selectDefaultType();
                    page = 0;
                    loadColleges(0, 20);
                } else {
                    // On failure both menus keep their earlier contents and no college load starts
                    // from here.
                    fillCollegeTypes(null, true);
                    fillTags(null, true);
                    if (response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)) {
                        TipUtils.showToast(CollegeActivity.this, response.msg);
                    }
                }
            }
        });
    }

    /**
     * 加载大学类型列表
     */
    private void fillCollegeTypes(List<CollegeTypeItem> typeItems, boolean updateCache) {
        // A null or empty list leaves the cache, the menu and the selection unchanged.
        if (typeItems != null && typeItems.size() > 0) {
            if (updateCache) {
                AppInfo.collegeTypes = typeItems;
                // The "不限" row is inserted only when the cache is written, so a cached list
                // already has it and is not given a second one.
                AppInfo.collegeTypes.add(0, new CollegeTypeItem(-1, "不限"));
            }
            // Binds the list and reselects the stored row, and then row 0 is highlighted, which
            // replaces that choice unless a passed type name picks another row below.
            if (selectedCollegeType != null) {
                collegeTypeAdapter.setItemsAndSelect(AppInfo.collegeTypes, selectedCollegeType.getKey());
            } else {
                collegeTypeAdapter.setItems(AppInfo.collegeTypes);
            }
            collegeTypeAdapter.setSelectedPosition(0);

            // position becomes the row index of the last type whose name equals typeName. That row
            // is selected and becomes selectedCollegeType keyed by its row. With no match, the
            // intent's position is used.
            if (!TextUtils.isEmpty(typeName)) {
                for (int i = 0; i < AppInfo.collegeTypes.size(); i++) {
                    if (typeName.equals(AppInfo.collegeTypes.get(i).name)) {
                        position = i;
                    }
                }
                collegeTypeAdapter.setSelectedPosition(position);
                dropDownMenu.a(1, true);

                // 获取传过来的游标位置
                CollegeTypeItem item = collegeTypeAdapter.getItem(position);
                selectedCollegeType = new MenuEntry<>(position, item);
            }
        }
    }

    /**
     * 创建层次下拉菜单
     *
     * @param context 上下文
     * @return 下拉菜单视图
     */
    private View createTagMenu(Context context) {
        // Built like the type menu; its clicks drive the level (tag) filter.
        View view = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView listView = (ListView) view.findViewById(R.id.menu_list);
        tagAdapter = new MenuItemAdapter<>(context);
        listView.setAdapter(tagAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Same flow as a type pick: highlight the row, store it keyed by row, reload page
                // 0, then set the tab label.
                needRefresh = true;
                tagAdapter.setSelectedPosition(position);
                CollegeTagItem item = tagAdapter.getItem(position);
                selectedTag = new MenuEntry<>(position, item);
                onRefresh();
                dropDownMenu.setTabText(position == 0 ? "层次" : item.name);
                dropDownMenu.a();
            }
        });
        return view;
    }

    /**
     * 加载层次列表
     *
     * @param tags 层次列表
     */
    private void fillTags(List<CollegeTagItem> tags, boolean updateCache) {
        // A null or empty list leaves the tag cache and menu unchanged.
        if (tags != null && tags.size() > 0) {
            if (updateCache) {
                AppInfo.collegeTags = tags;
                // As with types, "不限" is inserted only when the cache is written, so it is at row
                // 0 exactly once.
                AppInfo.collegeTags.add(0, new CollegeTagItem(-1, "不限"));
            }

            // Binds and reselects the stored row, and then row 0 is highlighted unless a passed
            // level name preselects the position row below.
            if (selectedTag != null) {
                tagAdapter.setItemsAndSelect(AppInfo.collegeTags, selectedTag.getKey());
            } else {
                tagAdapter.setItems(AppInfo.collegeTags);
            }
            // With no level name, row 0 stays highlighted and selectedTag is left as it was.
            tagAdapter.setSelectedPosition(0);

            if (!TextUtils.isEmpty(levelName)) {
                // 添加传过来的游标位置
                tagAdapter.setSelectedPosition(position);
                dropDownMenu.a(2, true);

                // 获取游标位置
                CollegeTagItem item = tagAdapter.getItem(position);
                selectedTag = new MenuEntry<>(position, item);
            }
        }
    }

    /**
     * 未传入类别时，选中名称与类别名相同的类别
     */
    private void selectDefaultType() {
        // Acts only when the type list is cached and no type name was passed in.
        if (AppInfo.collegeTypes != null && AppInfo.collegeTypes.size() > 0) {
            if (TextUtils.isEmpty(typeName)) {
                // Keeps the last type whose name equals typeName under TextUtils.equals, so a
                // later match replaces an earlier one.
                CollegeTypeItem standType = null;
                for (CollegeTypeItem type : AppInfo.collegeTypes) {
                    if (TextUtils.equals(type.name, typeName)) {
                        standType = type;
                    }
                }
                // Unlike the menu picks, this entry is keyed by the type id rather than its row,
                // and only positive ids are used, so the "不限" row (id -1) is never chosen here.
                if (standType != null && standType.id > 0) {
                    selectedCollegeType = new MenuEntry<>((int) standType.id, standType);
                }
            }
        }
    }

}
