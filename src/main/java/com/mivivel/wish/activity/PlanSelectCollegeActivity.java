/*
 * Shows a paged list of colleges offering one major for an optional project, driven by four
 * drop-down filters: level, province, grade and tag. onCreate builds the menus and then calls
 * loadMajors; each response refills or extends MajorPlanAdapter. The first successful response
 * also fills the level, tag and province menus, and every response redraws the grade menu's
 * overlays. Menu taps, pull-to-refresh, returns from the score and detail screens, and a new
 * intent carrying isVIP all restart at page 0. The filterChanged flag decides whether a request
 * shows the loading overlay, and pageIndex holds the next page for load-more.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.MajorPlanAdapter;
import com.mivivel.wish.adapter.MenuAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeLevelItem;
import com.mivivel.wish.model.CollegePlanTaglItem;
import com.mivivel.wish.model.GaoKaoScoreInfo;
import com.mivivel.wish.model.GradeTagItem;
import com.mivivel.wish.model.MajorPlanInfo;
import com.mivivel.wish.model.MajorPlanItem;
import com.mivivel.wish.model.MenuEntry;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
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
 * Acts as its own click listener for the back icon and the major title, and as the XListView
 * listener for pull-to-refresh and load-more.
 */
public class PlanSelectCollegeActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private TextView majorNumText;
    private DropDownMenu dropDownMenu;
    private LinearLayout noDataLayout;
    private XListView collegeListView;
    /**
     * Major name from the launching intent, cut at the first full-width opening parenthesis; sent
     * as the keyword parameter and passed on to the search screen.
     */
    private String majorKeyword;
    private MajorPlanAdapter collegeAdapter;

    /**
     * Read from the intent with a default of 0; loadMajors sends it only when it is above 0.
     */
    private int projectId;

    private RelativeLayout vipLayout;
    private RelativeLayout scoreLayout;
    private RelativeLayout noGradeDataLayout;

    /**
     * Menu panels in tab order: level, province, grade, tag. This order must match tabTitles and
     * the tab indices tested in initDropDownMenu.
     */
    private List<View> menuViews = new ArrayList<>();
    private String[] tabTitles;

    private MenuAdapter<CollegeLevelItem> levelMenuAdapter;
    private MenuAdapter<CollegePlanTaglItem> tagMenuAdapter;
    private MenuAdapter<ProvinceItem> provinceMenuAdapter;
    private MenuAdapter<GradeTagItem> gradeMenuAdapter;

    //第一次进入 加载过滤条件
    private volatile boolean firstLoad = true;
    /**
     * Next page number to request. It is reset to 0 on refresh and becomes p + 1 after a page that
     * returned rows.
     */
    private volatile int pageIndex;
    /**
     * When true, loadMajors always sends a fixed levelId and ignores the level menu.
     */
    private boolean isZhuanKe;
    private List<CollegeLevelItem> levelList;
    private List<GradeTagItem> gradeList;
    /**
     * Each selection stores the tapped position as the key and the item as the value. A key of 0
     * is the leading catch-all entry, so no filter parameter is sent for it.
     */
    private Map.Entry<Integer, CollegeLevelItem> selectedLevel;
    private Map.Entry<Integer, CollegePlanTaglItem> selectedTag;
    private Map.Entry<Integer, ProvinceItem> selectedProvince;
    private Map.Entry<Integer, GradeTagItem> selectedGrade;

    /**
     * True when the next request should show the loading overlay. Filter taps and explicit reloads
     * set it, and onAfter clears it once the overlay is hidden, so a plain pull-to-refresh does
     * not show the overlay.
     */
    private volatile boolean filterChanged = true;
    /**
     * Holds copies of the server's locations, with the catch-all entry at index 0; the province
     * tab reuses it each time it opens.
     */
    public List<ProvinceItem> provinceList;
    /**
     * Set by updateGradeLayout from the last response; it decides whether the score button fetches
     * the existing report or opens the plain score form.
     */
    private boolean chargeProject = false;
    /**
     * Sent as the isEdit extra to the score screen. loadScoreReport sets it from whether the
     * server returned a report card.
     */
    private volatile boolean isEditScore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_select_college);
        ImageView backBtn = (ImageView) findViewById(R.id.search_icon_left);
        backBtn.setOnClickListener(this);
        TextView majorName = (TextView) findViewById(R.id.tv_major_name);
        majorName.setOnClickListener(this);
        majorNumText = (TextView) findViewById(R.id.tv_major_num);
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        collegeListView = (XListView) findViewById(R.id.college_list);
        Intent intent = getIntent();
        //传递过来的项目ID
        projectId = intent.getIntExtra("projectId", 0);
        String majorStr = intent.getStringExtra("majorName");
        // Example: "Physics（Honors）" gives the keyword "Physics". A name without the full-width
        // parenthesis is used whole, and null or empty stays as it is.
        if (!TextUtils.isEmpty(majorStr) && majorStr.contains("（")) {
            int length = majorStr.indexOf("（");
            majorKeyword = majorStr.substring(0, length);
        } else {
            majorKeyword = majorStr;
        }
        isZhuanKe = intent.getBooleanExtra("isZhuanKe", false);
        if (!TextUtils.isEmpty(majorKeyword)) {
            majorName.setText(majorKeyword);
        }
        collegeAdapter = new MajorPlanAdapter(this);
        collegeListView.setAdapter(collegeAdapter);
        collegeListView.setXListViewListener(this);
        // Load-more starts disabled and is enabled only after a page comes back with 20 or more
        // rows.
        collegeListView.setPullRefreshEnable(true);
        collegeListView.setPullLoadEnable(false);
        collegeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView can add header rows, so the tapped position is shifted to an adapter
                // index; a negative result means a header was tapped and is ignored.
                position = position - collegeListView.getHeaderViewsCount();
                if (position >= 0) {
                    MajorPlanItem planItem = collegeAdapter.getPlanItem(position);
                    if (planItem != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("majorItem", planItem);
                        Intent intent = new Intent(PlanSelectCollegeActivity.this, PlanMajorDetailActivity.class);
                        intent.putExtras(bundle);
                        intent.putExtra("projectId", projectId);
                        // Request code 1001 brings the result back to onActivityResult, which
                        // reloads when the detail screen returns needRefresh.
                        startActivityForResult(intent, 1001);
                        AVAnalytics.onEvent(PlanSelectCollegeActivity.this, "4PlanSelectCollegeList");
                    }
                }
            }
        });

        // Both lists are created before any response arrives, because the tab listener and
        // initFilterData refill and read them later.
        provinceList = new ArrayList<>();
        gradeList = new ArrayList<>();
        // Must run before the first loadMajors, because the response handler uses the menu
        // adapters and the grade overlay layouts created here.
        initDropDownMenu();
        pageIndex = 0;
        loadMajors(0, 20);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only an intent carrying isVIP true triggers a reload; it restarts at page 0 with the
            // loading overlay.
            boolean isVIP = intent.getBooleanExtra("isVIP", false);
            if (isVIP) {
                filterChanged = true;
                pageIndex = 0;
                loadMajors(0, 20);
            }
        }
    }

    private View createLevelMenu(Context context) {
        View menuView = getLayoutInflater().inflate(R.layout.filter_menu, null);
        ListView menuListView = (ListView) menuView.findViewById(R.id.menu_list);
        levelMenuAdapter = new MenuAdapter<>(context);
        menuListView.setAdapter(levelMenuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the coming refresh as a filter change so the loading overlay is shown.
                filterChanged = true;
                levelMenuAdapter.setSelectedPosition(position);
                CollegeLevelItem selectedItem = levelMenuAdapter.getItem(position);
                // Keeps the position and the item together, so the highlight can be restored when
                // the tab reopens and loadMajors can skip position 0.
                selectedLevel = new MenuEntry<>(position, selectedItem);
                onRefresh();
                // Position 0 is the catch-all entry, so the tab goes back to its default title;
                // any other choice shows the chosen level name.
                dropDownMenu.setTabText(position == 0 ? tabTitles[0] : selectedLevel.getValue().levelName);
                dropDownMenu.closeMenu();
            }
        });
        return menuView;
    }

    private View createProvinceMenu(Context context) {
        View menuView = getLayoutInflater().inflate(R.layout.filter_menu, null);
        ListView menuListView = (ListView) menuView.findViewById(R.id.menu_list);
        provinceMenuAdapter = new MenuAdapter<>(context);
        menuListView.setAdapter(provinceMenuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterChanged = true;
                provinceMenuAdapter.setSelectedPosition(position);
                ProvinceItem selectedItem = provinceMenuAdapter.getItem(position);
                selectedProvince = new MenuEntry<>(position, selectedItem);
                dropDownMenu.setTabText(position == 0 ? tabTitles[1] : selectedProvince.getValue().name);
                onRefresh();
                dropDownMenu.closeMenu();
            }
        });
        return menuView;
    }

    private View createTagMenu(Context context) {
        View menuView = getLayoutInflater().inflate(R.layout.filter_menu, null);
        ListView menuListView = (ListView) menuView.findViewById(R.id.menu_list);
        tagMenuAdapter = new MenuAdapter<>(context);
        menuListView.setAdapter(tagMenuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterChanged = true;
                tagMenuAdapter.setSelectedPosition(position);
                CollegePlanTaglItem selectedItem = tagMenuAdapter.getItem(position);
                selectedTag = new MenuEntry<>(position, selectedItem);
                onRefresh();
                // The tag menu is the fourth tab, so its default title is tabTitles[3] even though
                // this method is written after the province menu.
                dropDownMenu.setTabText(position == 0 ? tabTitles[3] : selectedTag.getValue().name);
                dropDownMenu.closeMenu();
            }
        });
        return menuView;
    }


    private View createGradeMenu(Context context) {
        View menuView = getLayoutInflater().inflate(R.layout.filter_grade_menu, null);
        ListView menuListView = (ListView) menuView.findViewById(R.id.menu_list);
        // The grade panel holds three overlays besides the list. updateGradeLayout shows at most
        // one of them based on each response.
        vipLayout = (RelativeLayout) menuView.findViewById(R.id.vip_lay);
        Button vipOpenBtn = (Button) menuView.findViewById(R.id.vip_open_btn);
        scoreLayout = (RelativeLayout) menuView.findViewById(R.id.score_lay);
        noGradeDataLayout = (RelativeLayout) menuView.findViewById(R.id.no_grade_data_lay);
        Button scoreBtn = (Button) menuView.findViewById(R.id.score_btn);
        gradeMenuAdapter = new MenuAdapter<>(context);
        menuListView.setAdapter(gradeMenuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterChanged = true;
                gradeMenuAdapter.setSelectedPosition(position);
                GradeTagItem selectedItem = gradeMenuAdapter.getItem(position);
                selectedGrade = new MenuEntry<>(position, selectedItem);
                dropDownMenu.setTabText(position == 0 ? tabTitles[2] : selectedGrade.getValue().name);
                onRefresh();
                dropDownMenu.closeMenu();
            }
        });
        vipOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlanSelectCollegeActivity.this, VIPOpenActivity.class);
                intent.putExtra("from", 18);
                startActivity(intent);
            }
        });
        scoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chargeProject comes from the last response. For such a project the current
                // report is fetched first so the score form can open prefilled; otherwise the form
                // opens empty. Both use request code 1000, so a save triggers a reload.
                if (chargeProject) {
                    loadScoreReport();
                } else {
                    Intent intent = new Intent(PlanSelectCollegeActivity.this, CompleteScoreActivity.class);
                    startActivityForResult(intent, 1000);
                }
            }
        });
        return menuView;
    }

    private void loadScoreReport() {
        String sn = WishPreferences.getSn();
        // Without a stored sn the request cannot be made, so the user is sent to login and this
        // screen is closed.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils.post()
                    .url("https://api.service.example/api/2.0/biz/ncee/report/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build().execute(new JsonCallback() {
                public void onResult(ResultInfo response, int id) {
                    // Only status 1 with a result is parsed. Status 0 shows the server message,
                    // and any other response is ignored silently.
                    if (response != null && response.status == 1 && response.result != null) {
                        GaoKaoScoreInfo scoreReport = JSONObject.parseObject(response.result.toString(), GaoKaoScoreInfo.class);
                        // With no report card the form opens empty and isEdit is true; with a card
                        // it opens prefilled and isEdit is false.
                        if (scoreReport == null || scoreReport.nceeReportCard == null) {
                            isEditScore = true;
                            openCompleteScore(null);
                        } else {
                            isEditScore = false;
                            openCompleteScore(scoreReport.nceeReportCard);
                        }
                    } else if (response != null && response.status == 0) {
                        TipUtils.showToast(PlanSelectCollegeActivity.this, response.msg);
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    // Unlike loadMajors, this request always shows and hides the loading overlay,
                    // whatever filterChanged holds.
                    hideLoading();
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    showLoading();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // handleError returns false when it did not deal with the exception itself,
                    // and only then is the generic error toast shown.
                    if (!NetworkErrorHandler.handleError(PlanSelectCollegeActivity.this, e)) {
                        TipUtils.showToast(PlanSelectCollegeActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    onResult((ResultInfo) response, id);
                }
            });
        }
    }

    private void openCompleteScore(UserScore scoreReport) {
        Bundle bundle = new Bundle();
        // The score may be null, in which case the form receives no userScore.
        bundle.putParcelable("userScore", scoreReport);
        if (scoreReport != null) {
            // Stores the report's total as a string in preferences before the form opens, but only
            // when a report exists.
            WishPreferences.setGaoKaoScore(PlanSelectCollegeActivity.this, scoreReport.total + "");
        }
        Intent scoreIntent = new Intent(PlanSelectCollegeActivity.this, CompleteGaoKaoScoreActivity.class);
        scoreIntent.putExtra("isEdit", isEditScore);
        scoreIntent.putExtras(bundle);
        startActivityForResult(scoreIntent, 1000);
    }

    private void initFilterData(MajorPlanInfo majorItem) {
        if (majorItem == null) {
            return;
        }
        // Each menu block runs only when the server sent a non-empty list, so an empty or missing
        // list leaves that menu as it was.
        if (majorItem.levels != null && majorItem.levels.size() > 0) {
            levelList = majorItem.levels;
            // Inserts the catch-all entry into the response's own list, so levelList and
            // majorItem.levels are the same list.
            levelList.add(0, new CollegeLevelItem(-1, "不限"));
            if (selectedLevel != null) {
                levelMenuAdapter.setItemsAndSelection(levelList, selectedLevel.getKey());
            } else {
                levelMenuAdapter.setItems(levelList);
            }
            // Whichever branch ran above, the highlight ends on position 0 here.
            levelMenuAdapter.setSelectedPosition(0);
        }
        if (majorItem.tags != null && majorItem.tags.size() > 0) {
            // Tags are kept in the static AppInfo.collegePlanTags, which the tag tab reads each
            // time it opens.
            AppInfo.collegePlanTags = majorItem.tags;
            AppInfo.collegePlanTags.add(0, new CollegePlanTaglItem(-1, "不限"));
            if (selectedTag != null) {
                tagMenuAdapter.setItemsAndSelection(AppInfo.collegePlanTags, selectedTag.getKey());
            } else {
                tagMenuAdapter.setItems(AppInfo.collegePlanTags);
            }
            tagMenuAdapter.setSelectedPosition(0);
        }
        if (majorItem.locations != null && majorItem.locations.size() > 0) {

            // The original locations go to AppInfo.selectedProvinces, while the menu gets fresh
            // ProvinceItem copies plus the catch-all entry, so adding that entry does not change
            // the shared list.
            AppInfo.selectedProvinces = majorItem.locations;
            provinceList.clear();
            for (ProvinceItem province : majorItem.locations) {
                ProvinceItem item = new ProvinceItem(province.id, province.name);
                provinceList.add(item);
            }
            provinceList.add(0, new ProvinceItem(-1, "不限"));
            if (selectedProvince != null) {
                provinceMenuAdapter.setItemsAndSelection(provinceList, selectedProvince.getKey());
            } else {
                provinceMenuAdapter.setItems(provinceList);
            }
            provinceMenuAdapter.setSelectedPosition(0);
        }

    }


    @Override
    public void onBackPressed() {
        // Back closes an open filter menu first; only a second press leaves the screen.
        if (dropDownMenu.isShowing()) {
            dropDownMenu.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    private void initDropDownMenu() {
        // The array must hold at least four titles, because the menu click handlers index it up to
        // 3.
        tabTitles = getResources().getStringArray(R.array.filter_plan_tab);
        View levelMenuView = createLevelMenu(this);
        View provinceMenuView = createProvinceMenu(this);
        View gradeMenuView = createGradeMenu(this);
        View tagMenuView = createTagMenu(this);

        menuViews.add(levelMenuView);
        menuViews.add(provinceMenuView);
        menuViews.add(gradeMenuView);
        menuViews.add(tagMenuView);
        dropDownMenu.setDropDownMenu(Arrays.asList(tabTitles), menuViews);
        // Each time a tab opens, its adapter is refilled from the stored list and the saved
        // selection is restored, so the highlight shows the last confirmed choice.
        dropDownMenu.setOnTabItemClickListener(new DropDownMenu.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int position) {
                if (position == 0) {
                    //层次
                    if (selectedLevel != null) {
                        levelMenuAdapter.setItemsAndSelection(levelList, selectedLevel.getKey());
                    } else {
                        levelMenuAdapter.setItems(levelList);
                    }
                    levelMenuAdapter.notifyDataSetChanged();

                } else if (position == 3) {
                    if (selectedTag != null) {
                        tagMenuAdapter.setItemsAndSelection(AppInfo.collegePlanTags, selectedTag.getKey());
                    } else {
                        tagMenuAdapter.setItems(AppInfo.collegePlanTags);
                    }
                    tagMenuAdapter.notifyDataSetChanged();
                } else if (position == 1) {
                    //省份
                    if (selectedProvince != null) {
                        provinceMenuAdapter.setItemsAndSelection(provinceList, selectedProvince.getKey());
                    } else {
                        provinceMenuAdapter.setItems(provinceList);
                    }
                    provinceMenuAdapter.notifyDataSetChanged();
                } else if (position == 2) {
                    if (selectedGrade != null) {
                        gradeMenuAdapter.setItemsAndSelection(gradeList, selectedGrade.getKey());
                    } else {
                        gradeMenuAdapter.setItems(gradeList);
                    }
                    gradeMenuAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The back icon only closes this screen. The major title opens the search screen with the
        // current keyword and project and also closes this one, so a new search starts a fresh
        // instance.
        switch (view.getId()) {
            case R.id.search_icon_left:
                finish();
                break;
            case R.id.tv_major_name:
                Intent intent = new Intent(PlanSelectCollegeActivity.this, PlanMajorSearchActivity.class);
                intent.putExtra("majorName", majorKeyword);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Used by pull-to-refresh and by every filter tap. It always restarts at page 0, and the 0
        // page replaces the adapter's rows.
        pageIndex = 0;
        loadMajors(0, 20);
    }

    @Override
    public void onLoadMore() {
        // Example: after a first page of 20 rows pageIndex is 1, so this requests p=1; if that
        // page returns 15 rows, pageIndex becomes 2 and load-more is turned off.
        loadMajors(pageIndex, 20);
    }

    private void loadMajors(final int p, int s) {
        // Every load needs the stored sn header; without it the user is sent to login and this
        // screen finishes.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(PlanSelectCollegeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            PostFormBuilder postFormBuilder = HttpUtils.post()
                    .url("https://api.service.example/api/2.0/admission/search/major/index.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            Map<String, String> params = new HashMap<>();
            // The page number and page size are sent as decimal strings.
            params.put("p", p + "");
            params.put("s", s + "");
            if (!TextUtils.isEmpty(majorKeyword)) {
                params.put("keyword", majorKeyword);
            }
            if (projectId > 0) {
                params.put("projectId", String.valueOf(projectId));
            }
            // Selection keys are menu positions, so a key above 0 means a real entry was chosen
            // and its id is sent; the catch-all at position 0 sends nothing.
            if (selectedTag != null && selectedTag.getKey() > 0) {
                params.put("tagId", selectedTag.getValue().id + "");
            }
            if (selectedLevel != null && selectedLevel.getKey() > 0) {
                params.put("levelId", selectedLevel.getValue().level + "");
            }
            // This block runs after the one above, so when isZhuanKe is true the fixed levelId
            // replaces any chosen level; otherwise the chosen level's value is written again.
            if (isZhuanKe) {
                params.put("levelId", String.valueOf(31));
            } else if (selectedLevel != null && selectedLevel.getKey() > 0) {
                params.put("levelId", selectedLevel.getValue().level + "");
            }
            if (selectedProvince != null && selectedProvince.getKey() > 0) {
                params.put("provinceId", selectedProvince.getValue().id + "");
            }
            if (selectedGrade != null && selectedGrade.getKey() > 0) {
                //选择计划的类别
                params.put("adviceTypes", selectedGrade.getValue().id + "");
            }
            postFormBuilder.params(params)
                    .build().execute(new JsonCallback() {
                public void onResult(ResultInfo response, int id) {
                    // Logs the whole response as JSON through LogConfig.
                    LogConfig.parseCode("===========college plan: " + JSONObject.toJSONString(response));
                    if (response != null && response.status == 1 && response.result != null) {
                        MajorPlanInfo majorItem = JSONObject.parseObject(response.result.toString(), MajorPlanInfo.class);
                        // The filter menus are filled from the first successful response only. A
                        // failed first response leaves firstLoad true, so the next success fills
                        // them instead.
                        if (firstLoad) {
                            initFilterData(majorItem);
                            firstLoad = false;
                        }
                        // Runs on every successful response, even when majorItem is null, so the
                        // grade overlays follow the latest membership and score state.
                        updateGradeLayout(majorItem);
                        if (majorItem != null) {
                            majorNumText.setText(String.valueOf(majorItem.total));
                        }
                        if (majorItem != null && majorItem.list != null && majorItem.list.size() > 0) {
                            // pageIndex moves forward only when rows came back, so an empty page
                            // does not skip a page number.
                            pageIndex = p + 1;
                            // Page 0 replaces the rows and scrolls to the top; later pages are
                            // appended.
                            if (p == 0) {
                                collegeAdapter.setItems(majorItem.list);
                                collegeAdapter.notifyDataSetChanged();
                                collegeListView.setSelection(0);
                            } else {
                                collegeAdapter.addItems(majorItem.list);
                                collegeAdapter.notifyDataSetChanged();
                            }
                            // A full page of 20 or more rows means more may follow, so load-more
                            // stays on; a shorter page ends paging.
                            if (majorItem.list.size() >= 20) {
                                collegeListView.setPullLoadEnable(true);
                            } else {
                                collegeListView.setPullLoadEnable(false);
                            }
                        } else {
                            // An empty page clears the list only on a refresh. An empty later page
                            // keeps the rows already shown.
                            if (p == 0) {
                                collegeAdapter.setItems(null);
                                collegeAdapter.notifyDataSetChanged();
                            }
                            collegeListView.setPullLoadEnable(false);
                        }
                    } else {
                        // On a failed or unusable response, paging stops and page 0 clears the
                        // list; status 0 also shows the server message.
                        collegeListView.setPullLoadEnable(false);
                        if (p == 0) {
                            collegeAdapter.setItems(null);
                            collegeAdapter.notifyDataSetChanged();
                        }
                        if (response != null && response.status == 0) {
                            TipUtils.showToast(PlanSelectCollegeActivity.this, response.msg);
                        }
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    // The overlay is hidden and the flag cleared only when this request was
                    // flagged, which pairs with the check in onBefore.
                    if (filterChanged) {
                        hideLoading();
                        filterChanged = false;
                    }
                    collegeListView.stopRefresh();
                    collegeListView.stopLoadMore();
                    // The empty-state view follows the adapter count, so a failed load-more with
                    // rows already shown keeps the list visible.
                    if (collegeAdapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    // Only filter changes and explicit reloads show the loading overlay; pull
                    // gestures rely on the list's own indicators.
                    if (filterChanged) {
                        showLoading();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A generic toast is shown only when NetworkErrorHandler did not handle the
                    // exception.
                    if (!NetworkErrorHandler.handleError(PlanSelectCollegeActivity.this, e)) {
                        TipUtils.showToast(PlanSelectCollegeActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    onResult((ResultInfo) response, id);
                }
            });
        }
    }

    private void initGradeList() {
        List<GradeTagItem> gradeItems = new ArrayList<>();
        // Five fixed entries with ids 0 to 4, and the catch-all at id 0, so each id matches its
        // menu position. The adviceTypes value sent is therefore the same as the selection key.
        GradeTagItem item0 = new GradeTagItem(0, getString(R.string.unlimited));
        GradeTagItem item1 = new GradeTagItem(1, getString(R.string.grade_one));
        GradeTagItem item2 = new GradeTagItem(2, getString(R.string.grade_two));
        GradeTagItem item3 = new GradeTagItem(3, getString(R.string.grade_three));
        GradeTagItem item4 = new GradeTagItem(4, getString(R.string.grade_four));
        gradeItems.add(item0);
        gradeItems.add(item1);
        gradeItems.add(item2);
        gradeItems.add(item3);
        gradeItems.add(item4);
        gradeList.clear();
        gradeList.addAll(gradeItems);
        // The list is rebuilt on every qualifying response. A saved selection is restored by
        // position, and otherwise the highlight goes to position 0.
        if (selectedGrade != null) {
            gradeMenuAdapter.setItemsAndSelection(gradeList, selectedGrade.getKey());
            gradeMenuAdapter.setSelectedPosition(selectedGrade.getKey());
        } else {
            gradeMenuAdapter.setItems(gradeList);
            gradeMenuAdapter.setSelectedPosition(0);
        }

    }

    /**
     * Picks which grade-menu overlay to show. When collegeEntranceDatasource is 1 and the project
     * is charging, a membership level below 2 shows the VIP prompt. Otherwise, and for every other
     * project, the grade list appears only when both transcriptComplete and predictedLineComplete
     * are 100. Only the transcript at 100 shows the no-data notice, and anything less shows the
     * score prompt.
     */
    private void updateGradeLayout(MajorPlanInfo majorItem) {
        // A null response body changes nothing, so chargeProject and the overlays keep their
        // previous state.
        if (majorItem != null) {
            if (majorItem.project != null && majorItem.project.collegeEntranceDatasource == 1) {
                // Set before the membership check, so the score button fetches the report even
                // while the VIP overlay is showing.
                chargeProject = true;
                    if (majorItem.project.charging == 1 && majorItem.membership != null && majorItem.membership.level < 2) {
                        noGradeDataLayout.setVisibility(View.GONE);
                        vipLayout.setVisibility(View.VISIBLE);
                        scoreLayout.setVisibility(View.GONE);
                    } else {
                        if (majorItem.transcriptComplete == 100) {
                            if (majorItem.predictedLineComplete == 100) {
                                noGradeDataLayout.setVisibility(View.GONE);
                                vipLayout.setVisibility(View.GONE);
                                scoreLayout.setVisibility(View.GONE);
                                initGradeList();
                            } else {
                                noGradeDataLayout.setVisibility(View.VISIBLE);
                                vipLayout.setVisibility(View.GONE);
                                scoreLayout.setVisibility(View.GONE);
                            }
                        } else {
                            noGradeDataLayout.setVisibility(View.GONE);
                            vipLayout.setVisibility(View.GONE);
                            scoreLayout.setVisibility(View.VISIBLE);
                        }
                    }
            } else {
                // Any project without that datasource value, including a missing project, makes
                // the score button open the plain score form.
                chargeProject = false;
                if (majorItem.transcriptComplete == 100) {
                    if (majorItem.predictedLineComplete == 100) {
                        noGradeDataLayout.setVisibility(View.GONE);
                        vipLayout.setVisibility(View.GONE);
                        scoreLayout.setVisibility(View.GONE);
                        initGradeList();
                    } else {
                        noGradeDataLayout.setVisibility(View.VISIBLE);
                        vipLayout.setVisibility(View.GONE);
                        scoreLayout.setVisibility(View.GONE);
                    }
                } else {
                    noGradeDataLayout.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.GONE);
                    scoreLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored, even when resultCode signals success.
        if (data != null) {
            switch (requestCode) {
                // Request code 1000 comes from both score paths; only a saved score triggers a
                // reload from page 0 with the overlay.
                case 1000:
                    boolean isSave = data.getBooleanExtra("isSave", false);
                    if (isSave) {
                        filterChanged = true;
                        pageIndex = 0;
                        loadMajors(0, 20);
                    }
                    break;
                // Request code 1001 comes from the detail screen, which asks for a reload through
                // needRefresh.
                case 1001:
                    boolean needRefresh = data.getBooleanExtra("needRefresh", false);
                    if (needRefresh) {
                        filterChanged = true;
                        pageIndex = 0;
                        loadMajors(0, 20);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
