/*
 * Shows a paged, filterable list of college admission plans, backed by a form-encoded search
 * endpoint. Four drop-down menus (level, province, grade, tag) each record a position/item pair;
 * every selection resets paging and calls loadPlans, which turns the non-zero selections into
 * request parameters. The first successful response fills the level, tag and province menus, and
 * each response decides which prompt the grade menu shows (VIP, complete-score or no-grade) and
 * whether the grade list is loaded. Each response also sets the free/VIP/score state that decides
 * which dialog a tapped plan opens. Screens launched with request codes 1000 and 1001, and a new
 * intent flagged isVIP, reload page 0 when they report a change.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.mivivel.wish.adapter.MenuAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.CollegePlanListener;
import com.mivivel.wish.model.CollegeLevelItem;
import com.mivivel.wish.model.CollegePlanInfo;
import com.mivivel.wish.model.CollegePlanItem;
import com.mivivel.wish.model.CollegePlanTaglItem;
import com.mivivel.wish.model.GaoKaoScoreInfo;
import com.mivivel.wish.model.GradeTagItem;
import com.mivivel.wish.model.MenuEntry;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.AppInfo;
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
 * Serves as its own click listener for the toolbar back and search icons, and as the
 * pull-to-refresh and load-more listener of the college list.
 */
public class PlanCollegeActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.LoadingListener {

    /**
     * Hosts the four filter tabs; its tab positions 0 to 3 map to level, province, grade and tag
     * in that order.
     */
    private DropDownMenu dropDownMenu;

    /**
     * Loaded from a string array resource; entry i is the tab's default text, restored whenever
     * position 0 is picked in menu i.
     */
    private String tabTitles[];

    /**
     * Menu views in the same order as tabTitles, so the tab click handler can rely on fixed
     * positions.
     */
    private List<View> menuViews = new ArrayList<>();

    /**
     * Own copies of the province items with a placeholder (id -1) at index 0; starts empty if no
     * province list is cached in AppInfo when the screen opens.
     */
    public List<ProvinceItem> provinces;
    /**
     * Null until the first successful search response carries levels, then that response's list
     * with a placeholder (id -1) inserted at index 0.
     */
    private List<CollegeLevelItem> levels;
    /**
     * Filled only by loadGradeTags, with ids 0 to 4 placed at matching indexes, so a menu position
     * equals the grade id it sends.
     */
    private List<GradeTagItem> gradeTags;

    private MenuAdapter<CollegeLevelItem> levelAdapter;

    private MenuAdapter<ProvinceItem> provinceAdapter;

    private MenuAdapter<GradeTagItem> gradeAdapter;

    private MenuAdapter<CollegePlanTaglItem> tagAdapter;

    private LinearLayout noDataView;

    private XRecyclerView collegeList;

    private CollegePlanAdapter collegeAdapter;

    /**
     * Page to request on load-more; reset to 0 before every full reload and advanced only when a
     * page arrives with at least one plan.
     */
    private volatile int nextPage;
    /**
     * Lets setFilterItems run only once, on the first successful response, so later responses do
     * not rebuild the filter menus.
     */
    private volatile boolean firstLoad = true;

    //刷新界面
    private volatile boolean needRefresh = true;

    private RelativeLayout vipLayout;
    private RelativeLayout scoreLayout;
    private RelativeLayout noGradeLayout;

    /**
     * Decided in updateScoreState only for charging projects whose response includes membership
     * info; otherwise it keeps its previous value.
     */
    private boolean isVip = false;
    private boolean isFree;
    /**
     * 0 means nothing to complete, 1 opens CompleteScoreActivity, 2 opens
     * CompleteGaoKaoScoreActivity in edit mode (see showCompleteScoreDialog).
     */
    private int scoreState = 0;
    /**
     * Taken from the launching intent with default 0; only a positive id is sent to the server and
     * passed on to the search and detail screens.
     */
    private int projectId;
    /**
     * Set by updateVisibility when the project's collegeEntranceDatasource is 1; it makes the
     * grade menu's score button fetch the stored report instead of opening CompleteScoreActivity.
     */
    private boolean isGaoKao = false;
    /**
     * Written by loadReportScore before openScoreEdit reads it: true only when the server has no
     * report card, so the score screen opens for fresh entry.
     */
    private volatile boolean isEditScore = false;

    /**
     * Key is the row position in the menu, value the item there; null until the user picks a row,
     * and key 0 (the placeholder row) counts as no filter in loadPlans.
     */
    private Map.Entry<Integer, CollegeLevelItem> selectedLevel;
    private Map.Entry<Integer, ProvinceItem> selectedProvince;
    private Map.Entry<Integer, GradeTagItem> selectedGrade;
    private Map.Entry<Integer, CollegePlanTaglItem> selectedTag;

    /**
     * Builds the level filter menu; choosing a row records it, reloads page 0 with the loading
     * overlay, relabels the tab and closes the menu.
     */
    private View createLevelMenu(Context context) {
        //add item click event
        View view = getLayoutInflater().inflate(R.layout.filter_menu, null);
        ListView listView = (ListView) view.findViewById(R.id.menu_list);

        levelAdapter = new MenuAdapter<>(context);
        listView.setAdapter(levelAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before onRefresh so the new request shows and then hides the loading
                // overlay; a plain pull-to-refresh leaves it unset.
                needRefresh = true;
                levelAdapter.setSelectedPosition(position);
                CollegeLevelItem selectedItem = (CollegeLevelItem) levelAdapter.getItem(position);
                selectedLevel = new MenuEntry<>(position, selectedItem);

                onRefresh();

                // Row 0 is the placeholder, so the tab shows its default title again instead of
                // the placeholder's name.
                dropDownMenu.setTabText(position == 0 ? tabTitles[0]
                        : selectedLevel.getValue().levelName);
                dropDownMenu.closeMenu();
            }
        });
        return view;

    }

    /**
     * Builds the province filter menu; same flow as the level menu, with tabTitles[1] as the
     * default label.
     */
    private View createProvinceMenu(Context context) {
        //add item click event
        View view = getLayoutInflater().inflate(R.layout.filter_menu, null);
        ListView listView = (ListView) view.findViewById(R.id.menu_list);

        provinceAdapter = new MenuAdapter<>(context);
        listView.setAdapter(provinceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                needRefresh = true;
                provinceAdapter.setSelectedPosition(position);
                ProvinceItem province = provinceAdapter.getItem(position);
                selectedProvince = new MenuEntry<>(position, province);
                dropDownMenu.setTabText(position == 0 ? tabTitles[1] : selectedProvince.getValue().name);
                onRefresh();
                dropDownMenu.closeMenu();
            }
        });
        return view;

    }

    /**
     * Builds the grade filter menu, which also holds the VIP, score and no-grade layouts that
     * updateVisibility switches on and off; those fields are only set once this has run.
     */
    private View createGradeMenu(Context context) {
        //add item click event
        View view = getLayoutInflater().inflate(R.layout.filter_grade_menu, null);
        ListView listView = (ListView) view.findViewById(R.id.menu_list);
        vipLayout = (RelativeLayout) view.findViewById(R.id.vip_lay);
        Button vipButton = (Button) view.findViewById(R.id.vip_open_btn);
        scoreLayout = (RelativeLayout) view.findViewById(R.id.score_lay);
        noGradeLayout = (RelativeLayout) view.findViewById(R.id.no_grade_data_lay);

        Button scoreButton = (Button) view.findViewById(R.id.score_btn);

        gradeAdapter = new MenuAdapter<>(context);
        listView.setAdapter(gradeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                needRefresh = true;
                gradeAdapter.setSelectedPosition(position);
                GradeTagItem selectedItem = (GradeTagItem) gradeAdapter.getItem(position);
                selectedGrade = new MenuEntry<>(position, selectedItem);
                dropDownMenu.setTabText(position == 0 ? tabTitles[2] : selectedGrade.getValue().name);
                onRefresh();
                dropDownMenu.closeMenu();
            }
        });

        // Opens the VIP screen directly from the grade menu's prompt layout.
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlanCollegeActivity.this, VIPOpenActivity.class);
                intent.putExtra("from", 18);
                startActivity(intent);
            }
        });

        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For college-entrance-data projects the stored report is fetched first so the
                // score editor opens prefilled; otherwise CompleteScoreActivity opens, and its
                // result returns to onActivityResult under code 1000.
                if (isGaoKao) {
                    loadReportScore();
                } else {
                    Intent intent = new Intent(PlanCollegeActivity.this, CompleteScoreActivity.class);
                    startActivityForResult(intent, 1000);
                }
            }
        });

        return view;

    }

    /**
     * Builds the tag filter menu; its rows come from the shared AppInfo.collegePlanTags list, and
     * the default label is tabTitles[3].
     */
    private View createTagMenu(Context context) {
        //add item click event
        View view = getLayoutInflater().inflate(R.layout.filter_menu, null);
        ListView listView = (ListView) view.findViewById(R.id.menu_list);

        tagAdapter = new MenuAdapter<>(context);
        listView.setAdapter(tagAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                needRefresh = true;
                tagAdapter.setSelectedPosition(position);
                CollegePlanTaglItem selectedItem = (CollegePlanTaglItem) tagAdapter.getItem(position);
                selectedTag = new MenuEntry<>(position, selectedItem);

                onRefresh();

                dropDownMenu.setTabText(position == 0 ? tabTitles[3]
                        : selectedTag.getValue().name);
                dropDownMenu.closeMenu();
            }
        });
        return view;

    }

    /**
     * Must run before the first loadPlans, since the menu builders assign the adapters and
     * grade-menu layouts that the response handlers use.
     */
    private void initDropMenu() {
        tabTitles = getResources().getStringArray(R.array.filter_plan_tab);
        View levelMenu = createLevelMenu(this);
        View provinceMenu = createProvinceMenu(this);
        View gradeMenu = createGradeMenu(this);
        View tagMenu = createTagMenu(this);

        menuViews.add(levelMenu);
        menuViews.add(provinceMenu);
        menuViews.add(gradeMenu);
        menuViews.add(tagMenu);

        dropDownMenu.setDropDownMenu(Arrays.asList(tabTitles), menuViews);

        // Each time a tab opens, its adapter is handed the current list again, restoring the
        // highlight from the stored selection position when one exists.
        dropDownMenu.setOnTabItemClickListener(new DropDownMenu.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int position) {
                // Position 0 passes levels, which is still null until the first successful
                // response has arrived.
                if (position == 0) {
                    if (selectedLevel != null) {
                        levelAdapter.setItemsAndSelection(levels, selectedLevel.getKey());
                    } else {
                        levelAdapter.setItems(levels);
                    }
                    levelAdapter.notifyDataSetChanged();
                } else if (position == 3) {
                    if (selectedTag != null) {
                        tagAdapter.setItemsAndSelection(AppInfo.collegePlanTags, selectedTag.getKey());
                    } else {
                        tagAdapter.setItems(AppInfo.collegePlanTags);
                    }
                    tagAdapter.notifyDataSetChanged();
                } else if (position == 1) {
                    if (selectedProvince != null) {
                        provinceAdapter.setItemsAndSelection(provinces, selectedProvince.getKey());
                    } else {
                        provinceAdapter.setItems(provinces);
                    }
                    provinceAdapter.notifyDataSetChanged();
                } else if (position == 2) {
                    if (selectedGrade != null) {
                        gradeAdapter.setItemsAndSelection(gradeTags, selectedGrade.getKey());
                    } else {
                        gradeAdapter.setItems(gradeTags);
                    }
                    gradeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts the filtered search for one page; page 0 replaces the list and later pages append, so
     * callers reset nextPage to 0 before a full reload.
     */
    private void loadPlans(final int page, int PAGE_SIZE) {
        String sn = WishPreferences.getSn();
        // Without a stored sn the request cannot be authorised, so the user is sent to the login
        // screen and this screen closes.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("p", "" + page);
        params.put("s", "" + PAGE_SIZE);
        // A key above 0 means a real row was chosen; for example picking province row 3 sends
        // provinceId = provinces.get(3).id, while row 0 adds no parameter at all.
        if (selectedTag != null && selectedTag.getKey() > 0) {
            params.put("tagId", "" + selectedTag.getValue().id);
        }
        if (selectedLevel != null && selectedLevel.getKey() > 0) {
            params.put("levelId", "" + selectedLevel.getValue().level);
        }
        if (selectedProvince != null && selectedProvince.getKey() > 0) {
            params.put("provinceId", "" + selectedProvince.getValue().id);
        }

        // Grade rows sit at the index equal to their id, so row 2 sends adviceTypes=2.
        if (selectedGrade != null && selectedGrade.getKey() > 0) {
            params.put("adviceTypes", "" + selectedGrade.getValue().id);
        }

        if (projectId > 0) {
            params.put("projectId", String.valueOf(projectId));
        }
        HttpUtils.post()
                .url("https://api.service.example/api/2.0/admission/search/university/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params).build()
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The overlay appears only for reloads flagged by a filter change, a
                        // returning screen or the first load, not for pull-to-refresh or
                        // load-more.
                        if (needRefresh) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Clears the flag after each flagged request, so the next plain refresh
                        // runs without the overlay.
                        if (needRefresh) {
                            hideLoading();
                            needRefresh = false;
                        }
                        collegeList.b();
                        collegeList.a();

                        // Checked after every request, success or failure, so the empty view
                        // tracks whatever the adapter holds.
                        if (collegeAdapter.getItemCount() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }

                    public void handleResult(ResultInfo jsonResult, int id) {
                        CollegePlanInfo collegePlanInfo = null;
                        // Status 1 with a non-null result counts as success; anything else falls
                        // to the failure branch below.
                        if (jsonResult != null && jsonResult.status == 1 && jsonResult.result != null) {
                            collegePlanInfo = JSONObject.parseObject(jsonResult.result.toString(),
                                    CollegePlanInfo.class);
                            // Runs only on the first successful response, even if that response
                            // held no plans.
                            if (firstLoad) {
                                setFilterItems(collegePlanInfo);
                                firstLoad = false;
                            }

                            // Runs on every successful response, so the grade menu's prompt
                            // follows the latest membership and completeness values.
                            updateVisibility(collegePlanInfo);

                            // The score state and member info are updated only when this page
                            // holds at least one plan.
                            if (collegePlanInfo != null && collegePlanInfo.list != null && collegePlanInfo.list.size() > 0) {

                                updateScoreState(collegePlanInfo);

                                collegeAdapter.setMemberInfo(collegePlanInfo.membership, collegePlanInfo.project,
                                        collegePlanInfo.transcriptComplete);
                                // Advances only on a non-empty page; for example a first page of
                                // 20 sets nextPage to 1 and the next load-more asks for page 1.
                                nextPage = page + 1;
                                if (page == 0) {
                                    collegeAdapter.setPlans(collegePlanInfo.list);
                                    collegeAdapter.notifyDataSetChanged();
                                    collegeList.scrollToPosition(0);
                                } else {
                                    collegeAdapter.addPlans(collegePlanInfo.list);
                                    collegeAdapter.notifyDataSetChanged();
                                }

                                // A full page of 20 suggests more may follow; for example 13 items
                                // means this is the last page and load-more is turned off.
                                if (collegePlanInfo.list.size() >= 20) {
                                    collegeList.setLoadingMoreEnabled(true);
                                } else {
                                    collegeList.setLoadingMoreEnabled(false);
                                }

                            } else {
                                // An empty later page keeps the rows already shown; an empty page
                                // 0 clears the list and resets member info, passing 100 as the
                                // transcript-complete value.
                                if (page == 0) {
                                    collegeAdapter.setMemberInfo(null, null, 100);
                                    collegeAdapter.setPlans(null);
                                    collegeAdapter.notifyDataSetChanged();
                                }
                                collegeList.setLoadingMoreEnabled(false);
                            }
                        } else {
                            // A failed page 0 also empties the list; the server message is shown
                            // only for status 0 with a non-empty msg.
                            collegeList.setLoadingMoreEnabled(false);
                            if (page == 0) {
                                collegeAdapter.setMemberInfo(null, null, 100);
                                collegeAdapter.setPlans(null);
                                collegeAdapter.notifyDataSetChanged();
                            }
                            if (jsonResult != null && jsonResult.status == 0) {
                                if (!TextUtils.isEmpty(jsonResult.msg)) {
                                    TipUtils.showToast(PlanCollegeActivity.this, jsonResult.msg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The toast appears only when NetworkErrorHandler does not handle the
                        // error itself.
                        if (!NetworkErrorHandler.handleError(PlanCollegeActivity.this, e)) {
                            TipUtils.showToast(PlanCollegeActivity.this, getString(R.string.get_plan_college_failure));
                        }
                    }
                });
    }

    /**
     * Fills the level, tag and province menus from the response, each with a placeholder (id -1)
     * at index 0, skipping any list the server sent empty.
     */
    private void setFilterItems(CollegePlanInfo info) {
        if (info != null) {
            if (info.levels != null && info.levels.size() > 0) {
                levels = info.levels;
                // Inserted straight into the response's list, which levels now refers to.
                levels.add(0, new CollegeLevelItem(-1, "不限"));
                if (selectedLevel != null) {
                    levelAdapter.setItemsAndSelection(levels, selectedLevel.getKey());
                } else {
                    levelAdapter.setItems(levels);
                }
                levelAdapter.setSelectedPosition(0);
            }

            if (info.tags != null && info.tags.size() > 0) {
                // Stored in the shared AppInfo field and the placeholder inserted into that same
                // list, so the tag tab click handler reads it with the placeholder already in
                // place.
                AppInfo.collegePlanTags = info.tags;
                AppInfo.collegePlanTags.add(0, new CollegePlanTaglItem(-1, "不限"));
                if (selectedTag != null) {
                    tagAdapter.setItemsAndSelection(AppInfo.collegePlanTags, selectedTag.getKey());
                } else {
                    tagAdapter.setItems(AppInfo.collegePlanTags);
                }
                tagAdapter.setSelectedPosition(0);
            }

            if (info.locations != null && info.locations.size() > 0) {
                // AppInfo keeps the server's list without a placeholder; provinces is rebuilt from
                // copies and gets its own placeholder, matching what onCreate builds from the
                // cached list.
                AppInfo.selectedProvinces = info.locations;
                provinces.clear();
                for (ProvinceItem item : info.locations) {
                    ProvinceItem newProvince = new ProvinceItem(item.id, item.name);
                    provinces.add(newProvince);
                }
                provinces.add(0, new ProvinceItem(-1, "不限"));

                if (selectedProvince != null) {
                    provinceAdapter.setItemsAndSelection(provinces, selectedProvince.getKey());
                } else {
                    provinceAdapter.setItems(provinces);
                }
                provinceAdapter.setSelectedPosition(0);
            }
        }
    }

    /**
     * Picks which of the grade menu's three layouts to show, or none, and loads the grade rows
     * only when both transcript and predicted-line completeness are exactly 100.
     */
    private void updateVisibility(CollegePlanInfo collegePlanInfo) {

        if (collegePlanInfo != null) {
            // Projects with collegeEntranceDatasource 1 also flip isGaoKao, which changes what the
            // score button does.
            if (collegePlanInfo.project != null && collegePlanInfo.project.collegeEntranceDatasource == 1) { //高考数据

                isGaoKao = true;

                //收费
                if (collegePlanInfo.project.charging == 1) { //收费
                    // Membership level below 2 in a charging project shows only the VIP prompt; a
                    // null membership falls to the else branch and is handled like a member.
                    if (collegePlanInfo.membership != null && collegePlanInfo.membership.level < 2) {  //非vip
                        noGradeLayout.setVisibility(View.GONE);
                        vipLayout.setVisibility(View.VISIBLE);
                        scoreLayout.setVisibility(View.GONE);
                    } else {
                        // For example transcriptComplete 100 with predictedLineComplete 80 shows
                        // the no-grade layout, while transcriptComplete 60 shows the score prompt
                        // whatever the predicted line.
                        if (collegePlanInfo.transcriptComplete == 100) {
                            if (collegePlanInfo.predictedLineComplete == 100) {
                                noGradeLayout.setVisibility(View.GONE);
                                vipLayout.setVisibility(View.GONE);
                                scoreLayout.setVisibility(View.GONE);
                                loadGradeTags();
                            } else {
                                noGradeLayout.setVisibility(View.VISIBLE);
                                vipLayout.setVisibility(View.GONE);
                                scoreLayout.setVisibility(View.GONE);
                            }
                        } else {
                            noGradeLayout.setVisibility(View.GONE);
                            vipLayout.setVisibility(View.GONE);
                            scoreLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (collegePlanInfo.transcriptComplete == 100) {
                        if (collegePlanInfo.predictedLineComplete == 100) {
                            noGradeLayout.setVisibility(View.GONE);
                            vipLayout.setVisibility(View.GONE);
                            scoreLayout.setVisibility(View.GONE);
                            loadGradeTags();
                        } else {
                            noGradeLayout.setVisibility(View.VISIBLE);
                            vipLayout.setVisibility(View.GONE);
                            scoreLayout.setVisibility(View.GONE);
                        }
                    } else {
                        noGradeLayout.setVisibility(View.GONE);
                        vipLayout.setVisibility(View.GONE);
                        scoreLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Projects from other data sources, or a response with no project, skip the
                // membership check and use only the two completeness values.
                isGaoKao = false;
                if (collegePlanInfo.transcriptComplete == 100) {
                    if (collegePlanInfo.predictedLineComplete == 100) {
                        noGradeLayout.setVisibility(View.GONE);
                        vipLayout.setVisibility(View.GONE);
                        scoreLayout.setVisibility(View.GONE);
                        loadGradeTags();
                    } else {
                        noGradeLayout.setVisibility(View.VISIBLE);
                        vipLayout.setVisibility(View.GONE);
                        scoreLayout.setVisibility(View.GONE);
                    }
                } else {
                    noGradeLayout.setVisibility(View.GONE);
                    vipLayout.setVisibility(View.GONE);
                    scoreLayout.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Sets isFree, isVip and scoreState, which the plan tap listener in onCreate and
     * showCompleteScoreDialog read. For example charging 1, membership level 3, transcriptComplete
     * 60 and datasource 1 give isFree false, isVip true and scoreState 2.
     */
    private void updateScoreState(CollegePlanInfo collegePlanInfo) {
        if (collegePlanInfo.project != null) {
            if (collegePlanInfo.project.charging == 0) { //免费
                isFree = true;
                if (collegePlanInfo.transcriptComplete >= 100) {
                    // Uses >= 100, while updateVisibility tests for exactly 100.
                    scoreState = 0; //啥也不用做
                } else {
                    if (collegePlanInfo.project.collegeEntranceDatasource == 1) {
                        scoreState = 2;
                    } else {
                        scoreState = 1;
                    }
                }
            } else { // 收费
                isFree = false;
                // With no membership info in a charging project, neither isVip nor scoreState is
                // touched.
                if (collegePlanInfo.membership != null) {
                    if (collegePlanInfo.membership.level >= 2) {
                        isVip = true;
                        if (collegePlanInfo.transcriptComplete >= 100) {
                            scoreState = 0; //啥也不用做
                        } else {
                            if (collegePlanInfo.project.collegeEntranceDatasource == 1) {
                                scoreState = 2;
                            } else {
                                scoreState = 1;
                            }
                        }
                    } else {
                        isVip = false;
                    }
                }
            }

        } else {
            isFree = true;
            if (collegePlanInfo.transcriptComplete >= 100) {
                scoreState = 0; //啥也不用做
            } else {
                scoreState = 1;
            }
        }
    }

    /**
     * Offered when a plan in a charging project is tapped by a non-VIP user; both buttons log a
     * 3PlanCollegeVip analytics event, with sure or cancel.
     */
    private void showVipDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.open_vip_info));
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(PlanCollegeActivity.this, VIPOpenActivity.class);
                intent.putExtra("from", 9);
                startActivity(intent);
                AVAnalytics.onEvent(PlanCollegeActivity.this, "3PlanCollegeVip", "sure");
            }
        });

        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AVAnalytics.onEvent(PlanCollegeActivity.this, "3PlanCollegeVip", "cancel");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown for a tapped plan whose transcript is incomplete; the screen opened on confirm depends
     * on scoreState and reports back under request code 1000.
     */
    private void showCompleteScoreDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.complete_score_info));
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With scoreState 0 the dialog only closes.
                if (scoreState == 1) { //需要完善分数
                    Intent intent = new Intent(PlanCollegeActivity.this, CompleteScoreActivity.class);
                    startActivityForResult(intent, 1000);
                } else if (scoreState == 2) { //需要完善分数
                    Intent intent = new Intent(PlanCollegeActivity.this, CompleteGaoKaoScoreActivity.class);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 1000);
                }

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
     * Rebuilds the grade rows in place, keeping the same gradeTags list object that the adapter
     * and the tab click handler hold.
     */
    private void loadGradeTags() {
        List<GradeTagItem> tags = new ArrayList<>();
        GradeTagItem allTag = new GradeTagItem(0, getString(R.string.unlimited));
        GradeTagItem oneTag = new GradeTagItem(1, getString(R.string.grade_one));
        GradeTagItem twoTag = new GradeTagItem(2, getString(R.string.grade_two));
        GradeTagItem threeTag = new GradeTagItem(3, getString(R.string.grade_three));
        GradeTagItem fourTag = new GradeTagItem(4, getString(R.string.grade_four));
        tags.add(allTag);
        tags.add(oneTag);
        tags.add(twoTag);
        tags.add(threeTag);
        tags.add(fourTag);

        gradeTags.clear();
        gradeTags.addAll(tags);

        // Restores the stored grade selection; without one, row 0 (no limit) is highlighted.
        if (selectedGrade != null) {
            gradeAdapter.setItemsAndSelection(gradeTags, selectedGrade.getKey());
            gradeAdapter.setSelectedPosition(selectedGrade.getKey());
        } else {
            gradeAdapter.setItems(gradeTags);
            gradeAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Fetches the stored entrance-exam report with no parameters and opens the score editor,
     * prefilled if a report card exists or in edit mode if not.
     */
    private void loadReportScore() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        HttpUtils.post()
                .url("https://api.service.example/api/2.0/biz/ncee/report/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .build()
                .execute(new JsonCallback() {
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
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }

                    public void handleResult(ResultInfo jsonResult, int id) {

                        if (jsonResult != null && jsonResult.status == 1 && jsonResult.result != null) {
                            GaoKaoScoreInfo info = JSONObject.parseObject(jsonResult.result.toString(), GaoKaoScoreInfo
                                    .class);
                            // A report card present means the editor opens with existing scores
                            // rather than in edit mode.
                            if (info != null && info.nceeReportCard != null) {
                                isEditScore = false;
                                openScoreEdit(info.nceeReportCard);
                            } else {
                                isEditScore = true;
                                openScoreEdit(null);
                            }
                        } else {
                            // Unlike loadPlans, the msg is shown even when empty.
                            if (jsonResult != null && jsonResult.status == 0) {
                                TipUtils.showToast(PlanCollegeActivity.this, jsonResult.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(PlanCollegeActivity.this, e)) {
                            TipUtils.showToast(PlanCollegeActivity.this, getString(R.string.get_plan_college_score_failure));
                        }
                    }
                });
    }

    /**
     * Passes the score, which may be null, as the userScore parcelable; the editor's result
     * returns to onActivityResult under code 1000.
     */
    private void openScoreEdit(UserScore score) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("userScore", score);
        if (score != null) {
            // Saves the total as a string in preferences only when a report card was found.
            WishPreferences.setGaoKaoScore(this, "" + score.total);
        }
        Intent intent = new Intent(this, CompleteGaoKaoScoreActivity.class);
        intent.putExtra("isEdit", isEditScore);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);
    }

    /**
     * Called by pull-to-refresh and by every menu selection; always restarts from page 0 with a
     * fixed page size of 20.
     */
    @Override
    public void onRefresh() {
        nextPage = 0;
        loadPlans(0, 20);
    }

    /**
     * Uses the page recorded by the last non-empty response.
     */
    @Override
    public void onLoadMore() {
        loadPlans(nextPage, 20);
    }

    /**
     * Reloads page 0 with the overlay when a score screen (1000) returns isSave true or the detail
     * screen (1001) returns needRefresh true; a result with no data intent is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 1000:
                    boolean needReFresh = data.getBooleanExtra("isSave", false);
                    if (needReFresh) {
                        needRefresh = true;
                        nextPage = 0;
                        loadPlans(0, 20);
                    }
                    break;
                case 1001:
                    boolean need = data.getBooleanExtra("needRefresh", false);
                    if (need) {
                        needRefresh = true;
                        nextPage = 0;
                        loadPlans(0, 20);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * An open filter menu is closed first, so Back leaves the screen only once no menu is showing.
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
     * Back closes the screen; the right icon opens the search screen with the same projectId and
     * logs an analytics event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_right:
                Intent intent = new Intent(this, PlanSearchActivity.class);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
                AVAnalytics.onEvent(this, "3PlanCollegeSearch");
                break;
            default:
                break;
        }
    }

    /**
     * Setup order matters: the list adapter and the filter menus (with their adapters and layouts)
     * must exist before loadPlans, whose callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_college);

        ImageView backImageView = (ImageView) findViewById(R.id.action_back);
        backImageView.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.action_title);
        titleTextView.setText(getString(R.string.plan_college));

        ImageView searchImageView = (ImageView) findViewById(R.id.action_right);
        searchImageView.setImageResource(R.drawable.search_black_icon);
        searchImageView.setVisibility(View.VISIBLE);
        searchImageView.setOnClickListener(this);

        projectId = getIntent().getIntExtra("projectId", 0);

        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);

        noDataView = (LinearLayout) findViewById(R.id.no_data);
        collegeList = (XRecyclerView) findViewById(R.id.college_list);

        collegeAdapter = new CollegePlanAdapter(this);
        collegeList.setAdapter(collegeAdapter);
        collegeList.setPullRefreshEnabled(true);
        // Load-more stays off until a response brings a full page.
        collegeList.setLoadingMoreEnabled(false);
        collegeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        collegeList.setItemAnimator(animator);
        collegeList.setLongClickable(false);
        collegeList.setLoadingListener(this);

        // Tapping a plan's level opens its detail screen under code 1001; tapping the plan itself
        // may open the complete-score or VIP dialog, based on the state from the last non-empty
        // page.
        collegeAdapter.setItemListener(new CollegePlanListener() {
            @Override
            public void onLevelSelected(int position) {
                CollegePlanItem plan = collegeAdapter.getPlan(position);
                if (plan != null) {
                    Intent intent = new Intent(PlanCollegeActivity.this, PlanCollegeDetailActivity.class);
                    intent.putExtra("value", plan.name);
                    intent.putExtra("universityId", plan.universityId);
                    intent.putExtra("levelId", plan.level);
                    intent.putExtra("levelName", plan.levelName);
                    intent.putExtra("projectId", projectId);
                    startActivityForResult(intent, 1001);
                    AVAnalytics.onEvent(PlanCollegeActivity.this, "3PlanCollegeList");
                }
            }

            @Override
            public void onCollegePlanSelected(CollegePlanItem plan, int position) {
                // Free projects prompt only when the plan's transcriptComplete is below 100;
                // charging projects prompt non-VIP users to open VIP first.
                if (isFree) { //免费
                    if (plan.transcriptComplete < 100) {
                        showCompleteScoreDialog();
                    }

                    //收费
                } else {
                    if (isVip) { //vip
                        if (plan.transcriptComplete < 100) {
                            showCompleteScoreDialog();
                        }
                    } else {
                        showVipDialog();
                    }
                }
            }
        });

        provinces = new ArrayList<>();
        gradeTags = new ArrayList<>();
        // Builds the province menu from the province list cached by an earlier response, so the
        // menu has rows before this screen's first response.
        if (AppInfo.selectedProvinces != null && AppInfo.selectedProvinces.size() > 0) {
            for (ProvinceItem item : AppInfo.selectedProvinces) {
                ProvinceItem newProvince = new ProvinceItem(item.id, item.name);
                provinces.add(newProvince);
            }
            provinces.add(0, new ProvinceItem(-1, "不限"));
        }

        // Must come before loadPlans, since the grade menu layouts and all adapters are created
        // here.
        initDropMenu();
        nextPage = 0;
        loadPlans(0, 20);
    }

    /**
     * When a new intent carries isVIP true the list reloads from page 0 with the overlay; other
     * new intents change nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean isVip = intent.getBooleanExtra("isVIP", false);
            if (isVip) {
                needRefresh = true;
                nextPage = 0;
                loadPlans(0, 20);
            }
        }
    }
}
