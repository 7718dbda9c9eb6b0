/*
 * Shows a paged, filterable list of recommended schools for one wish slot and saves the school the
 * user taps as that slot's choice. Startup reads preferences and intent extras and builds four
 * drop-down filters: province, college type, college tag and probability band. Their option lists
 * come from the shared AppInfo caches or from the server, and then the first page of schools
 * loads. A filter change or a VIP event clears the list and reloads from page 0 through
 * resetSchoolList, while i appends further pages to the same schools list the adapter shows.
 * Tapping a school builds a SingleWishInfo and either creates a plan before saving the wish or
 * saves it into the existing plan, then posts an EventBus2 update and closes.
 */
package com.mivivel.wish.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropmenu.DropDownMenu;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.a_2;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.MenuAdapter;
import com.mivivel.wish.adapter.RecommendSchoolAdapter3;
import com.mivivel.wish.adapter.MenuItemAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.ObjectListener;
import com.mivivel.wish.listener.EventListener;
import com.mivivel.wish.model.CollegeLevelItem;
import com.mivivel.wish.model.CollegeTagItem;
import com.mivivel.wish.model.CollegeTypeInfo;
import com.mivivel.wish.model.CollegeTypeItem;
import com.mivivel.wish.model.EventVIP;
import com.mivivel.wish.model.MenuEntry;
import com.mivivel.wish.model.ProvinceInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.RecommendSchoolInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.SingleWishInfo;
import com.mivivel.wish.model.wishForm.ScoreMsg;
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

public class SelectSchoolActivity extends MaterialBaseActivity implements View.OnClickListener, EventListener, ObjectListener, a_2 {
    /**
     * Level sent with school queries and wish submissions; it comes from the "levelId" extra, or
     * from preferences on the first loadSchools call when the extra is absent.
     */
    private String levelId;
    /**
     * Every row loaded so far, in order. The adapter is given this same list instance, so the tap
     * positions passed to onSchoolClick index straight into it.
     */
    List<RecommendSchoolInfo.ResultBean.ListBean> schools = new ArrayList<>();
    /**
     * University from the "universityId" extra; outside area ids 50 and 54, result rows with this
     * university are dropped before they reach the list.
     */
    private String universityId;
    private DropDownMenu dropDownMenu;
    /**
     * Plan id read from preferences. Null or "-1" means there is no plan yet, so the first tap
     * creates one and stores the new id here.
     */
    private String planId;
    private ListView listView;
    private RecommendSchoolAdapter3 schoolAdapter;
    /**
     * Wish slot from the "wishIndex" extra, -1 when it is missing; it is sent as willingIndex and
     * written into every SingleWishInfo.
     */
    private int wishIndex;
    private TextView selectedSchoolText;
    /**
     * Rebuilt by buildSingleWish on each tap and serialized by submitWish, so it must be set
     * before either submit path runs.
     */
    private SingleWishInfo singleWish;
    private List<View> filterViews = new ArrayList<>();
    private String[] filterNames;
    private MenuItemAdapter<ProvinceItem> provinceAdapter;
    private List<ProvinceItem> provinceItems;
    /**
     * Each selected* entry pairs the chosen row's position in its menu list (the key) with the row
     * item (the value). Position 0 is the "不限" or "按推荐" row, which loadSchools treats as no
     * filter.
     */
    private Map.Entry<Integer, ProvinceItem> selectedProvince;
    private MenuItemAdapter<CollegeTypeItem> collegeTypeAdapter;
    private Map.Entry<Integer, CollegeTypeItem> selectedCollegeType;
    private MenuItemAdapter<CollegeTagItem> collegeTagAdapter;
    private Map.Entry<Integer, CollegeTagItem> selectedCollegeTag;
    private MenuAdapter<CollegeLevelItem> levelAdapter;
    private List<CollegeLevelItem> levelItems;
    private Map.Entry<Integer, CollegeLevelItem> selectedLevel;
    private View emptyView;
    private SmartRefreshLayout refreshLayout;
    private Dialog shareDialog;
    /**
     * Zero-based page number sent as "p"; i raises it before each further load and resetSchoolList
     * sets it back to 0.
     */
    int pageIndex = 0;
    int pageSize = 10;
    private View tipLayout;
    private TextView tipText;
    /**
     * Total reported by the last successful school response; i compares it with schools.size().
     */
    int totalCount;
    /**
     * Value of WishPreferences.getAreaId. The values 50 and 54 switch the query endpoint, keep
     * every returned row and skip the selected-school label, and 54 also forces the tip text.
     */
    int schoolType;

    /**
     * The call order matters. initViews runs first because readIntentExtras writes to
     * selectedSchoolText and reads schoolType. readIntentExtras must come before loadSchools
     * because the query uses wishIndex, universityId and levelId. Registration with EventBus2 is
     * paired with the unregister in onDestroy, so onEvent only arrives while the activity exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        setToolbarTitle("备选志愿");
        initViews();
        readIntentExtras();
        loadSchools();
        EventBus2.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called with the adapter position of the tapped row. singleWish is built first because both
     * submitWish and the success path of submitPlan serialize it.
     */
    @Override
    public void onSchoolClick(int index) {
        buildSingleWish(index);
        RecommendSchoolInfo.ResultBean.ListBean selectedSchool = schools.get(index);
        if (planId == null || planId.equals("-1")) { //第一个志愿，创建志愿表
            submitPlan();
        } else { //从其他的志愿，添加志愿
            submitWish();
        }
    }

    /**
     * Wraps the tapped row in a one-school wish: slot wishIndex, the row's university, and a
     * single major at index 0 taken from the same row.
     */
    private void buildSingleWish(int index) {
        singleWish = new SingleWishInfo();
        singleWish.setIndex(wishIndex);
        singleWish.setUniversityId(schools.get(index).getUniversityId());
        List<SingleWishInfo.MajorBean> majorBeanList = new ArrayList<>();
        SingleWishInfo.MajorBean majorBean = new SingleWishInfo.MajorBean();
        majorBean.setIndex(0);
        majorBean.setMajorId(schools.get(index).getMajorId());
        majorBeanList.add(majorBean);
        singleWish.setMajor(majorBeanList);
    }

    private void readIntentExtras() {
        wishIndex = getIntent().getIntExtra("wishIndex", -1);
        universityId = getIntent().getStringExtra("universityId");
        levelId = getIntent().getStringExtra("levelId");
        getIntent().getIntExtra("majorCount", 0);
        String schoolName = getIntent().getStringExtra("schoolName");
        // The name is cut at the first ASCII "(" and then at the first full-width "（". For
        // example, "Alpha University(North)" is shown as "已选Alpha University". Nothing is shown
        // when no name was passed or the area id is 50 or 54.
        if (schoolName != null && schoolType != 54 && schoolType != 50) {
            String[] split = schoolName.split("\\(");
            split = split[0].split("（");
            String name = split[0];
            selectedSchoolText.setText("已选" + name);
        }

        // The stored value is one less than the slot: wishIndex 3 saves "2", and a missing extra
        // (-1) saves "-2".
        WishPreferences.saveWishIndex(this, String.valueOf(wishIndex - 1));

    }

    /**
     * The four menu views are added in the same order as the tab titles from
     * R.array.filter_school. So tab 0 is province, 1 college type, 2 college tag and 3 probability
     * band, and onTabItemClick depends on that order.
     */
    private void initFilterMenu() {
        filterNames = getResources().getStringArray(R.array.filter_school);

        View provinceMenu = createProvinceMenu(this);
        View typeMenu = createCollegeTypeMenu(this);
        View tagMenu = createCollegeTagMenu(this);
        View levelMenu = createLevelMenu(this);
        filterViews.add(provinceMenu);
        filterViews.add(typeMenu);
        filterViews.add(tagMenu);
        filterViews.add(levelMenu);

        dropDownMenu.setDropDownMenu(Arrays.asList(filterNames), filterViews);
        dropDownMenu.setOnTabItemClickListener(new DropDownMenu.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int index) {
                // Each time a tab opens, its adapter is refilled from the current list. If a
                // choice exists, its stored position is passed back so it shows as selected. Index
                // 0, and any index not 1 to 3, takes the province branch.
                if (index == 1) {
                    if (selectedCollegeType != null) {
                        collegeTypeAdapter.setItemsAndSelect(AppInfo.collegeTypes, selectedCollegeType.getKey());
                    } else {
                        collegeTypeAdapter.setItems(AppInfo.collegeTypes);
                    }
                    collegeTypeAdapter.notifyDataSetChanged();
                } else if (index == 2) {
                    if (selectedCollegeTag != null) {
                        collegeTagAdapter.setItemsAndSelect(AppInfo.collegeTags, selectedCollegeTag.getKey());
                    } else {
                        collegeTagAdapter.setItems(AppInfo.collegeTags);
                    }
                    collegeTagAdapter.notifyDataSetChanged();
                } else if (index == 3) {
                    if (selectedLevel != null) {
                        levelAdapter.setItemsAndSelection(levelItems, selectedLevel.getKey());
                    } else {
                        levelAdapter.setItems(levelItems);
                    }
                    levelAdapter.notifyDataSetChanged();
                } else {
                    if (selectedProvince != null) {
                        provinceAdapter.setItemsAndSelect(provinceItems, selectedProvince.getKey());
                    } else {
                        provinceAdapter.setItems(provinceItems);
                    }
                    provinceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 加载省份信息
     */
    private void loadProvinces() {
        // Without a stored sn token the user is sent to LoginActivity and this activity finishes
        // before any request; every request method here starts with the same guard.
        String token = WishPreferences.getSn();
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // The token and the app info JSON go as headers; this request sends no form parameters.
        HttpUtils.post()
                .url("https://api.wish-service.example/api/3.0/biz/province.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", token)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()).build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Only status 1 with a result is parsed. Any other response passes null to
                        // applyProvinces, which leaves the menu unchanged, and status 0 with a
                        // message also shows that message.
                        if (response != null && response.status == 1 && response.result != null) {
                            ProvinceInfo provinceInfo = JSON.parseObject(response.result.toString(), ProvinceInfo.class);
                            List<ProvinceItem> items = null;
                            if (provinceInfo != null && provinceInfo.provinces != null) {
                                items = provinceInfo.provinces;
                            }
                            // cache true stores the fetched list in AppInfo.provinces, so
                            // later loadFilterData calls skip this request.
                            applyProvinces(items, true);
                        } else {
                            applyProvinces(null, true);
                            if (response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)) {
                                TipUtils.showToast(SelectSchoolActivity.this, response.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A false return from NetworkErrorHandler.handle means it did not deal
                        // with the error, so a generic message is shown instead.
                        if (!NetworkErrorHandler.handle(SelectSchoolActivity.this, e)) {
                            TipUtils.showToast(SelectSchoolActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * 加载院校特色
     */
    private void loadCollegeTypes() {
        String token = WishPreferences.getSn();
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // A single request returns both college types and college tags, which is why
        // loadFilterData avoids issuing it twice.
        HttpUtils.post()
                .url("https://api.wish-service.example/api/3.0/biz/universityFeatureV2.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", token)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()).build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            CollegeTypeInfo typeInfo = JSON.parseObject(response.result.toString(), CollegeTypeInfo.class);
                            // Tags are applied only when the types list is present; a result
                            // without types passes null to both, leaving both menus as they were.
                            if (typeInfo != null && typeInfo.universityTypes != null) {
                                applyCollegeTypes(typeInfo.universityTypes, true);
                                applyCollegeTags(typeInfo.universityTags, true);
                            } else {
                                applyCollegeTypes(null, true);
                                applyCollegeTags(null, true);
                            }
                            // Runs after the type cache may have been filled, because
                            // restoreCollegeType reads AppInfo.collegeTypes.
                            restoreCollegeType();
                        } else {
                            applyCollegeTypes(null, true);
                            applyCollegeTags(null, true);
                            if (response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)) {
                                TipUtils.showToast(SelectSchoolActivity.this, response.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(SelectSchoolActivity.this, e)) {
                            TipUtils.showToast(SelectSchoolActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * initFilterMenu creates the four filter adapters, so it must run before restoreCollegeType
     * and loadFilterData, which fill them. provinceItems is created just before because
     * applyProvinces and the province tab clear and reuse that list.
     */
    private void initViews() {
        // schoolType and planId are read here, before readIntentExtras and loadSchools use them.
        schoolType = WishPreferences.getAreaId(this);
        planId = WishPreferences.getPlanId(this);
        listView = (ListView) findViewById(R.id.recommend_school_list);
        selectedSchoolText = (TextView) findViewById(R.id.tv_selected_school);

        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        tipLayout = findViewById(R.id.ll_tip);
        tipText = (TextView) findViewById(R.id.tv_tip);
        refreshLayout.I(false);
        refreshLayout.H(true);
        refreshLayout.K(this);

        findViewById(R.id.tv_school_search).setOnClickListener(this);

        // The adapter starts with no data; loadSchools later hands it the schools list.
        schoolAdapter = new RecommendSchoolAdapter3(this, R.layout.item_recommend_college, null);
        listView.setAdapter(schoolAdapter);

        // Row taps come back through onSchoolClick.
        schoolAdapter.setOnItemSelectListener(this);
        // The dialog's close button is routed through onClick, which dismisses it.
        shareDialog = new Dialog(this);
        View shareView = LayoutInflater.from(this).inflate(R.layout.dialog_share_success, null);
        View closeView = shareView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        shareDialog.setContentView(shareView);
        provinceItems = new ArrayList<>();
        initFilterMenu();
        restoreCollegeType();
        loadFilterData();
    }

    /**
     * Each filter is filled from its AppInfo cache when the cache holds items; otherwise the data
     * is requested.
     */
    public void loadFilterData() {
        boolean loadTypes = true;

        List<ProvinceItem> items = AppInfo.provinces;
        if (items == null || items.size() <= 0) {
            loadProvinces();
        } else {
            applyProvinces(AppInfo.provinces, false);
        }

        List<CollegeTypeItem> typeItems = AppInfo.collegeTypes;
        if (typeItems == null || typeItems.size() <= 0) {
            // loadTypes becomes false once loadCollegeTypes is requested, because that request
            // also fills the tags. If both caches are empty, one request is sent. If types are
            // cached but tags are empty, the tags branch sends one request. If both are cached,
            // none is sent.
            loadTypes = false;
            loadCollegeTypes();
        } else {
            applyCollegeTypes(AppInfo.collegeTypes, false);
        }

        List<CollegeTagItem> tagItems = AppInfo.collegeTags;
        if (tagItems == null || tagItems.size() <= 0) {
            if (loadTypes) {
                loadCollegeTypes();
            }
        } else {
            applyCollegeTags(AppInfo.collegeTags, false);
        }

        // The probability bands are built locally and never requested.
        initLevelFilter();
    }

    /**
     * With totalCount 25 and 24 rows loaded, 24 + 1 >= 25, so b() is called on the layout; with 20
     * rows it is not. Either way pageIndex goes up by one and the next page is requested.
     */
    @Override
    public void i(j refreshLayout) {
        if (schools.size() + 1 >= totalCount) {
            refreshLayout.b();
        }
        pageIndex++;
        loadSchools();
    }

    /**
     * 按筛选条件分页加载推荐院校
     */
    private void loadSchools() {
        String token = WishPreferences.getSn();
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // A null levelId is filled from preferences once and then kept for later pages and for
        // submitWish.
        if (levelId == null) {
            levelId = WishPreferences.getKeyLevelOrNull(this);
        }

        // p is the zero-based pageIndex and s the fixed pageSize of 10; the same map also carries
        // the slot and any chosen filters.
        Map<String, String> params = new HashMap<>();
        params.put("levelId", levelId);
        params.put("willingIndex", wishIndex + "");
        params.put("type", "2");
        params.put("p", pageIndex + "");
        params.put("s", pageSize + "");

        // The key > 0 test keeps the position-0 "不限" row (id -1) from being sent; the province
        // check also skips any row whose id is not positive.
        if (selectedProvince != null && selectedProvince.getKey() > 0 && selectedProvince.getValue().id > 0) {
            params.put("provinceIds", selectedProvince.getValue().id + "");
        }

        if (selectedCollegeType != null && selectedCollegeType.getKey() > 0) {
            params.put("universityTypeIds", selectedCollegeType.getValue().id + "");
        }

        if (selectedCollegeTag != null && selectedCollegeTag.getKey() > 0) {
            params.put("universityTagIds", selectedCollegeTag.getValue().id + "");
        }

        // The band is sent by its label: choosing position 3 sends probabilityRange "61%-70%".
        if (selectedLevel != null && selectedLevel.getKey() > 0) {
            params.put("probabilityRange", selectedLevel.getValue().levelName);
        }

        String url;
        // Area ids 50 and 54 query one endpoint and every other area queries another; both take
        // the same parameters.
        if (schoolType == 50 || schoolType == 54) {
            url = "https://api.wish-service.example/api/3.0/apply4college/predict/majorUniversityWithWillingIndex.json";
        } else {
            url = "https://api.wish-service.example/api/3.0/apply4college/predict/universityWithWillingIndex.json";
        }

        HttpUtils.post()
                .url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", token).params(params).build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Responses other than status 1 with a result leave the list as it was;
                        // onAfter still updates the empty view.
                        if (response != null && response.status == 1 && response.result != null) {
                            RecommendSchoolInfo.ResultBean recommendSchoolInfo = JSON.parseObject(response.result.toJSONString(), RecommendSchoolInfo.ResultBean.class);
                            // The tip row follows the server's isShowPredictedScore flag, except
                            // that area id 54 always shows it with the fill_sd_tip text.
                            if (recommendSchoolInfo.isShowPredictedScore()) {
                                tipLayout.setVisibility(View.VISIBLE);
                            } else {
                                tipLayout.setVisibility(View.GONE);
                            }
                            if (schoolType == 54) {
                                tipLayout.setVisibility(View.VISIBLE);
                                tipText.setText(R.string.fill_sd_tip);
                            }
                            totalCount = recommendSchoolInfo.getTotal();

                            // Rows are appended, so earlier pages stay. For other areas each row
                            // whose universityId equals the passed universityId is dropped, and
                            // when no universityId was passed every row is kept.
                            if (schoolType == 50 || schoolType == 54) {
                                schools.addAll(recommendSchoolInfo.getList());
                            } else {
                                for (RecommendSchoolInfo.ResultBean.ListBean schoolsListBean : recommendSchoolInfo.getList()) {
                                    if (!schoolsListBean.getUniversityId().equals(universityId)) {
                                        schools.add(schoolsListBean);
                                    }
                                }
                            }

                            // The adapter gets the same list instance each time, followed by a
                            // redraw.
                            schoolAdapter.setData(schools);
                            schoolAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Hides the loading indicator and shows the empty view only while schools
                        // has no rows.
                        hideLoading();
                        super.onAfter(id);
                        if (refreshLayout.A()) {
                            refreshLayout.q(true);
                        }
                        if (schools == null || schools.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // The loading indicator appears before the request goes out.
                        showLoading();
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(SelectSchoolActivity.this, e)) {
                            TipUtils.showToast(SelectSchoolActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * 第一个志愿，创建志愿表
     */
    private void submitPlan() {

        // This local level comes from preferences and shadows the levelId field, so the plan is
        // created for the stored level even when the extra supplied another.
        String token = WishPreferences.getSn();
        String levelId = WishPreferences.getKeyLevelOrNull(this);
        if (TextUtils.isEmpty(token)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("levelId", levelId);
        params.put("type", "2");
        params.put("isCompleted", "0");
        params.put("source", "2");
        // This is the only request here with an explicit connection timeout, 20000 ms.
        HttpUtils.post()
                .url("https://api.wish-service.example/api/3.0/apply4college/plan/update.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", token).params(params).build()
                .connTimeOut(20000)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // The new id is assigned to planId before submitWish runs because
                        // submitWish sends it as "id". It is also saved to preferences, which
                        // initViews reads, so a later opening of this activity goes straight to
                        // submitWish.
                        if (response != null && response.status == 1 && response.result != null) {
                            String result = response.result.toJSONString();
                            JSONObject object = JSON.parseObject(result);
                            planId = object.getIntValue("id") + "";
                            submitWish();
                            WishPreferences.savePlanId(SelectSchoolActivity.this, planId);
                        } else {
                            TipUtils.showToast(SelectSchoolActivity.this, "请购买服务");
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(SelectSchoolActivity.this, e)) {
                            TipUtils.showToast(SelectSchoolActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * Saves singleWish into plan planId at slot wishIndex; the wish travels as JSON in
     * singlePlanStr.
     */
    private void submitWish() {
        String token = WishPreferences.getSn();
        if (TextUtils.isEmpty(token)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("levelId", levelId);
        params.put("id", planId + "");
        params.put("source", "2");
        params.put("singlePlanStr", JSON.toJSONString(singleWish));
        params.put("type", "2");
        params.put("willingIndex", wishIndex + "");
        HttpUtils.post()
                .url("https://api.wish-service.example/api/3.0/apply4college/plan/updateOfIndex.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", token).params(params).build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // On success a ScoreMsg with update true is posted on EventBus2 before the
                        // activity finishes, so registered listeners can refresh.
                        if (response != null && response.status == 1 && response.result != null) {
                            ScoreMsg msg = new ScoreMsg();
                            msg.update = true;
                            EventBus2.getInstance().post(msg);
                            Toast.makeText(SelectSchoolActivity.this, "填报成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (response != null && response.status == 810103) {
                            TipUtils.showToast(SelectSchoolActivity.this, "请先分享或者购买VIP");
                        } else {
                            TipUtils.showToast(SelectSchoolActivity.this,
                                    response != null ? response.msg : getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(SelectSchoolActivity.this, e)) {
                            TipUtils.showToast(SelectSchoolActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * Back first closes an open filter menu and only leaves the activity when no menu is showing.
     */
    @Override
    public void onBackPressed() {
        if (dropDownMenu.isShowing()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Serves two views with separate checks: the dialog's close button and the search entry. The
     * search screen receives the current levelId.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_close) {
            shareDialog.dismiss();
        }
        if (viewId == R.id.tv_school_search) {
            Intent jumpIntent = new Intent(this, EnrollCollegeSearchActivity.class);
            jumpIntent.putExtra("levelId", levelId);
            startActivity(jumpIntent);
        }
    }

    @Override
    public void onEvent(Object ev) {
        if (ev instanceof EventVIP) {
            boolean isVIP = ((EventVIP) ev).isVIP;
            // Becoming VIP reloads the list from its first page with the current filters.
            if (isVIP) {
                resetSchoolList();
            }
        }
    }

    private void resetSchoolList() {
        // Both the activity list and the adapter list are cleared and the page starts again at 0
        // before loading, so results for the new filters aren't appended to the old ones.
        schools.clear();
        pageIndex = 0;
        schoolAdapter.setData(null);
        schoolAdapter.notifyDataSetChanged();
        loadSchools();
    }

    /**
     * 处理省份数据出来结果
     */
    private void applyProvinces(List<ProvinceItem> items, boolean cache) {
        // Null or empty input leaves the menu unchanged. Otherwise provinceItems is rebuilt with
        // "不限" (id -1) at position 0 followed by copies of each item, so the cached
        // AppInfo.provinces list itself gets no extra row. For example, 31 provinces give 32 rows,
        // with position 1 holding the first province.
        if (items != null && items.size() > 0) {
            if (cache) {
                AppInfo.provinces = items;
            }
            provinceItems.clear();
            provinceItems.add(0, new ProvinceItem(-1, "不限"));

            for (ProvinceItem item : items) {
                ProvinceItem itemMenu = new ProvinceItem(item.id, item.name);
                provinceItems.add(itemMenu);
            }
            if (selectedProvince != null) {
                provinceAdapter.setItemsAndSelect(provinceItems, selectedProvince.getKey());
            } else {
                provinceAdapter.setItems(provinceItems);
            }
            // Runs after either branch, so the province adapter always ends with position 0
            // selected.
            provinceAdapter.setSelectedPosition(0);
        }
    }

    /**
     * 处理特色数据出来结果
     */
    private void applyCollegeTypes(List<CollegeTypeItem> items, boolean cache) {
        // When cache is true, "不限" is inserted into the same list that is stored in
        // AppInfo.collegeTypes, so the shared cache always starts with it. With cache false
        // the list is taken as already prefixed and nothing is added. The passed list is changed
        // in place.
        if (items != null && items.size() > 0) {
            if (cache) {
                AppInfo.collegeTypes = items;
                items.add(0, new CollegeTypeItem(-1, "不限"));
            }
            // The adapter is given AppInfo.collegeTypes rather than items; from loadFilterData
            // with cache false, these are the same list.
            if (selectedCollegeType != null) {
                collegeTypeAdapter.setItemsAndSelect(AppInfo.collegeTypes, selectedCollegeType.getKey());
            } else {
                collegeTypeAdapter.setItems(AppInfo.collegeTypes);
            }
            collegeTypeAdapter.setSelectedPosition(0);
        }
    }

    /**
     * 处理标签数据出来结果
     */
    private void applyCollegeTags(List<CollegeTagItem> items, boolean cache) {
        // Same rule as applyCollegeTypes: the shared AppInfo.collegeTags gets "不限" at
        // position 0 only when it is first cached, so a cached list is never prefixed twice.
        if (items != null && items.size() > 0) {
            if (cache) {
                AppInfo.collegeTags = items;
                items.add(0, new CollegeTagItem(-1, "不限"));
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
     * The list holds seven rows. Position 0 is "按推荐" (id -1), and positions 1 to 6 hold the bands
     * "41%-50%" to "91%-99%" with ids 4 to 9. It is rebuilt on each loadFilterData call.
     */
    private void initLevelFilter() {
        levelItems = new ArrayList<>();
        CollegeLevelItem levelItem4 = new CollegeLevelItem(4, "41%-50%");
        CollegeLevelItem levelItem5 = new CollegeLevelItem(5, "51%-60%");
        CollegeLevelItem levelItem6 = new CollegeLevelItem(6, "61%-70%");
        CollegeLevelItem levelItem7 = new CollegeLevelItem(7, "71%-80%");
        CollegeLevelItem levelItem8 = new CollegeLevelItem(8, "81%-90%");
        CollegeLevelItem levelItem9 = new CollegeLevelItem(9, "91%-99%");

        levelItems.add(levelItem4);
        levelItems.add(levelItem5);
        levelItems.add(levelItem6);
        levelItems.add(levelItem7);
        levelItems.add(levelItem8);
        levelItems.add(levelItem9);
        // Added last but inserted at index 0, so the no-band row always comes first and is the one
        // loadSchools skips.
        levelItems.add(0, new CollegeLevelItem(-1, "按推荐"));
        if (selectedLevel != null) {
            levelAdapter.setItemsAndSelection(this.levelItems, selectedLevel.getKey());
        } else {
            levelAdapter.setItems(this.levelItems);
        }
        levelAdapter.setSelectedPosition(0);
    }

    /**
     * Each filter menu inflates R.layout.filter_menu and creates its adapter inline, assigning the
     * field at the moment the list gets it.
     */
    private View createLevelMenu(Context context) {
        View menuLayout = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView menuList = (ListView) menuLayout.findViewById(R.id.menu_list);
        menuList.setAdapter(levelAdapter = new MenuAdapter(context));
        menuList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Selecting a row stores its position and item and reloads from page 0 with the
                // new band. The tab is then retitled "概率" for position 0, or the band label
                // otherwise, and the menu closes.
                levelAdapter.setSelectedPosition(index);
                CollegeLevelItem levelItem = levelAdapter.getItem(index);
                selectedLevel = new MenuEntry<>(index, levelItem);

                resetSchoolList();

                dropDownMenu.setTabText(index == 0 ? "概率" : selectedLevel.getValue().levelName);
                dropDownMenu.closeMenu();
            }
        });

        return menuLayout;
    }

    private View createCollegeTypeMenu(Context context) {
        View menuLayout = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView menuList = (ListView) menuLayout.findViewById(R.id.menu_list);
        menuList.setAdapter(collegeTypeAdapter = new MenuItemAdapter(context));
        menuList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Same pattern as the band menu: the choice is stored by position, the list
                // reloads from page 0, and the tab reads "类别" when position 0 is chosen.
                collegeTypeAdapter.setSelectedPosition(index);
                CollegeTypeItem provinceItem = collegeTypeAdapter.getItem(index);
                selectedCollegeType = new MenuEntry<>(index, provinceItem);

                resetSchoolList();

                dropDownMenu.setTabText(index == 0 ? "类别" : provinceItem.name);
                dropDownMenu.closeMenu();
            }
        });

        return menuLayout;
    }

    private View createCollegeTagMenu(Context context) {
        View menuLayout = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView menuList = (ListView) menuLayout.findViewById(R.id.menu_list);
        menuList.setAdapter(collegeTagAdapter = new MenuItemAdapter(context));
        menuList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Same pattern again for tags; the tab reads "层次" when position 0 is chosen.
                collegeTagAdapter.setSelectedPosition(index);
                CollegeTagItem provinceItem = collegeTagAdapter.getItem(index);
                selectedCollegeTag = new MenuEntry<>(index, provinceItem);

                resetSchoolList();

                dropDownMenu.setTabText(index == 0 ? "层次" : provinceItem.name);
                dropDownMenu.closeMenu();
            }
        });

        return menuLayout;
    }

    private View createProvinceMenu(Context context) {
        View menuLayout = getLayoutInflater().inflate(R.layout.filter_menu, null);
        final ListView menuList = (ListView) menuLayout.findViewById(R.id.menu_list);
        menuList.setAdapter(provinceAdapter = new MenuItemAdapter(context));
        menuList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int index, long l) {
                // The work is posted to the list's message queue, so it runs after the current
                // click dispatch returns. A null item is ignored, and an item without a name puts
                // the tab's original title, filterNames[0], back.
                menuList.post(new Runnable() {
                    @Override
                    public void run() {
                        ProvinceItem provinceItem = provinceAdapter.getItem(index);
                        if (provinceItem != null) {
                            if (!TextUtils.isEmpty(provinceItem.name)) {
                                dropDownMenu.setTabText(index == 0 ? "地区" : provinceItem.name);
                            } else {
                                dropDownMenu.setTabText(filterNames[0]);
                            }
                            selectedProvince = new MenuEntry<>(index, provinceItem);
                            provinceAdapter.setSelectedPosition(index);
                            dropDownMenu.closeMenu();
                            resetSchoolList();
                        }
                    }
                });
            }
        });
        return menuLayout;
    }

    /**
     * Looks through the cached types for the last one whose name equals collegeType. When that
     * item has a positive id, it becomes selectedCollegeType with the id as the entry key.
     */
    private void restoreCollegeType() {
        String collegeType = null;
        List<CollegeTypeItem> types = AppInfo.collegeTypes;
        if (types != null && types.size() > 0 && TextUtils.isEmpty(collegeType)) {
            CollegeTypeItem typeSelected = null;
            for (CollegeTypeItem item : AppInfo.collegeTypes) {
                if (TextUtils.equals(item.name, collegeType)) {
                    typeSelected = item;
                }
            }
            if (typeSelected != null && typeSelected.id > 0) {
                selectedCollegeType = new MenuEntry<>((int) typeSelected.id, typeSelected);
            }
        }
    }
}
