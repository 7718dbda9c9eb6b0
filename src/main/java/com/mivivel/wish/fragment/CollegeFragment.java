/*
 * Shows a paged list of colleges under a drop-down bar with four filter menus: province, major,
 * college type and tag. Tapping a college opens its detail screen. onActivityCreated wires up the
 * list and the menus, fills the menus from AppInfo, a stored file or server requests, and loads
 * page 0. A menu choice saves its selection in a selected* field, sets tabChanged and calls
 * onRefresh. loadColleges then posts the page number and all four selections as form parameters.
 * The college response either replaces the adapter rows (page 0) or appends to them, advances page
 * and decides whether load-more stays on.
 */
package com.mivivel.wish.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.baiiu.filter.a.c;
import com.baiiu.filter.a.d;
import com.baiiu.filter.typeview.DoubleListView;
import com.baiiu.filter.view.FilterCheckedTextView;
import com.dropmenu.DropDownMenu;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.CollegeDetailActivity;
import com.mivivel.wish.activity.CollegeSearchActivity;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.ReferActivity;
import com.mivivel.wish.adapter.MenuItemAdapter;
import com.mivivel.wish.adapter.CollegeListAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeInfo;
import com.mivivel.wish.model.CollegeItem;
import com.mivivel.wish.model.CollegeTagItem;
import com.mivivel.wish.model.CollegeTypeInfo;
import com.mivivel.wish.model.CollegeTypeItem;
import com.mivivel.wish.model.MajorInfo;
import com.mivivel.wish.model.MajorItem;
import com.mivivel.wish.model.MenuEntry;
import com.mivivel.wish.model.ProvinceInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.ObjectStorage;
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
 * 院校列表页
 */

public class CollegeFragment extends Fragment implements View.OnClickListener, XListView.XListViewListener {


    /**
     * Loaded from R.array.filter_tab in initMenus. Entries 0 to 3 are the default tab texts for
     * province, major, type and tag, so the array needs at least four entries.
     */
    private String[] tabTitles;
    /**
     * Holds the menu views in tab order. It is handed to the drop-down together with tabTitles, so
     * the two lists must match position for position.
     */
    private List<View> menuViews = new ArrayList<>();

    private LinearLayout noDataView;
    private XListView collegeList;
    private CollegeListAdapter collegeAdapter;
    /**
     * The next page to request. onRefresh sets it to 0, a response with items sets it to pageNum +
     * 1, and onLoadMore reads it. Example: after page 0 returns rows, page is 1, so the next
     * pull-up sends p=1.
     */
    private volatile int page;

    /**
     * Starts true so the first load shows the host's loading indicator. Menu clicks set it true
     * again. onBefore shows loading while it is set, and onAfter hides loading and clears it, so
     * plain pull-to-refresh and load-more requests run without the indicator.
     */
    private volatile boolean tabChanged = true;

    private MenuItemAdapter<ProvinceItem> provinceAdapter;

    /**
     * Builds the province menu from the shared filter_menu layout. Its click handler is the only
     * code that assigns selectedProvince.
     */
    private View createProvinceMenu(Context context) {
        View view = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView menuList = (ListView) view.findViewById(R.id.menu_list);
        provinceAdapter = new MenuItemAdapter<>(context);
        menuList.setAdapter(provinceAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The selection work is posted to the list's message queue, so it runs after the
                // current click dispatch returns rather than inside it.
                menuList.post(new Runnable() {
                    @Override
                    public void run() {
                        tabChanged = true;

                        ProvinceItem item = provinceAdapter.getItem(position);
                        if (item != null) {
                            if (!TextUtils.isEmpty(item.name)) {
                                // Position 0 is the "不限" row that setProvinces inserts, so
                                // choosing it restores the default tab title instead of showing
                                // that label.
                                dropDownMenu.setTabText(position == 0 ? tabTitles[0] : item.name);
                            } else {
                                dropDownMenu.setTabText(tabTitles[0]);
                            }

                            // The entry key is the list position, not the province id.
                            // requestColleges treats key 0 as no filter, and setItemsAndSelect
                            // uses the key to re-highlight the row.
                            selectedProvince = new MenuEntry<>(position, item);
                            provinceAdapter.setSelectedPosition(position);

                            dropDownMenu.a();

                            // A new province restarts the list from page 0, with the other stored
                            // filters still applied.
                            onRefresh();
                        }
                    }
                });

            }
        });
        return view;
    }

    /**
     * Passes all four stored selections every time. A selection that is still null adds no
     * parameter, so untouched menus do not narrow the list.
     */
    private void loadColleges(int pageNum, int pageSize) {
        requestColleges(pageNum, pageSize, selectedProvince, selectedMajor, selectedCollegeType, selectedCollegeTag);
    }

    //选择filter后的院校列表的请求
    private void requestColleges(final int pageNum, int pageSize, Map.Entry<Integer, ProvinceItem> province, MajorItem major, Map.Entry<Integer, CollegeTypeItem> collegeType, Map.Entry<Integer, CollegeTagItem> tag) {

        // With no stored sn, no request is sent. The user goes to LoginActivity, the host activity
        // finishes, and no callback runs, so the list and indicators are left as they were.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            Map<String, String> params = new HashMap<>();
            // p and s are the page index and page size, sent as strings. Every caller in this
            // class passes 20 as the size.
            params.put("p", "" + pageNum);
            params.put("s", "" + pageSize);
            if (province != null) {
                // Key 0 is the "不限" row, so only positions above 0 add a filter. The value sent is
                // the item's id: a province picked at position 5 sends that item's id, not 5.
                if (province.getKey() > 0) {
                    params.put("provinceIds", "" + province.getValue().id);
                }
            }
            if (major != null) {
                // An empty or null id adds no majorIds. The "不限" group and its child built in
                // setMajors have null ids, so picking them clears the major filter.
                if (!TextUtils.isEmpty(major.id)) {
                    params.put("majorIds", major.id);
                }
            }
            if (collegeType != null) {
                if (collegeType.getKey() > 0) {
                    params.put("universityTypeIds", "" + collegeType.getValue().id);
                }
            }
            if (tag != null) {
                if (tag.getKey() > 0) {
                    params.put("tagIds", "" + tag.getValue().id);
                }
            }

            // A form POST that carries sn and the AppInfo JSON as headers. JsonCallback delivers
            // the parsed body to onResponse as an Object, which is cast to ResultInfo.
            PostFormBuilder postFormBuilder = HttpUtils.post()
                    .url("https://api.collegeapp.example/api/2.0/university/university.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson());
            postFormBuilder.params(params).build().execute(new JsonCallback() {

                // Not an override; only onResponse calls it. status 1 with a non-null result is
                // the only path that can fill the list. Every other path disables load-more and
                // clears the rows when pageNum is 0.
                public void handleResponse(ResultInfo response, int id) {
                    if (response != null) {
                        if (response.status == 1) {
                            if (response.result != null) {
                                // The result is turned back into a string and parsed into
                                // CollegeInfo with fastjson's JSONObject.parseObject.
                                CollegeInfo info = JSONObject.parseObject(response.result.toString(), CollegeInfo.class);
                                if (info != null && info.university != null && info.university.size() > 0) {
                                    // page only advances when rows arrived. A load-more that comes
                                    // back empty or fails leaves page unchanged, so the next pull
                                    // asks for the same page again.
                                    page = pageNum + 1;
                                    // Page 0 replaces the adapter contents and scrolls back to the
                                    // top, because a new filter makes the old rows and scroll
                                    // position meaningless. Later pages are appended.
                                    if (pageNum == 0) {
                                        collegeAdapter.setColleges(info.university);
                                        collegeAdapter.notifyDataSetChanged();
                                        collegeList.setSelection(0);
                                    } else {
                                        collegeAdapter.addColleges(info.university);
                                        collegeAdapter.notifyDataSetChanged();
                                    }
                                    // Load-more stays on only if the server reports more rows and
                                    // a full page of 20 arrived. Example: hasNext true with 12
                                    // items still turns it off.
                                    if (info.hasNext && info.university.size() >= 20) {
                                        collegeList.setPullLoadEnable(true);
                                    } else {
                                        collegeList.setPullLoadEnable(false);
                                    }
                                } else {
                                    // An empty first page clears the rows, so onAfter shows the
                                    // no-data view. An empty later page keeps the loaded rows and
                                    // only stops further paging.
                                    if (pageNum == 0) {
                                        collegeAdapter.setColleges(null);
                                        collegeAdapter.notifyDataSetChanged();
                                    }
                                    collegeList.setPullLoadEnable(false);
                                }
                            } else {
                                collegeList.setPullLoadEnable(false);

                                if (pageNum == 0) {
                                    collegeAdapter.setColleges(null);
                                    collegeAdapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            // Any status other than 1 stops paging. On page 0 it also empties the
                            // list, so stale rows from a previous filter are not left showing.
                            collegeList.setPullLoadEnable(false);
                            if (pageNum == 0) {
                                collegeAdapter.setColleges(null);
                                collegeAdapter.notifyDataSetChanged();
                            }
                            // Only status 0 has its msg shown. If its code is also 10001, the user
                            // is sent to LoginActivity and the host activity finishes. The
                            // getActivity check skips all of this once the fragment is detached.
                            if (response.status == 0 && getActivity() != null) {
                                if (!TextUtils.isEmpty(response.msg)) {
                                    TipUtils.showToast(getActivity(), response.msg);
                                }
                                if (response.code == 10001) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        }
                    } else {
                        // A null response is treated like an empty result: paging stops, and page
                        // 0 is cleared.
                        collegeList.setPullLoadEnable(false);
                        if (pageNum == 0) {
                            collegeAdapter.setColleges(null);
                            collegeAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    // Only a request begun while tabChanged was set hides the indicator. Clearing
                    // the flag here lets later refresh and load-more requests run without it.
                    if (tabChanged) {
                        if (getActivity() != null) {
                            ((ReferActivity) getActivity()).hideLoading();
                        }
                        tabChanged = false;
                    }
                    // Both pull indicators are stopped whichever action started the request, since
                    // one callback serves refresh and load-more alike.
                    collegeList.stopRefresh();
                    collegeList.stopLoadMore();

                    // The no-data view follows the adapter count, not the response. A failed
                    // load-more keeps the earlier rows and hides the view; an emptied page 0 shows
                    // it.
                    if (collegeAdapter.getCount() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    // Casts the host to ReferActivity, so this fragment expects that activity type
                    // whenever a filter-driven or first load starts.
                    if (tabChanged) {
                        ((ReferActivity) getActivity()).showLoading();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // NetworkErrorHandler.handle gets the exception first. The generic other_error
                    // toast appears only when it returns false, and nothing is shown while the
                    // fragment is detached.
                    if (getActivity() != null && !NetworkErrorHandler.handle(getActivity(), e)) {
                        TipUtils.showToast(getActivity(), getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    // Routes the untyped response into handleResponse, which holds all the list
                    // and paging logic.
                    handleResponse((ResultInfo) response, id);
                }
            });
        }
    }

    /**
     * The current filter choices, null until the user picks from a menu. Entry keys are list
     * positions, used both for the "0 means no filter" test and to restore the highlighted row
     * when a tab reopens.
     */
    private MajorItem selectedMajor;
    private Map.Entry<Integer, CollegeTypeItem> selectedCollegeType;
    private Map.Entry<Integer, CollegeTagItem> selectedCollegeTag;
    private Map.Entry<Integer, ProvinceItem> selectedProvince;


    //省份的数据
    private List<ProvinceItem> provinces;

    //设置省份数据
    private void setProvinces(List<ProvinceItem> provinceList, boolean saved) {
        // A null or empty list changes nothing. The failure paths in loadProvinces pass null, so a
        // failed request leaves the existing menu untouched.
        if (provinceList != null && provinceList.size() > 0) {
            if (saved) {
                // Only lists that come from the server are cached in AppInfo.provinces.
                // loadFilterData then finds the cache and passes saved=false instead of requesting
                // again.
                AppInfo.provinces = provinceList;
            }
            // The menu list is rebuilt from fresh ProvinceItem copies behind a "不限" row at index
            // 0, so the cached list itself never gains that row. Example: 31 server provinces give
            // a 32-row menu, with server item i at position i + 1.
            provinces.clear();
            ProvinceItem defaultProvince = new ProvinceItem(-1, "不限");
            provinces.add(0, defaultProvince);

            for (ProvinceItem province : provinceList) {
                ProvinceItem item = new ProvinceItem(province.id, province.name);
                provinces.add(item);
            }
            // The stored position is passed back so a reload keeps the user's current pick tied to
            // the same row index.
            if (selectedProvince != null) {
                provinceAdapter.setItemsAndSelect(provinces, selectedProvince.getKey());
            } else {
                provinceAdapter.setItems(provinces);
            }
            provinceAdapter.setSelectedPosition(0);
        }
    }

    //专业大类
    private DoubleListView<MajorItem, MajorItem> majorView;
    /**
     * The left and right row of the last major choice, as <left position, right position>. The key
     * tells the right column when to re-highlight, and the value is the row to highlight.
     */
    private Map.Entry<Integer, Integer> selectedMajorPosition; //<左侧位置, 右侧位置>

    /**
     * Builds a two-level DoubleListView for majors. Both columns label rows with MajorItem.name,
     * and the right column's rows come from the left item's subList.
     */
    private View createMajorMenu(Context context) {
        //2级列表实现
        majorView = new DoubleListView<MajorItem, MajorItem>(context)
                .a(new d<MajorItem>(null, context) {
                    @Override
                    public String a(MajorItem item) {
                        return item.name;
                    }

                    @Override
                    protected void a(FilterCheckedTextView checkedTextView) {

                    }
                }).a(new c<MajorItem>(null, context) {
                    @Override
                    public String a(MajorItem item) {
                        return item.name;
                    }

                    @Override
                    protected void a(FilterCheckedTextView checkedTextView) {
                    }
                }).a(new DoubleListView.a<MajorItem, MajorItem>() {
                    @Override
                    public List<MajorItem> a(MajorItem rightItem, int leftPosition) {
                        // Returns the given item's subList as the right column's rows. When
                        // leftPosition equals the stored left key, the stored right position is
                        // passed to majorView.a_3.a 100 ms later via the drop-down's queue, after
                        // the new rows are in place.
                        List<MajorItem> list = rightItem.subList;
                        if (selectedMajorPosition != null && (leftPosition == selectedMajorPosition.getKey())) {
                            dropDownMenu.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    majorView.a_3.a(selectedMajorPosition.getValue());
                                }
                            }, 100);
                        }
                        return list;
                    }
                }).a(new DoubleListView.b<MajorItem, MajorItem>() {

                    @Override
                    public void a(int leftPosition, int rightPosition, MajorItem leftItem, MajorItem rightItem) {
                        // Like the other menus, a major choice raises tabChanged so the reload
                        // shows the loading indicator.
                        tabChanged = true;
                        selectedMajorPosition = new MenuEntry<Integer, Integer>(leftPosition, rightPosition);
                        // A left item with no id is the "不限" group, so the tab returns to its
                        // default title. Otherwise the tab shows the chosen right-hand name.
                        if (leftItem == null || TextUtils.isEmpty(leftItem.id)) {
                            dropDownMenu.setTabText(tabTitles[1]);
                        } else {
                            dropDownMenu.setTabText(rightItem.name);
                        }
                        // The right-hand item is what requestColleges filters on. The "不限" child
                        // has a null id, so choosing it sends no majorIds.
                        selectedMajor = rightItem;
                        onRefresh();

                        dropDownMenu.a();

                    }
                });

        // Gives the left column its own background colour, which separates it visually from the
        // right column.
        majorView.getLeftListView().setBackgroundColor(context.getResources().getColor(R.color.b_c_f1f6f8));

        return majorView;
    }

    //专业大类信息
    private void setMajors(List<MajorItem> majors, boolean saved) {
        // Null or empty input is ignored, so failed major requests leave the menu as it was.
        if (majors != null && majors.size() > 0) {
            // With saved true, a "不限" group holding one "不限" child, both with null ids, is
            // inserted at index 0 of the caller's own list. loadFilterData also passes true for
            // the list read from storage, so that list gets the group too.
            if (saved) {
                MajorItem major = new MajorItem();
                major.id = null;
                major.name = getActivity().getString(R.string.filter_header_nostrict);
                major.subList = new ArrayList<>();

                MajorItem item = new MajorItem();
                item.id = null;
                item.name = major.name;
                major.subList.add(item);

                majors.add(0, major);
            }

            // Each pass gives the left column the whole list and the right column the first
            // group's subList, both with 0 as the second argument. With the inserted group, the
            // right column therefore starts on its "不限" child.
            for (MajorItem majorItem : majors) {
                majorView.a(majors, 0);
                majorView.b(majors.get(0).subList, 0);
            }
        }
    }

    private MenuItemAdapter<CollegeTypeItem> collegeTypeAdapter;

    /**
     * Same layout and flow as the province menu, but the click is handled directly instead of
     * being posted.
     */
    private View createCollegeTypeMenu(Context context) {
        View view = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView menuList = (ListView) view.findViewById(R.id.menu_list);
        collegeTypeAdapter = new MenuItemAdapter<>(context);
        menuList.setAdapter(collegeTypeAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tabChanged = true;
                collegeTypeAdapter.setSelectedPosition(position);
                CollegeTypeItem item = collegeTypeAdapter.getItem(position);
                // The entry key is the row position; requestColleges turns it into
                // universityTypeIds only when it is above 0.
                selectedCollegeType = new MenuEntry<Integer, CollegeTypeItem>(position, item);
                onRefresh();
                // Position 0 is the "不限" row added in setCollegeTypes, so it shows the default tab
                // title instead.
                dropDownMenu.setTabText(position == 0 ? tabTitles[2] : item.name);
                dropDownMenu.a();
            }
        });

        return view;
    }

    /**
     * With saved true, the server list becomes AppInfo.collegeTypes and gets a "不限" row at index
     * 0. The adapter always reads AppInfo.collegeTypes, so a later call with saved false sees that
     * row already there.
     */
    private void setCollegeTypes(List<CollegeTypeItem> types, boolean saved) {
        if (types != null && types.size() > 0) {
            if (saved) {
                AppInfo.collegeTypes = types;
                CollegeTypeItem item = new CollegeTypeItem(-1, "不限");
                AppInfo.collegeTypes.add(0, item);
            }
            if (selectedCollegeType != null) {
                // Re-applies the stored row position so a refill keeps the user's current choice.
                collegeTypeAdapter.setItemsAndSelect(AppInfo.collegeTypes, selectedCollegeType.getKey());
            } else {
                collegeTypeAdapter.setItems(AppInfo.collegeTypes);
            }
            collegeTypeAdapter.setSelectedPosition(0);
        }
    }

    private MenuItemAdapter<CollegeTagItem> collegeTagAdapter;

    /**
     * Same flow as the type menu; the entry key is the row position, and requestColleges sends
     * tagIds only when it is above 0.
     */
    private View createCollegeTagMenu(Context context) {
        View view = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView menuList = (ListView) view.findViewById(R.id.menu_list);
        collegeTagAdapter = new MenuItemAdapter<>(context);
        menuList.setAdapter(collegeTagAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                tabChanged = true;
                collegeTagAdapter.setSelectedPosition(position);
                CollegeTagItem item = collegeTagAdapter.getItem(position);
                selectedCollegeTag = new MenuEntry<Integer, CollegeTagItem>(position, item);
                onRefresh();
                // Position 0 is the "不限" row added in setCollegeTags, so the tab falls back to its
                // default title.
                dropDownMenu.setTabText(position == 0 ? tabTitles[3] : item.name);
                dropDownMenu.a();
            }
        });

        return view;
    }

    /**
     * Mirrors setCollegeTypes for AppInfo.collegeTags. With saved true, the "不限" row is inserted
     * into the very list that was passed in.
     */
    private void setCollegeTags(List<CollegeTagItem> tags, boolean saved) {
        if (tags != null && tags.size() > 0) {
            if (saved) {
                AppInfo.collegeTags = tags;
                CollegeTagItem item = new CollegeTagItem(-1, "不限");
                AppInfo.collegeTags.add(0, item);
            }
            if (selectedCollegeTag != null) {
                collegeTagAdapter.setItemsAndSelect(AppInfo.collegeTags, selectedCollegeTag.getKey());
            } else {
                collegeTagAdapter.setItems(AppInfo.collegeTags);
            }
            collegeTagAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Must run after dropDownMenu is found and before loadFilterData, because the set* methods
     * fill the adapters and majorView that are created here.
     */
    private void initMenus() {

        tabTitles = getResources().getStringArray(R.array.filter_tab);

        View provinceView = createProvinceMenu(getActivity());
        View majorMenuView = createMajorMenu(getActivity());
        View collegeTypeView = createCollegeTypeMenu(getActivity());
        View collegeTagView = createCollegeTagMenu(getActivity());

        // Added in tabTitles order: province, major, type, tag. The tab listener's indexes 1, 2
        // and 3 depend on this order.
        menuViews.add(provinceView);
        menuViews.add(majorMenuView);
        menuViews.add(collegeTypeView);
        menuViews.add(collegeTagView);

        dropDownMenu.a(Arrays.asList(tabTitles), menuViews);

        // When a tab is tapped, its menu is refilled from its source with the stored position so
        // it reflects the current choice. Index 0, and any index other than 1 to 3, takes the
        // province branch.
        dropDownMenu.setOnTabItemClickListener(new DropDownMenu.b() {
            @Override
            public void a(int index) {
                if (index == 1) {
                    if (selectedMajorPosition != null) {
                        // Hands majorView the stored left and right positions for the major tab;
                        // nothing is passed until a major has been chosen.
                        majorView.a(selectedMajorPosition.getKey(), selectedMajorPosition.getValue());
                    }
                } else if (index == 2) {
                    if (selectedCollegeType != null) {
                        collegeTypeAdapter.setItemsAndSelect(AppInfo.collegeTypes, selectedCollegeType.getKey());
                    } else {

                        collegeTypeAdapter.setItems(AppInfo.collegeTypes);

                    }
                    collegeTypeAdapter.notifyDataSetChanged();
                } else if (index == 3) {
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
     * Fetches the province list. Every failure branch passes null to setProvinces, which ignores
     * it, so only a usable list changes the menu.
     */
    private void loadProvinces() {

        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            HttpUtils.post().url("https://api.collegeapp.example/api/2.0/biz/province.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()).build().execute(new JsonCallback() {

                public void handleResponse(ResultInfo response, int id) {
                    if (response != null) {
                        if (response.status == 1) {
                            if (response.result != null) {
                                ProvinceInfo info = JSONObject.parseObject(response.result.toString(), ProvinceInfo.class);
                                if (info != null && info.provinces != null) {
                                    // saved=true both caches the list in AppInfo.provinces and
                                    // adds the "不限" row to the menu copy.
                                    setProvinces(info.provinces, true);
                                } else {
                                    setProvinces(null, true);
                                }
                            } else {
                                setProvinces(null, true);
                            }

                        } else {
                            setProvinces(null, true);

                            if (response.status == 0) {
                                if (!TextUtils.isEmpty(response.msg)) {
                                    TipUtils.showToast(getActivity(), response.msg);
                                }
                            }
                        }
                    } else {
                        setProvinces(null, true);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (getActivity() != null && !NetworkErrorHandler.handle(getActivity(), e)) {
                        TipUtils.showToast(getActivity(), getString(R.string.other_error));
                    }
                }


                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((ResultInfo) response, id);
                }
            });
        }
    }

    /**
     * Fetches the major tree. On success, the parsed MajorInfo is written under "majorcollege"
     * before setMajors runs, and loadFilterData reads that file on later calls.
     */
    private void loadMajors() {

        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            HttpUtils.post().url("https://api.collegeapp.example/api/2.0/biz/majors.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()).build().execute(new JsonCallback() {

                public void handleResponse(ResultInfo response, int id) {
                    if (response != null) {
                        if (response.status == 1) {
                            if (response.result != null) {
                                MajorInfo info = JSONObject.parseObject(response.result.toString(), MajorInfo.class);
                                if (info != null && info.majors != null) {
                                    // The file key here must match the one read in loadFilterData,
                                    // otherwise the stored copy is never found.
                                    ObjectStorage.writeObjectToFile(getActivity(), "majorcollege", info);
                                    setMajors(info.majors, true);
                                } else {
                                    setMajors(null, true);
                                }
                            } else {
                                setMajors(null, true);
                            }

                        } else {

                            setMajors(null, true);
                            if (response.status == 0) {
                                if (!TextUtils.isEmpty(response.msg)) {
                                    TipUtils.showToast(getActivity(), response.msg);
                                }
                            }
                        }
                    } else {
                        setMajors(null, true);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (getActivity() != null && !NetworkErrorHandler.handle(getActivity(), e)) {
                        TipUtils.showToast(getActivity(), getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((ResultInfo) response, id);
                }
            });
        }
    }


    /**
     * One request supplies both types and tags. Tags are passed on even if universityTags is null,
     * which setCollegeTags ignores.
     */
    private void loadCollegeTypesAndTags() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        } else {
            HttpUtils.post().url("https://api.collegeapp.example/api/2.0/biz/universityFeature.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build().execute(new JsonCallback() {

                public void handleResponse(ResultInfo response, int id) {
                    if (response != null) {
                        if (response.status == 1) {
                            if (response.result != null) {
                                CollegeTypeInfo info = JSONObject.parseObject(response.result.toString(), CollegeTypeInfo.class);
                                if (info != null && info.universityTypes != null) {
                                    // Types are set before tags. Both use saved=true, so each list
                                    // is cached in AppInfo with a "不限" row at index 0.
                                    setCollegeTypes(info.universityTypes, true);
                                    setCollegeTags(info.universityTags, true);
                                } else {
                                    setCollegeTypes(null, true);
                                    setCollegeTags(null, true);
                                }
                            } else {
                                setCollegeTypes(null, true);
                                setCollegeTags(null, true);
                            }

                        } else {

                            setCollegeTypes(null, true);
                            setCollegeTags(null, true);
                            if (response.status == 0) {
                                if (!TextUtils.isEmpty(response.msg)) {
                                    TipUtils.showToast(getActivity(), response.msg);
                                }
                            }
                        }
                    } else {
                        setCollegeTypes(null, true);
                        setCollegeTags(null, true);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (getActivity() != null && !NetworkErrorHandler.handle(getActivity(), e)) {
                        TipUtils.showToast(getActivity(), getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((ResultInfo) response, id);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        page = 0;
        loadColleges(0, 20);
    }

    @Override
    public void onLoadMore() {
        loadColleges(page, 20);
    }

    /**
     * For each menu, cached data is used when present and fetched otherwise. If types are missing,
     * one request fills both types and tags, and filterNeedSave false stops the tag branch from
     * requesting again. If types are cached but tags are not, the tag branch makes that request.
     */
    public void loadFilterData() {
        //省份
        if (AppInfo.provinces != null && AppInfo.provinces.size() > 0) {
            setProvinces(AppInfo.provinces, false);
        } else {
            loadProvinces();
        }

        // The majors come from the file that loadMajors writes. A missing file, or one with no
        // majors, triggers a request.
        MajorInfo majorInfo = (MajorInfo) ObjectStorage.readObjectFromFile(getActivity(), "majorcollege");
        if (majorInfo != null && majorInfo.majors != null && majorInfo.majors.size() > 0) {
            setMajors(majorInfo.majors, true);
        } else {
            loadMajors();
        }

        //类型和标签由同一个接口返回，类型已在请求时不再重复请求
        boolean filterNeedSave = true;
        if (AppInfo.collegeTypes != null && AppInfo.collegeTypes.size() > 0) {

            setCollegeTypes(AppInfo.collegeTypes, false);

        } else {
            filterNeedSave = false;
            loadCollegeTypesAndTags();
        }
        if (AppInfo.collegeTags != null && AppInfo.collegeTags.size() > 0) {

            setCollegeTags(AppInfo.collegeTags, false);

        } else {
            if (filterNeedSave) {
                loadCollegeTypesAndTags();
            }
        }
    }

    public void closeDropDownMenu() {
        if (dropDownMenu.b()) {
            dropDownMenu.a();
        }
    }

    public DropDownMenu getDropDownMenu() {
        return dropDownMenu;
    }

    private DropDownMenu dropDownMenu;

    /**
     * Setup runs here because getView returns the root inflated in onCreateView, and every
     * findViewById below depends on it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView = getView();
        noDataView = (LinearLayout) rootView.findViewById(R.id.no_data);

        collegeList = (XListView) rootView.findViewById(R.id.college_list);
        collegeAdapter = new CollegeListAdapter(getActivity());
        collegeList.setAdapter(collegeAdapter);
        collegeList.setXListViewListener(this);
        collegeList.setPullRefreshEnable(true);
        // Load-more starts off and is turned on only by a response with hasNext and a full page.
        collegeList.setPullLoadEnable(false);
        collegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions include header views, so the header count is subtracted before
                // indexing the adapter, and taps on headers give negative indexes that are
                // ignored. Example: with one header, position 3 maps to adapter row 2.
                int headersCount = collegeList.getHeaderViewsCount();
                if (position - headersCount >= 0) {
                    CollegeItem college = (CollegeItem) collegeAdapter.getItem(position - headersCount);
                    if (college != null) {
                        LogConfig.parseCode("============collegeId=" + college.id);

                        // A college with an empty id shows the college_id_null toast instead of
                        // opening a detail screen with nothing to load.
                        if (TextUtils.isEmpty(college.id)) {
                            TipUtils.showToast(getActivity(), getString(R.string.college_id_null));
                        } else {
                            Intent intent = new Intent(getActivity(), CollegeDetailActivity.class);
                            // The detail screen receives the id under the extra key "collegeId".
                            intent.putExtra("collegeId", college.id);
                            startActivity(intent);
                            AVAnalytics.onEvent(getActivity(), "3CollegeList");
                        }
                    }
                }
            }
        });

        dropDownMenu = (DropDownMenu) rootView.findViewById(R.id.dropDownMenu);
        // provinces must exist before loadFilterData, because setProvinces clears and refills this
        // list.
        provinces = new ArrayList<>();
        initMenus();
        loadFilterData();
        // The first load runs with tabChanged still at its initial true, so it shows the loading
        // indicator.
        page = 0;
        loadColleges(0, 20);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                getActivity().finish();
                break;
            case R.id.action_right:
                Intent intent = new Intent(getActivity(), CollegeSearchActivity.class);
                startActivity(intent);
                AVAnalytics.onEvent(getActivity(), "3CollegeSearchBtn");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false so the layout is not attached to container here; the fragment framework
        // attaches the returned view.
        return inflater.inflate(R.layout.fragment_college, container, false);
    }
}
