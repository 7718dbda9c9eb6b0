/*
 * Displays a college's admission history as three ExcelPanel tables (enroll, filled from luqu
 * data, then touDang and major) with two filter menus above them. When the fragment first becomes
 * visible it calls checkPermission, which hands its result to applyPermission. A ready permission
 * together with a collegeId leads to loadHistory; other outcomes of that request show the no-data
 * layouts. loadHistory posts the filter state (collegeId, columnId, enrollLevelId, universityId)
 * and a page number. With include true its response rebuilds both filters and all three tables;
 * with include false it rebuilds only the major table. The major table accumulates rows across
 * pages in majorRowTitles, majorColumnTitles and majorCellRows, while page, loading and requestSeq
 * decide which responses are applied and which page is asked for next.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.linghu.excelpanel.ExcelPanel;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.ExcelPanelAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.Cell;
import com.mivivel.wish.model.CollegeEnrollHistoryInfo;
import com.mivivel.wish.model.CollegeEnrollLuquItem;
import com.mivivel.wish.model.ColumnTitle;
import com.mivivel.wish.model.EnrollMajorItem;
import com.mivivel.wish.model.EnrollMajorTypeItem;
import com.mivivel.wish.model.EnrollTouDangItem;
import com.mivivel.wish.model.EnrollTypeItem;
import com.mivivel.wish.model.ExcelCellItem;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.RowTitle;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.DensityUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.zaaach.toprightmenu.a;
import com.zaaach.toprightmenu.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Listens for clicks on the two VIP buttons, and implements ExcelPanel.a so that it can register
 * itself on majorExcel through setOnLoadMoreListener in initView.
 */
public class CollegeHistoryFragment extends BaseFragment implements View.OnClickListener, ExcelPanel.a {
    private TextView collegeFilterView, majorFilterView;
    /**
     * Menus are rebuilt on every click of their filter view; these fields keep only the most
     * recent one.
     */
    private g collegeMenu, majorMenu;
    private ExcelPanel enrollExcel, touDangExcel, majorExcel;
    /**
     * Row labels come from string-array resources. fillLuquTable reads the first 8 entries of
     * enrollRowTitles and fillTouDangTable the first 10 of touDangRowTitles, so the arrays must
     * hold at least that many.
     */
    private String[] enrollRowTitles, touDangRowTitles;
    private ExcelPanelAdapter enrollAdapter, touDangAdapter, majorAdapter;
    private BaseFragmentActivity activity;
    private TextView enrollSource, touDangSource, majorSource;
    /**
     * Holds whatever WishPreferences.getSubjectType returns; it is used only to look up the enroll
     * type name for the source labels.
     */
    private int year;
    private String province;

    private RelativeLayout enrollVipLayout;
    private RelativeLayout majorVipLayout;
    private Button enrollVipButton;
    private Button majorVipButton;
    private RelativeLayout enrollLayout;
    private RelativeLayout touDangLayout;
    private ViewGroup enrollNoDataLayout;
    private ViewGroup touDangNoDataLayout;
    private ViewGroup majorNoDataLayout;

    /**
     * 院校Id
     */
    private String collegeId;

    /**
     * 专业列表栏目Id
     */
    private String columnId;

    /**
     * Index of the next major page to request. applyPermission and both filter selections reset it
     * to 0, and loadHistory's response moves it past a full page.
     */
    private volatile int page;

    private List<RowTitle> majorRowTitles;
    private List<ColumnTitle> majorColumnTitles;
    private List<List<Cell>> majorCellRows;
    /**
     * Holds WishPreferences.getAreaId; initView compares it with 50 to decide whether the enroll
     * and touDang sections are shown.
     */
    private int userRole;

    /**
     * filter modal margin top 跟顶部距离
     */
    private int filterMarginTop;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_college_history;
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();

        // The permission request with type 1 starts the data flow; no history is requested before
        // its response or error arrives.
        checkPermission(1);
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException for any host that is not a BaseFragmentActivity. The
        // rest of the fragment uses activity for intents, toasts, preferences and the loading and
        // keyboard helpers.
        super.onAttach(context);
        // Hosted by CollegeDetailActivity and CollegeAnalyseDetailActivity.
        activity = (BaseFragmentActivity) context;
    }

    @Override
    protected void initView(LayoutInflater inflater, View root, Bundle savedInstanceState) {
        collegeFilterView = (TextView) root.findViewById(R.id.college_filter);
        majorFilterView = (TextView) root.findViewById(R.id.major_filter);
        // Read once here; the two filter menus are opened with its negated value.
        filterMarginTop = (int) root.getContext().getResources().getDimension(R.dimen.popwindow_header_filter_margintop);
        userRole = WishPreferences.getAreaId(activity);
        enrollLayout = (RelativeLayout) root.findViewById(R.id.enroll_lay);
        touDangLayout = (RelativeLayout) root.findViewById(R.id.toudang_lay);
        // With an area id of 50 the enroll and touDang containers are hidden for the whole life of
        // the view, although their tables are still filled when data arrives.
        if (userRole == 50) {
            enrollLayout.setVisibility(View.GONE);
            touDangLayout.setVisibility(View.GONE);
        } else {
            enrollLayout.setVisibility(View.VISIBLE);
            touDangLayout.setVisibility(View.VISIBLE);
        }

        // The no-data layouts and the excels are toggled as pairs by the bind and fill methods, so
        // that only one of each pair is visible.
        enrollNoDataLayout = (ViewGroup) root.findViewById(R.id.enroll_no_data_lay);
        touDangNoDataLayout = (ViewGroup) root.findViewById(R.id.toudang_no_data_lay);
        majorNoDataLayout = (ViewGroup) root.findViewById(R.id.major_no_data_lay);

        enrollSource = (TextView) root.findViewById(R.id.enroll_source);
        touDangSource = (TextView) root.findViewById(R.id.toudang_source);
        majorSource = (TextView) root.findViewById(R.id.major_source);

        enrollVipLayout = (RelativeLayout) root.findViewById(R.id.enroll_vip_lay);
        majorVipLayout = (RelativeLayout) root.findViewById(R.id.major_vip_lay);
        enrollVipButton = (Button) root.findViewById(R.id.enroll_vip_open);
        majorVipButton = (Button) root.findViewById(R.id.major_vip_open);
        // Both buttons are handled in onClick by view id.
        enrollVipButton.setOnClickListener(this);
        majorVipButton.setOnClickListener(this);

        enrollRowTitles = getResources().getStringArray(R.array.college_detail_enroll_history_excel_row_title);
        touDangRowTitles = getResources().getStringArray(R.array.college_detail_enroll_history_toudang_excel_row_title);

        int w = CommonUtils.getScreenWidth();
        enrollExcel = (ExcelPanel) root.findViewById(R.id.enroll_excel);
        // Both fixed tables get values derived from the screen width; for a 1080 px screen,
        // 1080*10/41 gives 263 and 1080*8/41 gives 210.
        enrollExcel.a((int) (w * 10f / 41), -1, (int) (w * 8f / 41), -1);
        enrollAdapter = new ExcelPanelAdapter(activity, null);
        enrollExcel.setAdapter(enrollAdapter);
        // The enroll and touDang tables hold one response's worth of columns and never page; only
        // majorExcel gets a load-more listener.
        enrollExcel.setHasLoadMore(false);
        enrollAdapter.a(getString(R.string.college_history_excel_enroll_title));

        touDangExcel = (ExcelPanel) root.findViewById(R.id.toudang_excel);
        touDangExcel.a((int) (w * 10f / 41), -1, (int) (w * 8f / 41), -1);
        touDangAdapter = new ExcelPanelAdapter(activity, null);
        touDangExcel.setAdapter(touDangAdapter);
        touDangExcel.setHasLoadMore(false);
        touDangAdapter.a(getString(R.string.college_history_excel_submit_title));

        majorExcel = (ExcelPanel) root.findViewById(R.id.major_excel);
        // The major adapter uses the three-argument constructor and a 180 dp value converted to
        // pixels, unlike the other two adapters.
        majorAdapter = new ExcelPanelAdapter(activity, null, 1);
        majorAdapter.a(DensityUtils.dp2px(activity, 180.0F));
        majorExcel.setAdapter(majorAdapter);
        majorExcel.setOnLoadMoreListener(this);
        majorAdapter.a(getString(R.string.college_history_excel_major_title));

        // These start out empty and non-null, so fillMajorTable and updateMajorSection can clear
        // them and append to them from the first page on.
        majorColumnTitles = new ArrayList<ColumnTitle>();
        majorRowTitles = new ArrayList<>();
        majorCellRows = new ArrayList<>();

        year = WishPreferences.getSubjectType(activity);
        province = WishPreferences.getArea(activity);
        String enrollType = AppInfo.getEnrollTypeName(activity, year);

        // All three tables get the same source label; for example, a province "P" and an enroll
        // type name "T" give "(PT)".
        enrollSource.setText("(" + province + enrollType + ")");
        touDangSource.setText("(" + province + enrollType + ")");
        majorSource.setText("(" + province + enrollType + ")");

        // Without arguments, or without the "collegeId" key, collegeId stays null and
        // applyPermission falls through to the no-data state.
        Bundle bundle = getArguments();
        if (bundle != null) {
            collegeId = bundle.getString("collegeId");
        }
    }

    /**
     * 层次
     */
    private int enrollLevelId = -1;

    /**
     * 高校Id
     */
    private String universityId;

    @Override
    public void onClick(View v) {
        // Both VIP buttons start VIPOpenActivity with the same "from" extra of 4; they differ only
        // in the analytics label sent.
        switch (v.getId()) {
            case R.id.enroll_vip_open:
                Intent intent = new Intent(activity, VIPOpenActivity.class);
                intent.putExtra("from", 4);
                startActivity(intent);
                AVAnalytics.onEvent(activity, "3CollegeDetailVip", "historyEnroll");
                break;
            case R.id.major_vip_open:
                Intent intent1 = new Intent(activity, VIPOpenActivity.class);
                intent1.putExtra("from", 4);
                startActivity(intent1);
                AVAnalytics.onEvent(activity, "3CollegeDetailVip", "historyMajor");
                break;
        }
    }

    /**
     * Asks the server for the VIP restriction of the given type and passes the parsed
     * PermissionInfo, or null on any failure, to applyPermission.
     */
    private void checkPermission(final int type) {
        String sn = WishPreferences.getSn();
        // Without a stored sn no request is sent: the login screen opens and the host activity
        // finishes, so applyPermission never runs.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // Form parameters are strings, so the int type is sent as its decimal text, for example
        // "1".
        params.put("type", "" + type);

        HttpUtils.post().url("https://api.service.example/api/2.0/admission/vip/restrictions/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Only status 1 with a non-null result counts as success. A result that
                        // parses to null still reaches applyPermission, which then treats it like
                        // a failure.
                        if (response != null && response.status == 1 && response.result != null) {
                            PermissionInfo info = JSONObject.parseObject(response.result.toString(), PermissionInfo.class);
                            applyPermission(info);
                        } else {
                            // Failure clears the view before the server message, if any, is shown
                            // as a toast.
                            applyPermission(null);
                            if (response != null && !TextUtils.isEmpty(response.msg)) {
                                TipUtils.showToast(activity, response.msg);
                            }
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // Runs before the request is sent.
                        activity.hideKeyboard();
                    }

                    @Override
                    public void onAfter(int id) {
                        // Runs after both success and error.
                        activity.hideLoading();
                    }

                    // A network error shows the no-data layouts and starts no history load.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getActivity() != null
                                && !NetworkErrorHandler.handle(activity, e)) {
                            TipUtils.showToast(activity, getString(R.string.other_error));
                        }
                        // Runs even when the fragment has left its activity, so the views are
                        // updated regardless of whether a toast was shown.
                        applyPermission(null);
                    }
                });
    }

    /**
     * Decides whether history is loaded at all. Each call resets columnId to null and page to 0
     * first, so the load starts from page 0 with no column, and bindColumnFilter then picks the
     * first column again.
     */
    private void applyPermission(PermissionInfo info) {
        columnId = null;
        page = 0;

        // All four conditions must hold: a non-null info, non-null data, admissionReady equal to 1
        // and a non-empty collegeId. enrollLevelId and universityId keep their current values,
        // which are -1 and null until a filter has been chosen.
        if (info != null && info.data != null && info.data.admissionReady == 1 && !TextUtils.isEmpty(collegeId)) {
            loadHistory(collegeId, columnId, enrollLevelId, universityId, true, page, 15);
        } else {
            // The no-data path also removes both filter click listeners, so a menu from an earlier
            // response cannot trigger a load.
            collegeFilterView.setVisibility(View.GONE);
            collegeFilterView.setOnClickListener(null);
            majorFilterView.setVisibility(View.GONE);
            majorFilterView.setOnClickListener(null);

            // 录取情况
            enrollVipLayout.setVisibility(View.GONE);
            enrollNoDataLayout.setVisibility(View.VISIBLE);
            enrollExcel.setVisibility(View.GONE);

            // 投档情况
            touDangExcel.setVisibility(View.GONE);
            touDangNoDataLayout.setVisibility(View.VISIBLE);

            // 专业录取情况
            majorVipLayout.setVisibility(View.GONE);
            majorNoDataLayout.setVisibility(View.VISIBLE);
            majorExcel.setVisibility(View.GONE);
        }
    }

    /**
     * True from the start of a loadHistory call until the newest request finishes; it blocks only
     * page requests above 0.
     */
    private volatile boolean loading = false;

    /**
     * Incremented for every request that passes the loading check. A callback compares its
     * captured value against it to tell whether a newer request has started since.
     */
    private volatile int requestSeq;

    /**
     * 加载录取历史数据
     *
     * @param id
     * @param columnId
     */
    private void loadHistory(String id, final String columnId, int levelId, String universityId, final boolean include, final int page, int pageSize) {
        // Overlapping load-more requests are dropped, not queued. A page-0 request always starts,
        // and only the newest request's response is applied and clears the flag.
        if (loading && page > 0) {
            return;
        }
        loading = true;
        // Captured before the request goes out, so a later filter change or refresh makes this
        // request's callbacks stale.
        final int seq = ++requestSeq;

        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }

        // The college id is always sent as refUniversityId; the optional filters are added only
        // when set.
        Map<String, String> params = new HashMap<String, String>();
        params.put("refUniversityId", id);
        if (!TextUtils.isEmpty(columnId)) {
            params.put("column", columnId);
        }

        // The initial enrollLevelId of -1, and 0, are not sent; only positive level ids narrow the
        // query.
        if (levelId > 0) {
            params.put("levelId", "" + levelId);
        }

        if (!TextUtils.isEmpty(universityId)) {
            params.put("universityId", universityId);
        }

        // Boolean and ints become text such as "true", "0" and "15".
        params.put("include", "" + include);

        params.put("p", "" + page);
        params.put("s", "" + pageSize);

        LogConfig.parseCode("****************" + columnId);
        HttpUtils.post().url("https://api.service.example/api/2.0/data4college/university/history/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // A stale response is dropped entirely: neither the tables nor page are
                        // updated from it.
                        if (seq != requestSeq) {
                            return;
                        }
                        LogConfig.parseCode("========College Enroll History 历史数据=" + columnId + ",,page=" + page + response);
                        if (response != null && response.status == 1 && response.result != null) {
                            CollegeEnrollHistoryInfo info = JSONObject.parseObject(response.result.toString(), CollegeEnrollHistoryInfo.class);
                            // page advances only on a full page. With a page size of 15, a
                            // response for page 0 with 15 majors sets page to 1, while 14 majors
                            // leave page at 0.
                            if (info != null && info.major != null && info.major.size() >= 15) {
                                CollegeHistoryFragment.this.page = page + 1;
                            }

                            // include true is used by the first load and by the enroll filter;
                            // every section is rebuilt from this response. include false touches
                            // only the major table.
                            if (include) {
                                // 填充录取类型
                                bindEnrollFilter(info);

                                // 专业列表
                                bindColumnFilter(info);

                                // 填充录取情况
                                bindLuquSection(info);

                                // 填充投档情况
                                fillTouDangTable(info);

                                // 填充专业录取情况
                                updateMajorSection(info, page == 0);
                            } else {
                                // 填充专业录取情况
                                updateMajorSection(info, page == 0);
                            }
                        } else {
                            // A failed or empty response still resets the sections, hiding the
                            // filters and showing no-data layouts; on a later page the major rows
                            // already loaded stay visible.
                            if (include) {
                                // 填充录取类型
                                bindEnrollFilter(null);

                                // 专业列表
                                bindColumnFilter(null);

                                // 填充录取情况
                                bindLuquSection(null);

                                // 填充投档情况
                                fillTouDangTable(null);

                                // 填充专业录取情况
                                updateMajorSection(null, page == 0);
                            } else {
                                // 填充专业录取情况
                                updateMajorSection(null, page == 0);
                            }

                            // A toast is shown only for status 0 with a message; other failures
                            // are silent here.
                            if (response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)) {
                                TipUtils.showToast(activity, response.msg);
                            }
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);

                        // Only the newest request clears loading, so an older request finishing
                        // late cannot unblock load-more while a newer one is in flight.
                        if (seq == requestSeq) {
                            loading = false;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // No toast is shown once the fragment has left its activity, or when
                        // NetworkErrorHandler has already handled the error.
                        if (getActivity() != null
                                && !NetworkErrorHandler.handle(activity, e)) {
                            TipUtils.showToast(activity, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * 填充录取类型
     *
     * @param info
     */
    private void bindEnrollFilter(final CollegeEnrollHistoryInfo info) {
        // An empty or missing enrollmentType hides the enroll filter and removes its listener.
        if (info == null || info.enrollmentType == null || info.enrollmentType.size() <= 0) {
            collegeFilterView.setVisibility(View.GONE);
            collegeFilterView.setOnClickListener(null);
            return;
        }

        collegeFilterView.setVisibility(View.VISIBLE);
        final List<a> menuItems = new ArrayList<a>();
        for (EnrollTypeItem item : info.enrollmentType) {
            // Each menu label joins levelName and universityName with a space, and the item also
            // carries level and university for later selection.
            menuItems.add(new a(item.levelName + " " + item.universityName, item.level, item.university));
        }
        // The first item becomes the default only while enrollLevelId is still negative; on later
        // include loads the user's earlier choice and its label are kept.
        if (enrollLevelId < 0 && menuItems.size() > 0) {
            a item = menuItems.get(0);
            collegeFilterView.setText(item.c);
            enrollLevelId = item.d;
            universityId = item.e;
        }

        // A new menu is built on each click from the menuItems list captured from this response.
        collegeFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collegeMenu = new g(activity);
                collegeMenu.a(false)
                        .b(true)
                        .c(true)
                        .a(R.style.TRM_ANIM_STYLE)
                        .a(menuItems)
                        .a(new g.a() {
                            @Override
                            public void a(int position, a item) {
                                // A selection stores the new level and university, then reloads
                                // everything with include true from page 0, keeping the current
                                // columnId.
                                if (item != null) {
                                    if (!TextUtils.isEmpty(item.c)) {
                                        collegeFilterView.setText(item.c);
                                    }
                                    enrollLevelId = item.d;
                                    universityId = item.e;

                                    // 重新获取投档和录取数据
                                    CollegeHistoryFragment.this.page = 0;
                                    // Page 0 always passes the loading guard in loadHistory, so
                                    // this request supersedes any request still in flight.
                                    loadHistory(collegeId, columnId, enrollLevelId, universityId, true, CollegeHistoryFragment.this.page, 15);
                                }
                            }
                        })
                        .a(collegeFilterView, 0, -filterMarginTop);
            }
        });
    }

    /**
     * 专业列表
     *
     * @param info
     */
    private void bindColumnFilter(final CollegeEnrollHistoryInfo info) {
        // Missing or empty column data hides the major filter and removes its listener.
        if (info == null || info.column == null || info.column.size() <= 0) {
            majorFilterView.setVisibility(View.GONE);
            majorFilterView.setOnClickListener(null);
            return;
        }

        majorFilterView.setVisibility(View.VISIBLE);
        final List<a> menuItems = new ArrayList<a>();
        for (EnrollMajorTypeItem item : info.column) {
            // Items here are built from name and value only, and the value is read back as the
            // column id.
            menuItems.add(new a(item.name, item.value));
        }
        // The first column is adopted only while columnId is empty. applyPermission clears
        // columnId, so each permission result picks the first column again.
        if (TextUtils.isEmpty(columnId) && menuItems.size() > 0) {
            a item = menuItems.get(0);
            majorFilterView.setText(item.c);
            columnId = item.b;
        }

        majorFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on each click from the menuItems list captured from this
                // response.
                majorMenu = new g(activity);
                majorMenu.a(false)
                        .b(true)
                        .c(true)
                        .a(R.style.TRM_ANIM_STYLE)
                        .a(menuItems)
                        .a(new g.a() {
                            @Override
                            public void a(int position, a item) {
                                if (item != null) {
                                    if (!TextUtils.isEmpty(item.c)) {
                                        majorFilterView.setText(item.c);
                                    }
                                    // Changing the column reloads only the major table, with
                                    // include false from page 0; the enroll and touDang tables
                                    // keep their data.
                                    columnId = item.b;

                                    // 重新获取专业录取数据
                                    CollegeHistoryFragment.this.page = 0;
                                    loadHistory(collegeId, columnId, enrollLevelId, universityId, false, CollegeHistoryFragment.this.page, 15);
                                }
                            }
                        })
                        .a(majorFilterView, 0, -filterMarginTop);
            }
        });
    }

    /**
     * With data the enroll VIP layout is hidden and fillLuquTable decides between table and
     * no-data; without data the no-data layout is shown directly.
     */
    private void bindLuquSection(final CollegeEnrollHistoryInfo info) {
        if (info != null) {
            enrollVipLayout.setVisibility(View.GONE);

            // 填充录取情况
            fillLuquTable(info);
        } else {
            enrollVipLayout.setVisibility(View.GONE);
            enrollNoDataLayout.setVisibility(View.VISIBLE);
            enrollExcel.setVisibility(View.GONE);
        }
    }

    /**
     * Major counterpart of bindLuquSection; isRefresh is true when the response was for page 0.
     */
    private void updateMajorSection(final CollegeEnrollHistoryInfo info, boolean isRefresh) {
        if (info != null) {
            majorVipLayout.setVisibility(View.GONE);

            // 填充专业录取情况
            fillMajorTable(info, isRefresh);
        } else {
            majorVipLayout.setVisibility(View.GONE);

            // A failed refresh wipes all accumulated major rows, so a later page cannot append to
            // stale data.
            if (isRefresh) {
                majorExcel.d();

                if (majorRowTitles != null) {
                    majorRowTitles.clear();
                } else {
                    majorRowTitles = new ArrayList<RowTitle>();
                }
                if (majorColumnTitles != null) {
                    majorColumnTitles.clear();
                } else {
                    majorColumnTitles = new ArrayList<ColumnTitle>();
                }
                if (majorCellRows != null) {
                    majorCellRows.clear();
                } else {
                    majorCellRows = new ArrayList<>();
                }
                majorNoDataLayout.setVisibility(View.VISIBLE);
                majorExcel.setVisibility(View.GONE);
            } else {
                // A failed later page keeps what is already shown, and the no-data layout appears
                // only if nothing has been loaded yet.
                if (majorCellRows != null && majorCellRows.size() > 0) {
                    majorNoDataLayout.setVisibility(View.GONE);
                    majorExcel.setVisibility(View.VISIBLE);
                } else {
                    majorNoDataLayout.setVisibility(View.VISIBLE);
                    majorExcel.setVisibility(View.GONE);
                }
            }
            // Called on every null-data path, whether or not rows were cleared.
            majorAdapter.h();
        }
    }

    /**
     * Number of year columns in the major table, -1 until a response with years arrives; it fixes
     * how many per-year lists majorCellRows holds.
     */
    private int yearCount = -1;

    /**
     * 填充专业录取情况
     *
     * @param info
     */
    private void fillMajorTable(final CollegeEnrollHistoryInfo info, boolean isRefresh) {
        LogConfig.parseCode("=============isRefresh=" + isRefresh);
        // Page 0 starts from empty lists; later pages append to what is already there.
        if (isRefresh) {
            majorExcel.d();

            if (majorRowTitles != null) {
                majorRowTitles.clear();
            } else {
                majorRowTitles = new ArrayList<RowTitle>();
            }
            if (majorColumnTitles != null) {
                majorColumnTitles.clear();
            } else {
                majorColumnTitles = new ArrayList<ColumnTitle>();
            }
            if (majorCellRows != null) {
                majorCellRows.clear();
            } else {
                majorCellRows = new ArrayList<>();
            }
        }

        // No majors in this response: a refresh shows no-data, and a later page keeps earlier rows
        // visible if there are any.
        if (info == null || info.major == null || info.major.size() <= 0) {
            if (isRefresh) {
                majorNoDataLayout.setVisibility(View.VISIBLE);
                majorExcel.setVisibility(View.GONE);
            } else {
                if (majorCellRows != null && majorCellRows.size() > 0) {
                    majorNoDataLayout.setVisibility(View.GONE);
                    majorExcel.setVisibility(View.VISIBLE);
                } else {
                    majorNoDataLayout.setVisibility(View.VISIBLE);
                    majorExcel.setVisibility(View.GONE);
                }
            }
            majorAdapter.h();
            return;
        }

        List<RowTitle> rowTitles = new ArrayList<RowTitle>();
        List<ColumnTitle> columnTitles = new ArrayList<ColumnTitle>();
        List<List<Cell>> currentCells = new ArrayList<>();

        // The year columns are rebuilt only on a refresh or before any years are known. Later
        // pages reuse yearCount and read info.years by index, so their years must match page 0's
        // in count and order.
        if (yearCount <= 0 || isRefresh) {
            majorCellRows.clear();

            // majorCellRows is column-major: one list per year, each list holding that year's cell
            // for every major loaded so far.
            if (info.years != null && info.years.size() > 0) {
                yearCount = info.years.size();
                for (Integer year : info.years) {
                    columnTitles.add(new ColumnTitle("" + year));
                }

                for (int i = 0; i < yearCount; i++) {
                    majorCellRows.add(new ArrayList<Cell>());
                }
            }
        }

        // 为缺少某年数据的专业补上空单元格
        for (EnrollMajorItem item : info.major) {
            // Example: with years Y1 and Y2, a major whose value list has only Y1 gets an
            // ExcelCellItem for Y2 with an empty string, which later renders as "--". This mutates
            // the response's item.value lists.
            rowTitles.add(new RowTitle(item.name));
            for (int i = 0; i < yearCount; i++) {
                int y = info.years.get(i);
                boolean include = false;
                for (ExcelCellItem cellItem1 : item.value) {
                    if (cellItem1.year == y) {
                        include = true;
                        break;
                    }
                }

                if (!include) {
                    item.value.add(new ExcelCellItem(y, ""));
                }
            }
        }

        // Row titles accumulate across pages in the same order the majors' cells are appended
        // below.
        majorRowTitles.addAll(rowTitles);

        // For each year, cells are collected major by major, so index k in every year list belongs
        // to row title k among the majors of this page.
        for (int i = 0; i < yearCount; i++) {
            int y = info.years.get(i);
            List<Cell> cells = new ArrayList<Cell>();
            for (EnrollMajorItem item : info.major) {
                for (ExcelCellItem cellItem : item.value) {
                    if (cellItem.year == y) {
                        if (TextUtils.isEmpty(cellItem.value)) {
                            cells.add(new Cell("--"));
                        } else {
                            cells.add(new Cell("" + cellItem.value));
                        }
                    }
                }
            }

            currentCells.add(cells);
        }

        // Appends this page's cells under the earlier pages'; for example, two years with 3 majors
        // on page 0 and 3 on page 1 give two lists of 6 cells each.
        for (int i = 0; i < currentCells.size(); i++) {
            majorCellRows.get(i).addAll(currentCells.get(i));
        }

        // Column titles are set once, when the list is empty; on later pages the local
        // columnTitles list is empty and nothing is added.
        if (majorColumnTitles == null || majorColumnTitles.size() == 0) {
            majorColumnTitles.addAll(columnTitles);
        }

        majorAdapter.a(majorRowTitles, majorColumnTitles, majorCellRows);
        // Uses the same 15-item threshold as the page advance in loadHistory: fewer than 15 majors
        // call majorAdapter.h(), otherwise majorAdapter.g().
        if (info == null || info.major == null || info.major.size() < 15) {
            majorAdapter.h();
        } else {
            majorAdapter.g();
        }
        majorNoDataLayout.setVisibility(View.GONE);
        majorExcel.setVisibility(View.VISIBLE);
    }

    /**
     * 填充录取情况
     *
     * @param info
     */
    private void fillLuquTable(final CollegeEnrollHistoryInfo info) {
        // Missing or empty luqu data shows the no-data layout and leaves the enroll adapter's
        // previous contents in place.
        if (info == null || info.luqu == null || info.luqu.size() <= 0) {
            enrollNoDataLayout.setVisibility(View.VISIBLE);
            enrollExcel.setVisibility(View.GONE);

            return;
        }

        enrollNoDataLayout.setVisibility(View.GONE);
        enrollExcel.setVisibility(View.VISIBLE);

        int count = info.luqu.size();
        List<RowTitle> rowTitles = new ArrayList<RowTitle>();
        List<ColumnTitle> columnTitles = new ArrayList<ColumnTitle>();
        List<List<Cell>> cellRows = new ArrayList<List<Cell>>();

        // The table always has 8 rows, labelled by the first 8 entries of enrollRowTitles.
        for (int i = 0; i < 8; i++) {
            rowTitles.add(new RowTitle(enrollRowTitles[i]));
        }
        // Each luqu item becomes one year column with exactly 8 cells in fixed row order. picixian
        // fills rows 4 and 7, so each difference row sits next to a batch-line row; an empty
        // string in any field shows as "--".
        for (CollegeEnrollLuquItem item : info.luqu) {
            columnTitles.add(new ColumnTitle("" + item.year));

            List<Cell> item_list = new ArrayList<Cell>();

            //录取数
            if (TextUtils.isEmpty(item.luqushu)) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.luqushu));
            }

            //录取志愿
            if (TextUtils.isEmpty(item.luquzhiyuan)) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.luquzhiyuan));
            }

            //最高分
            if (TextUtils.isEmpty(item.zuigaofen)) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.zuigaofen));
            }

            //批次线
            if (TextUtils.isEmpty(item.picixian)) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.picixian));
            }

            //最高分-批次线
            if (TextUtils.isEmpty(item.zuigaoxiancha)) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.zuigaoxiancha));
            }

            //最低分
            if (TextUtils.isEmpty(item.zuidifen)) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.zuidifen));
            }

            //批次线
            if (TextUtils.isEmpty(item.picixian)) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.picixian));
            }

            //最低分-批次线
            if (TextUtils.isEmpty(item.zuidixiancha)) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.zuidixiancha));
            }

            cellRows.add(item_list);
        }

        // The lists are built fresh, so the enroll table shows only this response's years.
        enrollAdapter.a(rowTitles, columnTitles, cellRows);
        enrollAdapter.h();
    }

    /**
     * 填充投档情况
     *
     * @param info
     */
    private void fillTouDangTable(final CollegeEnrollHistoryInfo info) {
        // Same pattern as fillLuquTable: without touDang items only the layouts are toggled.
        if (info == null || info.toudang == null || info.toudang.size() <= 0) {
            touDangExcel.setVisibility(View.GONE);
            touDangNoDataLayout.setVisibility(View.VISIBLE);
            return;
        }

        touDangExcel.setVisibility(View.VISIBLE);
        touDangNoDataLayout.setVisibility(View.GONE);

        List<RowTitle> rowTitles = new ArrayList<>();
        List<ColumnTitle> columnTitles = new ArrayList<>();
        List<List<Cell>> cellRows = new ArrayList<>();

        // The table always has 10 rows, matching the 10 cells added per item below and labelled by
        // the first 10 entries of touDangRowTitles.
        for (int i = 0; i < 10; i++) {
            rowTitles.add(new RowTitle(touDangRowTitles[i]));
        }

        for (EnrollTouDangItem item : info.toudang) {
            columnTitles.add(new ColumnTitle("" + item.year));
            List<Cell> item_list = new ArrayList<>();

            // These fields are tested for null rather than emptiness; a non-null value is shown
            // through string concatenation even if it is empty.
            if (item.jihuashu == null) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.jihuashu));
            }

            if (item.toudangbili == null) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.toudangbili));
            }

            if (item.toudangshu == null) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.toudangshu));
            }

            if (item.zuigaofen == null) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.zuigaofen));
            }

            if (item.picixian == null) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.picixian));
            }

            if (item.zuigaoxiancha == null) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.zuigaoxiancha));
            }

            if (item.zuidifen == null) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.zuidifen));
            }

            if (item.picixian == null) {
                // picixian is repeated in row 8, next to the zuidixiancha difference, just as rows
                // 5 and 6 pair it with zuigaoxiancha.
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.picixian));
            }

            if (item.zuidixiancha == null) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.zuidixiancha));
            }

            if (item.zuidiweici == null) {
                item_list.add(new Cell("--"));
            } else {
                item_list.add(new Cell("" + item.zuidiweici));
            }

            cellRows.add(item_list);
        }

        // The lists are built fresh, so the touDang table shows only this response's years.
        touDangAdapter.a(rowTitles, columnTitles, cellRows);
        touDangAdapter.h();
    }

    @Override
    public void a() {
        // Requests the stored page with include false and the current filters. loadHistory drops
        // it while another request is loading if page is above 0, and page 0 goes through as a
        // refresh.
        loadHistory(collegeId, columnId, enrollLevelId, universityId, false, page, 15);
    }
}
