/*
 * Shows a paged list of college plans for one project, narrowed by province, college type, college
 * tag and an advice type chosen from a popup under the title. onCreate reads the project, level
 * and advice type from the intent, builds the three drop-down filter lists and the popup, fills
 * the filters from AppInfo caches or the network, then asks the server about permission type 9.
 * applyPermission decides whether the list may load and starts page 0. Each list request goes
 * through loadPage, which posts the current filters and either replaces the adapter contents (page
 * 0) or appends to them, keeping the next page number in pageIndex. The needReload, loading and
 * refreshEnabled flags are shared between click handlers and network callbacks to control the
 * loading overlay, overlapping permission checks and refreshes.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dropmenu.DropDownMenu;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.CollegePlanAdapter;
import com.mivivel.wish.adapter.MenuItemAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.CollegePlanListener;
import com.mivivel.wish.model.CollegePlanInfo;
import com.mivivel.wish.model.CollegePlanItem;
import com.mivivel.wish.model.CollegeTagItem;
import com.mivivel.wish.model.CollegeTypeInfo;
import com.mivivel.wish.model.CollegeTypeItem;
import com.mivivel.wish.model.MenuEntry;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ProvinceInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;
import com.zaaach.toprightmenu.a;
import com.zaaach.toprightmenu.e;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Registered with collegeList through setLoadingListener; a() restarts the list at page 0 and b()
 * requests the page held in pageIndex.
 */
public class StrategyActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.a {

    /**
     * Read from the intent with a default of 0; loadPage sends no request at all unless this is
     * positive.
     */
    private int projectId;
    /**
     * Read from the intent, -1 when absent, and sent unchanged as levelId with every page request.
     */
    private int levelId;
    /**
     * Numbered from 1 in the popup: initAdviceMenu pairs levelTitles[0..3] with values 1 to 4, and
     * the popup's selected index is adviceType - 1. It is -1 when the intent carries no value.
     */
    private int adviceType;

    private TextView titleView;
    private ImageView filterIndicator;
    private LinearLayout emptyView;
    private XRecyclerView collegeList;
    private CollegePlanAdapter collegePlanAdapter;
    /**
     * Next page for b() to request. It is set to page + 1 only when a response holds rows and is
     * reset to 0 before each full reload, so an empty or failed page is requested again on the
     * next b().
     */
    private volatile int pageIndex;

    private DropDownMenu dropDownMenu;
    private List<View> filterViews = new ArrayList<>();
    private MenuItemAdapter<ProvinceItem> provinceAdapter;
    private MenuItemAdapter<CollegeTypeItem> collegeTypeAdapter;
    private MenuItemAdapter<CollegeTagItem> collegeTagAdapter;
    /**
     * Comes from the filter_grade array; initAdviceMenu reads indexes 0 to 3, so the array needs
     * at least four entries.
     */
    private String[] levelTitles;
    /**
     * Default tab texts for the province, type and tag tabs, in that order. A tab shows its
     * default again when its position 0 row is chosen.
     */
    private String[] filterTabs;

    private e topRightMenu;
    /**
     * Both offsets are read from dimensions in onCreate and passed negated when the title popup is
     * shown.
     */
    private int popXOffset;
    private int popYOffset;

    private boolean isGaoKao = false;
    /**
     * Never assigned here, so it keeps its default of false; when true, tapping a plan skips the
     * VIP check and only prompts for the score.
     */
    private boolean needScoreFill;
    /**
     * Set from the most recent loadPage response, and true only when both completion values are
     * exactly 100. When it is false, choosing a new advice type shows a toast and does not reload.
     */
    private boolean scoreComplete = false;
    /**
     * True when the next loadPage should show the loading overlay. onAfter hides the overlay and
     * clears the flag, so appended pages load without the overlay.
     */
    private volatile boolean needReload = true;
    /**
     * Stops a second checkPermission while one request is in flight; onAfter clears it after both
     * success and error.
     */
    private volatile boolean loading = false;
    /**
     * a() does nothing while this is false. applyPermission sets it to true once the list may
     * load, so filter choices made before then are only stored.
     */
    private volatile boolean refreshEnabled = false;
    private RelativeLayout vipLayout;
    private boolean vipAccess = false;
    /**
     * 0 until the first permission response arrives, 1 for the ordinary path and 2 for the GaoKao
     * path. showScoreDialog uses it to pick which score screen to open.
     */
    private int permissionType = 0;

    /**
     * The key is the adapter position and the value is the item at that position. Key 0 is the id
     * -1 row, which loadPage treats as "no filter".
     */
    private Map.Entry<Integer, ProvinceItem> selectedProvince;
    private Map.Entry<Integer, CollegeTypeItem> selectedCollegeType;
    private Map.Entry<Integer, CollegeTagItem> selectedCollegeTag;

    /**
     * Local copy of the province list with an id -1 row at index 0; AppInfo.provinces keeps the
     * server list without that row.
     */
    private List<ProvinceItem> provinces;

    /**
     * Inflates a filter_menu list bound to a new provinceAdapter. Clicking a row records the
     * selection, updates the tab text and reloads page 0 through a(). It must run before
     * setProvinces, which calls methods on provinceAdapter.
     */
    private View createProvinceMenu(Context context) {

        View view = getLayoutInflater().inflate(R.layout.filter_menu,
                null);
        ListView listView = (ListView) view.findViewById(R.id.menu_list);
        provinceAdapter = new MenuItemAdapter<>(context);
        listView.setAdapter(provinceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                needReload = true;
                provinceAdapter.setSelectedPosition(position);
                ProvinceItem item = (ProvinceItem) provinceAdapter.getItem(position);
                // The type and tag menus store the clicked item without this null check.
                if (item != null) {
                    selectedProvince = new MenuEntry<>(position, item);
                    // An empty name, or position 0, puts the default filterTabs[0] text back on
                    // the tab. Any other row shows that province's name.
                    if (!TextUtils.isEmpty(item.name)) {
                        dropDownMenu.setTabText(position == 0 ? filterTabs[0] : selectedProvince.getValue().name);
                    } else {
                        dropDownMenu.setTabText(filterTabs[0]);
                    }
                    provinceAdapter.setSelectedPosition(position);
                    // a() reloads only when refreshEnabled is true; before permission is granted,
                    // the new selection is kept and used by the first load.
                    a();
                    dropDownMenu.a();
                }
            }
        });
        return view;
    }

    /**
     * Posts the permission type to the restrictions endpoint. A status 1 response that has a
     * result is parsed into PermissionInfo; any other response calls applyPermission(null), which
     * takes the ordinary path and loads the list. A network error only shows a toast, and the list
     * stays unloaded.
     */
    private void checkPermission(int type) {

        // Both onCreate and onNewIntent call this with type 9, and a call made while a check is
        // running returns here without sending a request.
        if (loading) {
            return;
        }
        loading = true;
        String sn = WishPreferences.getSn();
        // With no stored sn, the activity opens the login screen and finishes instead of sending a
        // request; loadPage, loadProvinces and loadCollegeFeatures follow the same rule.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {

            Map<String, String> params = new HashMap<>();
            params.put("type", "" + type);
            HttpUtils.post().url("https://api.service.example/api/2.0/admission/vip/restrictions/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson()).params(params)
                    .build().execute(new JsonCallback() {

                @Override
                public void onResponse(ResultInfo resultInfo, int id) {

                        if (resultInfo != null && resultInfo.status == 1 &&
                                resultInfo.result != null) {
                            // The result object is turned back into a string and parsed again into
                            // the model class, the same way as in the other callbacks.
                            PermissionInfo info = JSONObject.parseObject(resultInfo.result.toString(),
                                    PermissionInfo.class);
                            applyPermission(info);
                        } else {
                            applyPermission(null);
                        }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handleError(StrategyActivity.this, e)) {
                        TipUtils.showToast(StrategyActivity.this,
                                getString(R.string.other_error));
                    }
                }

                @Override
                public void onAfter(int id) {

                    super.onAfter(id);
                    // Clearing the flag in onAfter instead of onResponse lets a later check run
                    // after an error as well.
                    loading = false;
                }
            });
        }
    }

    /**
     * Posts page number p and page size s with the project, level, advice type and any chosen
     * filters. A page 0 response replaces the adapter contents; a later page is appended to them.
     */
    private void loadPage(final int page, int size) {

        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("p", "" + page);
            params.put("s", "" + size);
            // A missing or non-positive projectId shows an error toast and sends no request.
            if (projectId > 0) {
                params.put("projectId", String.valueOf(projectId));
                // Only keys above 0 are sent. For example, if selectedProvince has key 3 and an
                // item with id 11, the request includes provinceId=11; key 0, the id -1 row, adds
                // nothing.
                if (selectedCollegeTag != null && selectedCollegeTag.getKey() > 0) {
                    params.put("tagId", "" + selectedCollegeTag.getValue().id);
                }
                if (selectedCollegeType != null && selectedCollegeType.getKey() > 0) {
                    params.put("universityTypeId", "" + selectedCollegeType.getValue().id);
                }
                if (selectedProvince != null && selectedProvince.getKey() > 0) {
                    params.put("provinceId", "" + selectedProvince.getValue().id);
                }
                params.put("levelId", String.valueOf(levelId));
                params.put("adviceTypes", String.valueOf(adviceType));
                HttpUtils.post().url("https://api.service.example/api/2.0/admission/search/university/index.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson())
                        .params(params).build().execute(new JsonCallback() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Only full reloads, which set needReload first, show the overlay; b()
                        // reuses the cleared flag and loads quietly.
                        if (needReload) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onAfter(int id) {

                        super.onAfter(id);
                        // The overlay is hidden and the flag cleared together, so the flag only
                        // stays true from a reload request to its response.
                        if (needReload) {
                            hideLoading();
                            needReload = false;
                        }
                        collegeList.b();
                        collegeList.a();

                        // The empty view is decided after the response has been applied, from the
                        // adapter's count. A failed append therefore keeps the earlier rows and
                        // hides the empty view.
                        if (collegePlanAdapter.getItemCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResponse(ResultInfo resultInfo, int id) {

                        if (resultInfo != null && resultInfo.status == 1 &&
                                resultInfo.result != null) {

                            CollegePlanInfo info = JSONObject.parseObject(resultInfo.result.toString(),
                                    CollegePlanInfo.class);
                            if (info != null) {
                                // Both values must be exactly 100; for example, 100 and 80 leave
                                // scoreComplete false and block advice type changes.
                                scoreComplete = info.transcriptComplete == 100 &&
                                        info.predictedLineComplete == 100;
                                if (info.list != null && info.list.size() > 0) {

                                    // The membership, project and transcript completion values are
                                    // passed to the adapter only when the page has rows; empty
                                    // page-0 results pass null, null and 100 instead.
                                    collegePlanAdapter.setMemberInfo(info.membership,
                                            info.project, info.transcriptComplete);
                                    // Example: page 0 returns 20 rows, so pageIndex becomes 1 and
                                    // the next b() asks for page 1.
                                    pageIndex = page + 1;
                                    // A first page replaces the rows and scrolls back to the top;
                                    // later pages are appended and leave the scroll position as it
                                    // is.
                                    if (page == 0) {
                                        collegePlanAdapter.setPlans(info.list);
                                        collegePlanAdapter.notifyDataSetChanged();
                                        collegeList.scrollToPosition(0);
                                    } else {
                                        collegePlanAdapter.addPlans(info.list);
                                        collegePlanAdapter.notifyDataSetChanged();
                                    }
                                    // 20 is the page size every caller passes. A full page of 20
                                    // allows more pages to load; a short page, such as 13 rows,
                                    // turns that off.
                                    if (info.list.size() >= 20) {
                                        collegeList.setLoadingMoreEnabled(true);
                                    } else {
                                        collegeList.setLoadingMoreEnabled(false);
                                    }
                                } else {
                                    // An empty later page leaves the rows already shown; only an
                                    // empty page 0 clears the adapter.
                                    if (page == 0) {
                                        collegePlanAdapter.setMemberInfo(null, null, 100);
                                        collegePlanAdapter.setPlans((List<CollegePlanItem>) null);
                                        collegePlanAdapter.notifyDataSetChanged();
                                    }
                                    collegeList.setLoadingMoreEnabled(false);
                                }
                            } else {
                                if (page == 0) {
                                    collegePlanAdapter.setMemberInfo(null, null, 100);
                                    collegePlanAdapter.setPlans((List<CollegePlanItem>) null);
                                    collegePlanAdapter.notifyDataSetChanged();
                                }
                                collegeList.setLoadingMoreEnabled(false);
                            }
                        } else {
                            collegeList.setLoadingMoreEnabled(false);
                            if (page == 0) {
                                collegePlanAdapter.setMemberInfo(null, null, 100);
                                collegePlanAdapter.setPlans((List<CollegePlanItem>) null);
                                collegePlanAdapter.notifyDataSetChanged();
                            }
                            // Only status 0 shows the server's message. Other failures just turn
                            // off loading more and, on page 0, clear the list.
                            if (resultInfo != null && resultInfo.status == 0) {
                                TipUtils.showToast(StrategyActivity.this, resultInfo.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(StrategyActivity.this, e)) {
                            TipUtils.showToast(StrategyActivity.this,
                                    getString(R.string.other_error));
                        }
                    }
                });
            } else {
                // Shown when projectId is not positive, so the list stays as it is and nothing is
                // requested.
                TipUtils.showToast(this, "出错了，请退出重试");
            }
        }
    }

    /**
     * Takes the GaoKao path only when isGaoKao is set and info is not null. That path sets
     * permissionType 2 and either loads the list or shows vipLayout, depending on the membership.
     * Otherwise permissionType becomes 1 and page 0 always loads, so a null info never blocks the
     * list.
     */
    private void applyPermission(PermissionInfo info) {

        if (isGaoKao && info != null) {

            permissionType = 2;
            // GaoKao users below membership level 2 see the VIP prompt instead of the list
            if (info.membership == null || info.membership.level >= 2) {
                vipAccess = true;
                refreshEnabled = true;
                vipLayout.setVisibility(View.GONE);

                needReload = true;
                // pageIndex is reset before the direct loadPage call so that later b() calls
                // continue from page 1.
                pageIndex = 0;
                loadPage(0, 20);
            } else {
                // The VIP layout covers the list and refreshEnabled stays false, so filter
                // changes, the advice menu and a() send no requests until a later permission check
                // grants access.
                vipAccess = false;
                refreshEnabled = false;
                vipLayout.setVisibility(View.VISIBLE);
            }
        } else {

            permissionType = 1;
            refreshEnabled = true;
            needReload = true;
            pageIndex = 0;
            loadPage(0, 20);
        }
    }

    /**
     * A null or empty list is ignored, so a failed load leaves the menu as it was, which at first
     * is empty. save is true only for network results; it caches the raw server list in
     * AppInfo.provinces. The menu list is rebuilt with an id -1 row at index 0, so the server's
     * first province appears at adapter position 1.
     */
    private void setProvinces(List<ProvinceItem> list, boolean save) {

        if (list != null && list.size() > 0) {
            if (save) {
                AppInfo.provinces = list;
            }
            provinces.clear();
            provinces.add(0, new ProvinceItem(-1, "不限"));
            for (ProvinceItem item : list) {
                // A new item is created with only the id and name, so the menu rows do not share
                // objects with the cached server list.
                ProvinceItem province1 = new ProvinceItem(item.id, item.name);
                provinces.add(province1);
            }
            if (selectedProvince != null) {
                provinceAdapter.setItemsAndSelect(provinces, selectedProvince.getKey());
            } else {
                provinceAdapter.setItems(provinces);
            }
            provinceAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Fetches the province list. Every outcome other than a parsed list calls setProvinces(null,
     * true), which does nothing, and a toast appears only for status 0 with a non-empty message.
     */
    private void loadProvinces() {

        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {

            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {

            HttpUtils.post().url("https://api.service.example/api/2.0/biz/province.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson()).build().execute(new JsonCallback() {

                @Override
                public void onResponse(ResultInfo resultInfo, int id) {

                    if (resultInfo != null && resultInfo.status == 1 &&
                            resultInfo.result != null) {

                        ProvinceInfo info = JSONObject.parseObject(resultInfo.result.toString(),
                                ProvinceInfo.class);
                        if (info != null && info.provinces != null) {
                            setProvinces(info.provinces, true);
                        } else {
                            setProvinces(null, true);
                        }
                    } else {
                        setProvinces(null, true);
                        if (resultInfo != null && resultInfo.status == 0 &&
                                !TextUtils.isEmpty(resultInfo.msg)) {
                            TipUtils.showToast(StrategyActivity.this, resultInfo.msg);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handleError(StrategyActivity.this, e)) {
                        TipUtils.showToast(StrategyActivity.this,
                                getString(R.string.other_error));
                    }
                }
            });
        }
    }

    /**
     * Builds the college type list the same way as createProvinceMenu. The clicked item is stored
     * without a null check, and a() runs before the tab text is changed.
     */
    private View createCollegeTypeMenu(Context context) {


        View view = getLayoutInflater().inflate(R.layout.filter_menu,
                null);
        ListView listView = (ListView) view.findViewById(R.id.menu_list);
        collegeTypeAdapter = new MenuItemAdapter<>(context);
        listView.setAdapter(collegeTypeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                needReload = true;
                collegeTypeAdapter.setSelectedPosition(position);
                CollegeTypeItem item = collegeTypeAdapter.getItem(position);
                selectedCollegeType = new MenuEntry<>(position, item);
                a();
                // Position 0 brings back the default filterTabs[1] text; other rows show the
                // type's name.
                dropDownMenu.setTabText(position == 0 ? filterTabs[1] : selectedCollegeType.getValue().name);
                dropDownMenu.a();
            }
        });
        return view;
    }

    /**
     * Unlike setProvinces, saving stores the server list itself in AppInfo.collegeTypes and
     * inserts the id -1 row into that same list. The cached list therefore already starts with
     * that row, and later calls with save false use it as it is.
     */
    private void setCollegeTypes(List<CollegeTypeItem> list, boolean save) {

        if (list != null && list.size() > 0) {
            if (save) {
                AppInfo.collegeTypes = list;
                AppInfo.collegeTypes.add(0, new CollegeTypeItem(-1, "不限"));
            }
            if (selectedCollegeType != null) {
                collegeTypeAdapter.setItemsAndSelect(AppInfo.collegeTypes, selectedCollegeType.getKey());
            } else {
                collegeTypeAdapter.setItems(AppInfo.collegeTypes);
            }
            collegeTypeAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Builds the college tag list with the same pattern as the type list, storing the clicked
     * position and item in selectedCollegeTag.
     */
    private View createCollegeTagMenu(Context context) {

        View view = getLayoutInflater().inflate(R.layout.filter_menu,
                null);
        ListView listView = (ListView) view.findViewById(R.id.menu_list);
        collegeTagAdapter = new MenuItemAdapter<>(context);
        listView.setAdapter(collegeTagAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                needReload = true;
                collegeTagAdapter.setSelectedPosition(position);
                CollegeTagItem item = collegeTagAdapter.getItem(position);
                selectedCollegeTag = new MenuEntry<>(position, item);
                a();
                // Position 0 brings back the default filterTabs[2] text; other rows show the tag's
                // name.
                dropDownMenu.setTabText(position == 0 ? filterTabs[2] : selectedCollegeTag.getValue().name);
                dropDownMenu.a();
            }
        });
        return view;
    }

    /**
     * Follows the same rules as setCollegeTypes: on save, the id -1 row is inserted into the list
     * cached in AppInfo.collegeTags, and a null or empty list is ignored.
     */
    private void setCollegeTags(List<CollegeTagItem> list, boolean save) {

        if (list != null && list.size() > 0) {
            if (save) {
                AppInfo.collegeTags = list;
                AppInfo.collegeTags.add(0, new CollegeTagItem(-1, "不限"));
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
     * One request returns both the college types and the college tags. Tags are used only when
     * universityTypes is present, and every failure path passes null to both setters, which do
     * nothing.
     */
    private void loadCollegeFeatures() {

        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {

            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {

            HttpUtils.post().url("https://api.service.example/api/2.0/biz/universityFeature.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn)
                    .addHeader("custom-agent",
                    com.mivivel.wish.utils.AppInfo.getAppInfoJson()).build().execute(new JsonCallback() {

                @Override
                public void onResponse(ResultInfo resultInfo, int id) {

                    if (resultInfo != null && resultInfo.status == 1 &&
                            resultInfo.result != null) {

                        CollegeTypeInfo info = JSONObject.parseObject(resultInfo.result.toString(),
                                CollegeTypeInfo.class);
                        if (info != null && info.universityTypes != null) {
                            setCollegeTypes(info.universityTypes, true);
                            // Tags are passed even when universityTags is null; setCollegeTags
                            // ignores null or empty lists.
                            setCollegeTags(info.universityTags, true);
                        } else {
                            setCollegeTypes(null, true);
                            setCollegeTags(null, true);
                        }
                    } else {
                        setCollegeTypes(null, true);
                        setCollegeTags(null, true);
                        if (resultInfo != null && resultInfo.status == 0 &&
                                !TextUtils.isEmpty(resultInfo.msg)) {
                            TipUtils.showToast(StrategyActivity.this, resultInfo.msg);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handleError(StrategyActivity.this, e)) {
                        TipUtils.showToast(StrategyActivity.this,
                                getString(R.string.other_error));
                    }
                }
            });
        }
    }

    /**
     * Request code 1000 comes from the score screens opened by showScoreDialog, and 1001 from the
     * detail page opened in onLevelSelected. A result with no data Intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                // returned from completing the score
                case 1000: {
                    // A saved score reloads page 0 by calling loadPage directly, so it runs even
                    // when refreshEnabled is false.
                    if (data.getBooleanExtra("isSave", false)) {
                        needReload = true;
                        pageIndex = 0;
                        loadPage(0, 20);
                    }
                    break;
                }
                // returned from the college detail page
                case 1001: {
                    if (data.getBooleanExtra("needRefresh", false)) {
                        needReload = true;
                        // This path goes through a(), so nothing reloads while refreshEnabled is
                        // false.
                        a();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Confirming opens VIPOpenActivity and records a "sure" event; cancelling only records a
     * "cancel" event. Both buttons dismiss the dialog first.
     */
    private void showVipDialog() {

        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.open_vip_info));
        builder.setPositiveButton(getString(R.string.btn_ok), (arg0, arg1) -> {
            arg0.dismiss();

            Intent openVipIntent = new Intent(StrategyActivity.this, VIPOpenActivity.class);
            // This dialog sends from = 9; the button on the VIP layout sends 17 for the same
            // screen.
            openVipIntent.putExtra("from", 9);
            startActivity(openVipIntent);

            AVAnalytics.onEvent(StrategyActivity.this, "StrategyListVip", "sure");
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), (arg0, arg1) -> {
            arg0.dismiss();

            AVAnalytics.onEvent(StrategyActivity.this, "StrategyListVip", "cancel");
        });
        builder.create().show();
    }

    /**
     * The screen opened on confirm depends on permissionType. While it is still 0, before any
     * permission response, confirming only closes the dialog. Both screens report back with
     * request code 1000.
     */
    private void showScoreDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.complete_score_info));
        builder.setPositiveButton(getString(R.string.btn_ok), (arg0, arg1) -> {
            arg0.dismiss();

            if (permissionType == 1) {

                Intent nowIntent = new Intent(StrategyActivity.this, CompleteScoreActivity.class);
                startActivityForResult(nowIntent, 1000);
            } else if (permissionType == 2) {

                Intent gkIntent = new Intent(StrategyActivity.this, CompleteGaoKaoScoreActivity.class);
                // The GaoKao score screen is opened with isEdit set to true; the other screen gets
                // no extras.
                gkIntent.putExtra("isEdit", true);
                startActivityForResult(gkIntent, 1000);
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), (arg0, arg1) -> {
            arg0.dismiss();
        });
        builder.create().show();
    }

    /**
     * Builds the title popup from four entries, pairing levelTitles[0..3] with the numbers 1 to 4.
     * When an entry is chosen, its number becomes adviceType and its text becomes the title.
     */
    private void initAdviceMenu() {

        topRightMenu = new e(this, adviceType - 1);
        List<a> menuItems = new ArrayList<>();
        menuItems.add(new a(levelTitles[0], 1, "1"));
        menuItems.add(new a(levelTitles[1], 2, "2"));
        menuItems.add(new a(levelTitles[2], 3, "3"));
        menuItems.add(new a(levelTitles[3], 4, "4"));
        topRightMenu.a(false).a((int) getResources().getDimension(R.dimen.filter_top_center_width))
                .b(true).c(true).c(R.style.TRM_ANIM_STYLE_CENTER).a(menuItems).a(new e.a() {

                    @Override
                    public void a(int position, a item) {
                        // Entries with empty text are ignored. For a valid entry, adviceType and
                        // the title change before any reload check, so even a blocked choice is
                        // used by the next load.
                        if (item != null && !TextUtils.isEmpty(item.c)) {
                            needReload = true;
                            adviceType = item.d;
                            topRightMenu.b(adviceType - 1);
                            titleView.setText(item.c);
                            // While refreshEnabled is false the change is only stored, with no
                            // toast; after that, an incomplete score shows a toast instead of
                            // reloading.
                            if (refreshEnabled) {
                                if (!scoreComplete) {
                                    TipUtils.showToast(StrategyActivity.this, "暂不可使用该条件");
                                } else {
                                    // The anonymous class declares its own method named a, so the
                                    // activity's no-argument a() has to be qualified with
                                    // StrategyActivity.this to be found.
                                    StrategyActivity.this.a();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Creates the three filter lists in the same order as filterTabs, so tab positions 0, 1 and 2
     * match province, type and tag. The tab click listener hands the current lists to their
     * adapters before a tab opens, so lists that arrive after the menu was built still appear.
     */
    private void initDropDownMenu() {

        View menuView1 = createProvinceMenu(this);
        View menuView2 = createCollegeTypeMenu(this);
        View menuView3 = createCollegeTagMenu(this);

        filterViews.add(menuView1);
        filterViews.add(menuView2);
        filterViews.add(menuView3);
        dropDownMenu.a(Arrays.asList(filterTabs), filterViews);
        dropDownMenu.setOnTabItemClickListener(position -> {
            if (position == 1) {
                if (selectedCollegeType != null) {
                    // The type and tag tabs read AppInfo directly, while the province tab uses the
                    // local provinces list, because only provinces keep their id -1 row in a
                    // separate copy.
                    collegeTypeAdapter.setItemsAndSelect(com.mivivel.wish.utils.AppInfo.collegeTypes, selectedCollegeType.getKey());
                } else {
                    collegeTypeAdapter.setItems(com.mivivel.wish.utils.AppInfo.collegeTypes);
                }
                collegeTypeAdapter.notifyDataSetChanged();
            } else if (position == 2) {
                if (selectedCollegeTag != null) {
                    collegeTagAdapter.setItemsAndSelect(com.mivivel.wish.utils.AppInfo.collegeTags, selectedCollegeTag.getKey());
                } else {
                    collegeTagAdapter.setItems(com.mivivel.wish.utils.AppInfo.collegeTags);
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
        });
    }

    /**
     * Filter lists already cached in AppInfo are applied without a network call. Types and tags
     * are checked separately; for example, if types are cached but tags are not, one
     * loadCollegeFeatures request is sent.
     */
    public void loadFilterData() {

        if (com.mivivel.wish.utils.AppInfo.provinces != null && com.mivivel.wish.utils.AppInfo.provinces.size() > 0) {
            setProvinces(com.mivivel.wish.utils.AppInfo.provinces, false);
        } else {
            loadProvinces();
        }
        // types and tags come from the same request, so it is sent at most once
        boolean load = false;
        if (com.mivivel.wish.utils.AppInfo.collegeTypes != null && com.mivivel.wish.utils.AppInfo.collegeTypes.size() > 0) {
            setCollegeTypes(com.mivivel.wish.utils.AppInfo.collegeTypes, false);
        } else {
            load = true;
            loadCollegeFeatures();
        }

        if (com.mivivel.wish.utils.AppInfo.collegeTags != null && com.mivivel.wish.utils.AppInfo.collegeTags.size() > 0) {
            setCollegeTags(com.mivivel.wish.utils.AppInfo.collegeTags, false);
        } else {
            // When types were missing, the request already sent for them also returns the tags.
            if (!load) {
                loadCollegeFeatures();
            }
        }
    }

    /**
     * The order of steps matters here. collegePlanAdapter is created before its listener is set,
     * levelTitles and filterTabs are read before the menus that index into them are built, and
     * initDropDownMenu creates the adapters that loadFilterData fills. checkPermission runs last
     * and starts the first page load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy);

        findViewById(R.id.action_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setOnClickListener(this);

        filterIndicator = (ImageView) findViewById(R.id.filter_indicator);
        emptyView = (LinearLayout) findViewById(R.id.no_data);
        collegeList = (XRecyclerView) findViewById(R.id.college_list);

        vipLayout = (RelativeLayout) findViewById(R.id.enroll_vip_lay);
        Button openButton = (Button) findViewById(R.id.enroll_vip_open);
        openButton.setOnClickListener(this);

        popXOffset = (int) getResources().getDimension(R.dimen.pop_top_title_xoffset);
        popYOffset = (int) getResources().getDimension(R.dimen.filter_top_title_yoffset);

        Intent intent = getIntent();
        // When the extra is absent, the field's own default of 0 is kept, and loadPage then
        // refuses to send a request.
        projectId = intent.getIntExtra("projectId", projectId);
        isGaoKao = intent.getBooleanExtra("isGaoKao", false);

        collegePlanAdapter = new CollegePlanAdapter(this);
        collegeList.setAdapter(collegePlanAdapter);
        // Loading more starts off and is turned on only after a response with a full page of 20
        // rows.
        collegeList.setPullRefreshEnabled(true);
        collegeList.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        collegeList.setLayoutManager(layoutManager);
        collegeList.setItemAnimator(new DefaultItemAnimator());
        collegeList.setLongClickable(false);
        collegeList.setLoadingListener(this);
        collegePlanAdapter.setItemListener(new CollegePlanListener() {

            @Override
            public void onLevelSelected(int position) {
                CollegePlanItem item = collegePlanAdapter.getPlan(position);
                if (item != null) {
                    Intent intent = new Intent(StrategyActivity.this, PlanCollegeDetailActivity.class);
                    intent.putExtra("value", item.name);
                    intent.putExtra("universityId", item.universityId);
                    intent.putExtra("levelId", item.level);
                    intent.putExtra("levelName", item.levelName);
                    intent.putExtra("projectId", projectId);
                    startActivityForResult(intent, 1001);
                    AVAnalytics.onEvent(StrategyActivity.this, "StrategyList");
                }
            }

            @Override
            public void onCollegePlanSelected(CollegePlanItem item, int position) {
                // When needScoreFill is false, VIP access is checked first. For example, with
                // vipAccess true, a plan with transcriptComplete 80 opens the score dialog, while
                // one with 100 does nothing; without access, the VIP dialog opens instead.
                if (needScoreFill) {
                    if (item.transcriptComplete < 100) {
                        showScoreDialog();
                    }
                } else {
                    if (vipAccess) {
                        if (item.transcriptComplete < 100) {
                            showScoreDialog();
                        }
                    } else {
                        showVipDialog();
                    }
                }
            }
        });
        levelId = intent.getIntExtra("levelId", -1);
        adviceType = intent.getIntExtra("adviceType", -1);
        // The title starts as the grade name for the intent's adviceType, which is turned into a
        // string for the lookup.
        titleView.setText(com.mivivel.wish.utils.AppInfo.getGradeName(this, String.valueOf(adviceType)));

        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        provinces = new ArrayList<>();
        levelTitles = getResources().getStringArray(R.array.filter_grade);
        filterTabs = getResources().getStringArray(R.array.strategy_filter_tab);
        // Must run before loadFilterData, which uses the adapters this creates.
        initDropDownMenu();
        initAdviceMenu();
        loadFilterData();
        // The first page loads only from applyPermission, after this permission check returns.
        checkPermission(9);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // An incoming Intent with isVIP set runs the permission check again, so access is
            // re-evaluated without recreating the activity; the loading flag skips this if a check
            // is already running.
            boolean isVip = intent.getBooleanExtra("isVIP", false);
            if (isVip) {
                checkPermission(9);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (dropDownMenu.b()) {
            dropDownMenu.a();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back: {
                finish();
                break;
            }
            case R.id.action_title: {
                // The advice popup opens below the title, moved by the negated offsets, only when
                // the drop-down's b() returns false.
                if (!dropDownMenu.b()) {
                    topRightMenu.a(titleView, -popXOffset, -popYOffset);
                }
                break;
            }
            case R.id.enroll_vip_open: {
                Intent openVipIntent = new Intent(this, VIPOpenActivity.class);
                openVipIntent.putExtra("from", 17);
                startActivity(openVipIntent);
                break;
            }
        }
    }

    @Override
    public void a() {
        if (refreshEnabled) {
            pageIndex = 0;
            loadPage(0, 20);
        }
    }

    @Override
    public void b() {
        loadPage(pageIndex, 20);
    }

}
