/*
 * Shows a college's admission data for the stored province and subject type: a predicted admission
 * probability, a yearly chart of minimum score against batch line, and a yearly chart of admitted
 * against planned counts. The first time the page becomes visible it requests the user's VIP
 * restrictions. Enrollment data is fetched only when that reply marks admission data ready and a
 * college id arrived in the arguments; the enrollment reply then feeds the filter menu, the VIP
 * and probability panel and both charts. The fields levelId and universityId carry the filter
 * choice into later requests. A filter pick reloads enrollment data without a new restrictions
 * check, while returning from a score screen with a saved result restarts the whole chain.
 */
package com.mivivel.wish.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.github.mikephil.charting.b.d;
import com.github.mikephil.charting.b.f;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.a;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.n;
import com.github.mikephil.charting.data.o;
import com.github.mikephil.charting.f.j;
import com.mivivel.wish.R;
import com.mivivel.wish.WishApplication;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeEnrollDataItem;
import com.mivivel.wish.model.EnrollInfo;
import com.mivivel.wish.model.EnrollTypeItem;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CircleProgressView;
import com.zaaach.toprightmenu.g;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 学校录取数据页面
 */

public class CollegeEnrollFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Label that opens the enrollment-type filter. It starts hidden, and only
     * updateEnrollTypeFilter shows it, when the response lists types and no detail id came from
     * the host.
     */
    private TextView filterView;
    /**
     * A new instance is built on each tap of filterView, so no popup state is kept between taps.
     */
    private g filterMenu;

    /**
     * probabilityDataLayout and probabilityNoDataLayout are toggled as a pair: each branch that
     * sets one of them sets the other to the opposite visibility.
     */
    private RelativeLayout probabilityDataLayout;
    private ViewGroup probabilityNoDataLayout;

    /**
     * Shown only when the project charges and the membership level is below 2; every other path
     * that touches it hides it.
     */
    private RelativeLayout vipLayout;
    private Button vipOpenButton;

    // 报名概率视图
    private CircleProgressView probabilityProgressView;
    /**
     * Shown instead of the progress circle while the transcript is incomplete, and hidden by each
     * probability branch that shows the circle.
     */
    private ImageView probabilityNoImage;
    /**
     * Doubles as a button: it is enabled with a click listener while the transcript is incomplete,
     * and disabled once a probability can be shown.
     */
    private TextView probabilityDescription;
    /**
     * Tapping it opens the advertise screen with the current probabilityType, probability and
     * predictedComplete. It is visible only in the branches that draw a probability circle.
     */
    private TextView probabilityAdvertise;

    // 最低分和批次线
    private ViewGroup scoreNoDataLayout;
    // 录取数计划数
    private ViewGroup planNoDataLayout;
    // 最低分和批次线图表
    private LineChart scoreChart;
    // 录取数和计划数图表
    private LineChart planChart;

    /**
     * minSeriesColor draws the minimum-score and admitted-count lines, maxSeriesColor draws the
     * batch-line and planned-count lines, and axisColor tints both axes.
     */
    private int minSeriesColor;
    private int maxSeriesColor;
    private int axisColor;

    private TextView probabilitySource;
    private TextView scoreSource;
    private TextView planSource;

    /**
     * Host saved in onAttach. It is used to start screens, show toasts and read strings, and it is
     * finished when no sn is stored.
     */
    private Activity activity;

    /**
     * Read from the "collegeId" argument. When it is absent or empty, handlePermission shows the
     * no-data state and sends no enrollment request.
     */
    private String collegeId;
    /**
     * Format string with one slot, filled with the project name, or with "--" when the name is
     * empty.
     */
    private String titleFormat;

    /**
     * Dimension read in pixels and truncated to int; it is passed negated as the popup's vertical
     * offset.
     */
    private int popupMarginTop;

    // 请求数据的level
    private int levelId = -1;
    /**
     * Sent as "universityId" only when non-empty. It is set together with levelId, from the first
     * filter item or from the user's pick.
     */
    private String universityId;
    /**
     * Copied from the host's outer field when the host is a CollegeDetailActivity. Any non-empty
     * value keeps the filter hidden.
     */
    private String fromDetailId;

    // 当前客户端安装的的文理科
    private int enrollType = 1;
    /**
     * Stored area, shown at the front of the three source labels.
     */
    private String province;

    // 预测概率
    private int probabilityType = -1;
    // 录取概率百分比
    private int probability = -1;
    // 预测线是否完成
    private boolean predictedComplete = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_college_enroll;
    }

    /**
     * The "####" pattern prints no fraction digits and no grouping separator, and DecimalFormat
     * rounds half-even by default, so 512.6 prints "513" and 512.5 prints "512". It is shared by
     * the chart value labels and the x-axis labels.
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("####");

    /**
     * Binds views, fixes the series and axis colors, reads the stored subject type and area, and
     * takes collegeId from the arguments. No request is sent here; the first one waits for
     * onFirstVisible.
     */
    @Override
    protected void initView(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        filterView = rootView.findViewById(R.id.college_filter);
        // 隐藏筛选菜单
        filterView.setVisibility(View.GONE);
        // Clearing the listener along with GONE keeps the hidden label inert until a response
        // supplies filter items.
        filterView.setOnClickListener(null);

        popupMarginTop = (int) rootView.getContext().getResources().getDimension(R.dimen.popwindow_header_filter_margintop);

        probabilityAdvertise = rootView.findViewById(R.id.probability_advertise);
        probabilityAdvertise.setOnClickListener(this);

        probabilityDataLayout = rootView.findViewById(R.id.probability_data);
        probabilityNoDataLayout = rootView.findViewById(R.id.probability_nodata_lay);

        // VIP 开通布局
        vipLayout = rootView.findViewById(R.id.vip_lay);
        vipOpenButton = rootView.findViewById(R.id.vip_open);
        vipOpenButton.setOnClickListener(this);

        // 概率
        probabilityProgressView = rootView.findViewById(R.id.probability_num_view);
        probabilityNoImage = rootView.findViewById(R.id.probability_num_no);
        probabilityDescription = rootView.findViewById(R.id.probability_descrip);

        scoreChart = rootView.findViewById(R.id.score_chart);
        planChart = rootView.findViewById(R.id.plan_chart);

        scoreNoDataLayout = rootView.findViewById(R.id.score_no_data_lay);
        planNoDataLayout = rootView.findViewById(R.id.plan_no_data_lay);

        setupChart(scoreChart);
        setupChart(planChart);

        probabilitySource = rootView.findViewById(R.id.probability_source);
        scoreSource = rootView.findViewById(R.id.score_source);
        planSource = rootView.findViewById(R.id.plan_source);

        minSeriesColor = Color.parseColor("#5fcff7");
        maxSeriesColor = Color.parseColor("#f49d29");
        axisColor = Color.parseColor("#888888");

        // 客户端安装的文理科
        enrollType = WishPreferences.getSubjectType(com.mivivel.wish.WishApplication.getInstance());
        province = WishPreferences.getArea(com.mivivel.wish.WishApplication.getInstance());

        // Subject codes 1, 2 and 3 pick the enroll_type_art, enroll_type_science and
        // enroll_type_colligate strings. Any other code leaves source empty, so only the province
        // appears inside the brackets.
        String source = "";
        if (enrollType == 1) {
            source = getString(R.string.enroll_type_art);
        } else if (enrollType == 2) {
            source = getString(R.string.enroll_type_science);
        }else if(enrollType == 3){
            source = getString(R.string.enroll_type_colligate);
        }

        // All three source labels get the same text: the province followed by the subject string,
        // inside round brackets.
        probabilitySource.setText("(" + province + source + ")");
        scoreSource.setText("(" + province + source + ")");
        planSource.setText("(" + province + source + ")");

        titleFormat = getString(R.string.college_enroll_base_title);

        // Without arguments collegeId stays null, which later sends handlePermission into its
        // no-data branch.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        collegeId = bundle.getString("collegeId");
    }

    /**
     * Starts the data chain: the restrictions request, then the permission check, then enrollment
     * data. onActivityResult re-enters here after a saved score, rerunning the chain with the
     * current filter fields.
     */
    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        loadRestrictions(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that comes back without an Intent is dropped before the request code is
        // checked. resultCode is never read; only the "isSave" extra decides whether to reload.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // 1000 is the request code that both score-completion screens in updateProbability are
            // started with.
            case 1000:
                boolean isSave = data.getBooleanExtra("isSave", false);
                if (isSave) {
                    onFirstVisible();
                }
                break;
        }
    }

    /**
     * Besides keeping the host, this reads fromDetailId, which decides in updateEnrollTypeFilter
     * whether the filter can appear.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        activity = (Activity) context;

        if (activity instanceof CollegeDetailActivity) {
            fromDetailId = ((CollegeDetailActivity) activity).outer;
        }
    }

    /**
     * Handles the two views that register this fragment as their listener in initView: the VIP
     * open button and the advertise link.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_open:
                Intent vipIntent = new Intent(activity, VIPOpenActivity.class);
                // The "from" extra is fixed at 3, and the analytics event is logged after the VIP
                // screen is started.
                vipIntent.putExtra("from", 3);
                startActivity(vipIntent);
                AVAnalytics.onEvent(activity, "3CollegeDetailVip", "enroll");
                break;
            case R.id.probability_advertise:
                Intent probabilityIntent = new Intent(activity, AdvertiseActivity.class);
                // These are the values stored by the last updateProbability and updateProjectState
                // run; before any response they are -1, -1 and false.
                probabilityIntent.putExtra("proba_type", probabilityType);
                probabilityIntent.putExtra("proba_value", probability);
                probabilityIntent.putExtra("isPrepared", predictedComplete);
                startActivity(probabilityIntent);
                break;
        }
    }

    /**
     * 获取当前用户VIP状态
     */
    private void loadRestrictions(int userLevelId) {
        // Without a stored sn the login screen opens and the host is finished, so no request goes
        // out.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }

        // The requested level travels as "type" in the form body, while sn and the app info JSON
        // go as headers.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", userLevelId + "");

        ((PostFormBuilder) HttpUtils.post().url("https://api.appserver.example/api/2.0/admission/vip/restrictions/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                .params(params)
                .build().execute(new JsonCallback() {
            @Override
            public void onResponse(ResultInfo response, int id) {
                // A null response, a status other than 1 or a null result all lead to
                // handlePermission(null), which hides the VIP prompt and shows every no-data
                // layout. For any non-null response the server message is toasted when present.
                if (response == null || response.status != 1 || response.result == null) {
                    handlePermission(null);
                    if (response != null) {
                        if (!TextUtils.isEmpty(response.msg)) {
                            TipUtils.showToast(activity, response.msg);
                        }
                    }
                    return;
                }
                // The result is turned back into a string and parsed by fastjson into
                // PermissionInfo.
                PermissionInfo permissionInfo = JSONObject.parseObject(response.result.toString(), PermissionInfo.class);
                handlePermission(permissionInfo);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            // A network error here shows a message, leaves every view unchanged and does not call
            // handlePermission.
            @Override
            public void onError(Call call, Exception e, int i) {
                if (activity != null) {
                    // When NetworkErrorHandler.handleError returns false, a generic other_error
                    // toast is shown instead.
                    if (!NetworkErrorHandler.handleError(activity, e)) {
                        TipUtils.showToast(activity, activity.getString(R.string.other_error));
                    }
                }
            }
        });
    }

    /**
     * Requests enrollment data only when the payload has data, admissionReady is exactly 1 and
     * collegeId is non-empty; otherwise the whole page falls to its no-data state at once. The
     * current levelId and universityId fields are passed on, so a reload after a saved score keeps
     * the last filter choice.
     */
    private void handlePermission(PermissionInfo permissionInfo) {
        if (permissionInfo == null || permissionInfo.data == null || permissionInfo.data.admissionReady != 1
                || TextUtils.isEmpty(collegeId)) {
            // 隐藏VIP开通对话框，概率图表，分值/批次线，计划/录取数图表
            vipLayout.setVisibility(View.GONE);
            probabilityAdvertise.setVisibility(View.GONE);
            probabilityDataLayout.setVisibility(View.GONE);
            probabilityNoDataLayout.setVisibility(View.VISIBLE);
            scoreChart.setVisibility(View.GONE);
            scoreNoDataLayout.setVisibility(View.VISIBLE);
            planChart.setVisibility(View.GONE);
            planNoDataLayout.setVisibility(View.VISIBLE);
            return;
        }
        loadEnrollData(collegeId, levelId, universityId);
    }

    /**
     * 加载录取数据
     */
    private void loadEnrollData(final String collegeId, int levelId, String universityId) {
        // Log line only; it does not affect the request.
        LogConfig.parseCode("==========collegeId=" + collegeId + ",levelId=" + levelId + ",univercityId=" + universityId);
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // refUniversityId comes from the argument and "type" is fixed at "2". levelId is added
        // only when positive, so both the initial -1 and 0 are left out; universityId is added
        // only when non-empty. On the first load, only refUniversityId and type are sent.
        params.put("refUniversityId", collegeId);
        params.put("type", "2");
        if (levelId > 0) {
            params.put("levelId", levelId + "");
        }
        if (!TextUtils.isEmpty(universityId)) {
            params.put("universityId", universityId);
        }
        ((PostFormBuilder) HttpUtils.post().url("https://api.appserver.example/api/2.0/data4college/university/luqu/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                .params(params)
                .build().execute(new JsonCallback() {
            @Override
            public void onResponse(ResultInfo response, int id) {
                LogConfig.parseCode("==========College Detail Enroll=" + (response == null ? null : response.result));
                // On failure, null is passed to each of the three updaters, clearing every area.
                // Unlike the restrictions request, a message is toasted only when status is
                // exactly 0.
                if (response == null || response.status != 1 || response.result == null) {
                    updateEnrollTypeFilter(null);
                    updateProjectState(null);
                    updateCharts(null);
                    if (response != null && response.status == 0) {
                        if (!TextUtils.isEmpty(response.msg)) {
                            TipUtils.showToast(activity, response.msg);
                        }
                    }
                    return;
                }
                // Parsed once and handed to the three updaters in this order.
                // updateEnrollTypeFilter may set levelId and universityId, which the other two
                // updaters do not read.
                EnrollInfo enrollInfo = JSONObject.parseObject(response.result.toString(), EnrollInfo.class);
                updateEnrollTypeFilter(enrollInfo);
                updateProjectState(enrollInfo);
                updateCharts(enrollInfo);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // As in the restrictions request, only a toast appears; the filter, the
                // probability panel and both charts keep their current state.
                if (activity != null) {
                    if (!NetworkErrorHandler.handleError(activity, e)) {
                        TipUtils.showToast(activity, activity.getString(R.string.other_error));
                    }
                }
            }
        });
    }

    /**
     * Splits the yearly items into four series (two per chart), works out a year and value range
     * for each chart, and draws a chart or shows its no-data layout depending on whether any of
     * its series has points.
     */
    private void updateCharts(EnrollInfo enrollInfo) {
        // Missing or empty data hides both charts and shows both no-data layouts.
        if (enrollInfo == null || enrollInfo.data == null || enrollInfo.data.size() <= 0) {
            scoreChart.setVisibility(View.GONE);
            scoreNoDataLayout.setVisibility(View.VISIBLE);
            planChart.setVisibility(View.GONE);
            planNoDataLayout.setVisibility(View.VISIBLE);
            return;
        }
        List<n> minScorePoints = new ArrayList<>();
        List<n> topScorePoints = new ArrayList<>();
        List<n> admitCountPoints = new ArrayList<>();
        List<n> planCountPoints = new ArrayList<>();
        // Counts every item, including items that add no points to any series.
        int dataCount = enrollInfo.data.size();
        for (CollegeEnrollDataItem item : enrollInfo.data) {
            // Each value is added only when it is positive, so a year with a zero value has no
            // point in that series, and the four series can differ in length. Points are built
            // from the item's year and the value.
            if (item.zuidifen > 0) {
                minScorePoints.add(new n(item.year, item.zuidifen));
            }
            if (item.picixian > 0) {
                topScorePoints.add(new n(item.year, item.picixian));
            }
            if (item.luqushu > 0) {
                admitCountPoints.add(new n(item.year, item.luqushu));
            }
            if (item.jihuashu > 0) {
                planCountPoints.add(new n(item.year, item.jihuashu));
            }
        }

        // Range for the score chart, taken across both score series together. -1 means "not set
        // yet", so the first point seeds both the minimum and the maximum; each loop then folds in
        // the point's h() and b() values cast to int.
        int xMax = -1;
        int xMin = -1;
        int dbMax = -1;
        int dbMin = -1;
        if (minScorePoints.size() > 0) {
            for (n value : minScorePoints) {
                if (xMax < 0) {
                    xMax = (int) value.h();
                    xMin = (int) value.h();
                } else {
                    int cur = (int) value.h();
                    if (xMax < cur) {
                        xMax = cur;
                    }
                    if (xMin > cur) {
                        xMin = cur;
                    }
                }
                if (dbMax < 0) {
                    dbMax = (int) value.b();
                    dbMin = (int) value.b();
                } else {
                    int cur = (int) value.b();
                    if (dbMax < cur) {
                        dbMax = cur;
                    }
                    if (dbMin > cur) {
                        dbMin = cur;
                    }
                }
            }
        }
        // Continues from the extremes left by the minimum-score loop, so a single range covers
        // both score lines.
        if (topScorePoints.size() > 0) {
            for (n value : topScorePoints) {
                if (xMax < 0) {
                    xMax = (int) value.h();
                    xMin = (int) value.h();
                } else {
                    int cur = (int) value.h();
                    if (xMax < cur) {
                        xMax = cur;
                    }
                    if (xMin > cur) {
                        xMin = cur;
                    }
                }
                if (dbMax < 0) {
                    dbMax = (int) value.b();
                    dbMin = (int) value.b();
                } else {
                    int cur = (int) value.b();
                    if (dbMax < cur) {
                        dbMax = cur;
                    }
                    if (dbMin > cur) {
                        dbMin = cur;
                    }
                }
            }
        }
        // 至少显示5个年份
        if (xMax - xMin < 4) {
            // Example: with xMin at some year Y and xMax at Y+2 the gap is 2, so xMax becomes Y+4.
            // When neither score series has points, both stay -1 and xMax becomes 3, but scoreData
            // is then null and these values are never used.
            xMax = xMin + 4;
        }

        // Same range computation for the plan chart, taken over the admitted and planned counts.
        int xMax1 = -1;
        int xMin1 = -1;
        int dbMax1 = -1;
        int dbMin1 = -1;
        if (admitCountPoints.size() > 0) {
            for (n value : admitCountPoints) {
                if (xMax1 < 0) {
                    xMax1 = (int) value.h();
                    xMin1 = (int) value.h();
                } else {
                    int cur = (int) value.h();
                    if (xMax1 < cur) {
                        xMax1 = cur;
                    }
                    if (xMin1 > cur) {
                        xMin1 = cur;
                    }
                }
                if (dbMax1 < 0) {
                    dbMax1 = (int) value.b();
                    dbMin1 = (int) value.b();
                } else {
                    int cur = (int) value.b();
                    if (dbMax1 < cur) {
                        dbMax1 = cur;
                    }
                    if (dbMin1 > cur) {
                        dbMin1 = cur;
                    }
                }
            }
        }
        if (planCountPoints.size() > 0) {
            for (n value : planCountPoints) {
                if (xMax1 < 0) {
                    xMax1 = (int) value.h();
                    xMin1 = (int) value.h();
                } else {
                    int cur = (int) value.h();
                    if (xMax1 < cur) {
                        xMax1 = cur;
                    }
                    if (xMin1 > cur) {
                        xMin1 = cur;
                    }
                }
                if (dbMax1 < 0) {
                    dbMax1 = (int) value.b();
                    dbMin1 = (int) value.b();
                } else {
                    int cur = (int) value.b();
                    if (dbMax1 < cur) {
                        dbMax1 = cur;
                    }
                    if (dbMin1 > cur) {
                        dbMin1 = cur;
                    }
                }

            }
        }
        // Same five-value widening as for the score chart.
        if (xMax1 - xMin1 < 4) {
            xMax1 = xMin1 + 4;
        }

        // The two score data sets share their styling calls except for the argument to f (2 here,
        // 1 for the batch line) and their color. LINEAR mode joins the points with straight
        // segments, and each label comes from a string resource.
        LineDataSet dataSet1 = null;
        if (minScorePoints.size() > 0) {
            dataSet1 = new LineDataSet(minScorePoints,
                    activity.getString(R.string.college_detail_chat_zuidifen));
            dataSet1.f(2);
            dataSet1.d(2f);
            dataSet1.c(4f);
            dataSet1.h(minSeriesColor);
            dataSet1.b(minSeriesColor);
            dataSet1.c(Color.parseColor("#ffffff"));
            dataSet1.a(12f);
            dataSet1.a(true);
            dataSet1.d(false);
            dataSet1.a(LineDataSet.Mode.LINEAR);
        }

        LineDataSet dataSet2 = null;
        if (topScorePoints.size() > 0) {
            dataSet2 = new LineDataSet(topScorePoints,
                    activity.getString(R.string.college_detail_chat_picixian));
            dataSet2.f(1);
            dataSet2.d(2f);
            dataSet2.c(4f);
            dataSet2.h(maxSeriesColor);
            dataSet2.b(maxSeriesColor);
            dataSet2.c(Color.parseColor("#ffffff"));
            dataSet2.a(12f);
            dataSet2.a(true);
            dataSet2.d(false);
            dataSet2.a(LineDataSet.Mode.LINEAR);
        }

        // Built from both data sets, from only one, or left null when neither series has points,
        // in which case the chart is hidden and its no-data layout shown.
        o scoreData = null;
        if (dataSet1 != null && dataSet2 != null) {
            scoreData = new o(dataSet1, dataSet2);
        } else if (dataSet1 != null) {
            scoreData = new o(dataSet1);
        } else if (dataSet2 != null) {
            scoreData = new o(dataSet2);
        }
        if (scoreData != null) {
            // The override formats every drawn value with integerFormat, so scores appear as whole
            // numbers.
            scoreData.a(new f() {
                @Override
                public String a(float value, n entry, int dataSetIndex, j viewPortHandler) {
                    return integerFormat.format(value);
                }
            });
            renderChart(scoreChart, scoreData, dataCount, xMax, xMin, dbMax, dbMin);
            scoreChart.setVisibility(View.VISIBLE);
            scoreNoDataLayout.setVisibility(View.GONE);
        } else {
            scoreChart.setVisibility(View.GONE);
            scoreNoDataLayout.setVisibility(View.VISIBLE);
        }

        // The plan data sets mirror the score sets with the f arguments swapped: the admitted
        // count uses 1 with minSeriesColor, and the planned count uses 2 with maxSeriesColor.
        LineDataSet dataSet11 = null;
        if (admitCountPoints.size() > 0) {
            dataSet11 = new LineDataSet(admitCountPoints,
                    activity.getString(R.string.college_detail_chat_luqushu));
            dataSet11.f(1);
            dataSet11.d(2f);
            dataSet11.c(4f);
            dataSet11.h(minSeriesColor);
            dataSet11.b(minSeriesColor);
            dataSet11.c(Color.parseColor("#ffffff"));
            dataSet11.a(12f);
            dataSet11.a(true);
            dataSet11.d(false);
            dataSet11.a(LineDataSet.Mode.LINEAR);
        }

        LineDataSet dataSet21 = null;
        if (planCountPoints.size() > 0) {
            dataSet21 = new LineDataSet(planCountPoints,
                    activity.getString(R.string.college_detail_chat_jihuashu));
            dataSet21.f(2);
            dataSet21.d(2f);
            dataSet21.c(4f);
            dataSet21.h(maxSeriesColor);
            dataSet21.b(maxSeriesColor);
            dataSet21.c(Color.parseColor("#ffffff"));
            dataSet21.a(12f);
            dataSet21.a(true);
            dataSet21.d(false);
            dataSet21.a(LineDataSet.Mode.LINEAR);
        }

        // Combined the same way as scoreData: both sets, one, or null.
        o planData = null;
        if (dataSet11 != null && dataSet21 != null) {
            planData = new o(dataSet11, dataSet21);
        } else if (dataSet11 != null) {
            planData = new o(dataSet11);
        } else if (dataSet21 != null) {
            planData = new o(dataSet21);
        }
        if (planData != null) {
            planData.a(new f() {
                @Override
                public String a(float value, n entry, int dataSetIndex, j viewPortHandler) {
                    return integerFormat.format(value);
                }
            });
            LogConfig.parseCode("==================" + xMin1 + "," + xMax1);
            renderChart(planChart, planData, dataCount, xMax1, xMin1, dbMax1, dbMin1);
            planChart.setVisibility(View.VISIBLE);
            planNoDataLayout.setVisibility(View.GONE);
        } else {
            planChart.setVisibility(View.GONE);
            planNoDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once per chart from initView. Turning off touch, drag, scaling and pinch zoom makes
     * the charts static displays, and the empty-chart text comes from a string resource.
     */
    private void setupChart(LineChart chart) {
        chart.setNoDataText(getString(R.string.college_enroll_chart_nodata));
        chart.setDrawBorders(false);
        chart.getDescription().c(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        // 禁止拖拽
        chart.setDragEnabled(false);
        // 禁止缩放
        chart.setScaleEnabled(false);
        // 禁止同时在x，y轴缩放
        chart.setPinchZoom(false);
        // 设置背景
        chart.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Limits the year range to the current year while keeping at least five years, pads the value
     * range by a fifth on each side, then sets the data and styles the legend.
     */
    private void renderChart(LineChart chart, o lineData,
                             int dataCount, int x_max, int x_min, int db_max, int db_min) {

        //设置X轴
        XAxis xAxis = chart.getXAxis();
        xAxis.a(false);
        xAxis.a(axisColor);
        xAxis.a(1f);
        xAxis.a(XAxis.XAxisPosition.BOTTOM);
        // Year labels use integerFormat, so a year prints as plain digits with no grouping
        // separator.
        xAxis.a(new d() {
            @Override
            public String a(float value, a axis) {
                return integerFormat.format(value);
            }
        });

        // 年份最大到今年
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // x_max may already be the widened value from updateCharts, so it can lie past the current
        // year even when no data point does.
        if (x_max >= thisYear) {
            // In 2017, the range 2015..2019 produced by the five-year widening in updateCharts has
            // x_max clamped to 2017 and the upper bound passed is 2017.4. Below this year the
            // padding is 0.9 instead, so 2016 gives 2016.9.
            xAxis.d(thisYear + 0.4f);
            x_max = thisYear;
        } else {
            xAxis.d(x_max + 0.9f);
        }
        // The range is widened again from the clamped end. Example: with x_min Y-2 and x_max
        // widened to Y+2 in year Y, x_max becomes Y, the gap of 2 is under 4, so x_min drops to
        // Y-4 and the value passed below is Y-4.4.
        if (x_max - x_min < 4) {
            x_min = x_max - 4;
        }
        xAxis.c(x_min - 0.4f);

        // Counts the years inclusively. After either widening the count is at least 5, even when
        // every point lies after the current year.
        xAxis.b(x_max - x_min + 1);

        // 禁用右侧Y轴
        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.c(false);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.c(true);
        yAxisLeft.a(false);
        yAxisLeft.a(axisColor);
        yAxisLeft.a(1f);
        yAxisLeft.a(new d() {
            @Override
            public String a(float value, a axis) {
                return "";
            }
        });

        // The padding is 20% of the value span on each side. Example: db_min 480 and db_max 530
        // give a diff of 50, so the values passed are 470 and 540. When every value is equal, diff
        // is 0 and both values equal that one value.
        float diff = db_max - db_min;
        yAxisLeft.c(db_min - diff * 0.2f);
        yAxisLeft.d(db_max + diff * 0.2f);

        chart.setData(lineData);

        //设置文字说明
        Legend legend = chart.getLegend();
        legend.a(Legend.LegendForm.LINE);
        legend.g(5f);
        legend.h(0);
        legend.a(12f);
        legend.i(13f);
        legend.b(2f);
        legend.d(2f);
        legend.c(14f);
        legend.d(Color.parseColor("#888888"));
        legend.a(Legend.LegendHorizontalAlignment.RIGHT);
        legend.a(Legend.LegendVerticalAlignment.TOP);
        legend.a(false);

        chart.a(600);
    }

    /**
     * 筛选条件
     */
    public void updateEnrollTypeFilter(final EnrollInfo data) {
        // The filter stays hidden, reset to its tip text, when the response lists no enrollment
        // types or fromDetailId is non-empty.
        if (data == null || data.enrollmentType == null
                || data.enrollmentType.size() <= 0 || !TextUtils.isEmpty(fromDetailId)) {
            // 隐藏筛选菜单
            filterView.setText(getString(R.string.college_header_filter_tip));
            filterView.setVisibility(View.GONE);
            filterView.setOnClickListener(null);
        } else {
            filterView.setVisibility(View.VISIBLE);
            List<com.zaaach.toprightmenu.a> items = new ArrayList<>();
            // Each menu item is built from the type's "levelName universityName" text, its level
            // and its university.
            for (EnrollTypeItem dataItem : data.enrollmentType) {
                com.zaaach.toprightmenu.a item = new com.zaaach.toprightmenu.a(dataItem.levelName +
                        " " + dataItem.universityName, dataItem.level, dataItem.university);
                items.add(item);
            }

            // Only while levelId is still negative is the first item selected. The label and
            // fields change, but no reload follows, so the data on screen came from the request
            // sent without a levelId. Later responses keep the user's choice.
            if (items.size() > 0 && levelId < 0) {
                levelId = items.get(0).d;
                universityId = items.get(0).e;
                filterView.setText(items.get(0).c);
            }

            // The listener captures items, so each tap lists the entries from the response that
            // installed this listener.
            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh popup is built on every tap and shown anchored to filterView, lifted
                    // by popupMarginTop.
                    filterMenu = new g(activity);
                    filterMenu.a(false)
                            .b(true)
                            .c(true)
                            .a(R.style.TRM_ANIM_STYLE)
                            .a(items)
                            .a(new g.a() {
                                @Override
                                public void a(int position, com.zaaach.toprightmenu.a menuItem) {
                                    // A pick stores the choice in levelId and universityId, which
                                    // later handlePermission calls reuse, and reloads enrollment
                                    // data directly without a new restrictions check.
                                    filterView.setText(menuItem.c);
                                    levelId = menuItem.d;
                                    universityId = menuItem.e;
                                    // 重新加载数据
                                    loadEnrollData(collegeId, levelId, universityId);
                                }
                            }).a(filterView, 0, -popupMarginTop);
                }
            });
        }
    }

    /**
     * 更新VIP布局及录取概率布局
     */
    public void updateProjectState(final EnrollInfo data) {
        // With no data, the VIP prompt and the advertise link are hidden and the probability
        // no-data layout is shown.
        if (data == null) {
            vipLayout.setVisibility(View.GONE);
            probabilityAdvertise.setVisibility(View.GONE);
            probabilityDataLayout.setVisibility(View.GONE);
            probabilityNoDataLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Only exactly 100 counts as complete; the flag reaches the advertise screen as
        // isPrepared.
        predictedComplete = data.predictedLineComplete == 100;

        // A missing project leads to the same state as a missing response.
        if (data.project == null) {
            vipLayout.setVisibility(View.GONE);
            probabilityAdvertise.setVisibility(View.GONE);
            probabilityDataLayout.setVisibility(View.GONE);
            probabilityNoDataLayout.setVisibility(View.VISIBLE);
        } else {
            // Example: charging 1 with membership level 1 shows only the VIP prompt and leaves the
            // probability views as they were. Level 2, or a missing membership object, hides the
            // prompt and draws the probability. A charging value of 0 or less goes straight to the
            // probability.
            if (data.project.charging > 0) {
                if (data.membership != null && data.membership.level < 2) {
                    vipLayout.setVisibility(View.VISIBLE);
                } else {
                    vipLayout.setVisibility(View.GONE);
                    String title = "";
                    if (!TextUtils.isEmpty(data.project.name)) {
                        title = String.format(titleFormat, data.project.name);
                    } else {
                        title = String.format(titleFormat, "--");
                    }
                    updateProbability(data, title);
                }
            } else {
                vipLayout.setVisibility(View.GONE);
                String title = "";
                if (!TextUtils.isEmpty(data.project.name)) {
                    title = String.format(titleFormat, data.project.name);
                } else {
                    title = String.format(titleFormat, "--");
                }
                updateProbability(data, title);
            }
        }
    }

    /**
     * Chooses between a prompt to complete scores and a probability circle, and stores
     * probabilityType and probability for the advertise link.
     */
    private void updateProbability(final EnrollInfo data, String title) {
        // Below 100 the panel asks for scores instead of showing a probability; probabilityType
        // and probability keep their earlier values in this branch.
        if (data.transcriptComplete < 100) {
            probabilityAdvertise.setVisibility(View.GONE);
            probabilityDataLayout.setVisibility(View.VISIBLE);
            probabilityNoDataLayout.setVisibility(View.GONE);
            probabilityProgressView.setVisibility(View.GONE);
            probabilityNoImage.setImageResource(R.drawable.probability_no);
            probabilityNoImage.setVisibility(View.VISIBLE);
            probabilityDescription.setEnabled(true);
            probabilityDescription.setText(R.string.complete_score);
            // Both target screens are started with request code 1000, so a save there reruns the
            // page through onActivityResult.
            probabilityDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // collegeEntranceDatasource equal to 1 opens CompleteGaoKaoScoreActivity in
                    // edit mode. Any other value, or a missing project, opens
                    // CompleteScoreActivity.
                    if (data.project != null && data.project.collegeEntranceDatasource == 1) {
                        Intent intent = new Intent(activity, CompleteGaoKaoScoreActivity.class);
                        intent.putExtra("isEdit", true);
                        startActivityForResult(intent, 1000);
                    } else {
                        Intent intent = new Intent(activity, CompleteScoreActivity.class);
                        startActivityForResult(intent, 1000);
                    }
                }
            });
        } else {
            probabilityType = data.adviceType;
            // A null probability is stored as -1, so a probability of 0 still counts as a value
            // and shows a circle.
            if (data.probability == null) {
                probability = -1;
            } else {
                probability = data.probability;
            }
            // Disabling the description stops the complete-score listener from an earlier run from
            // firing, because a disabled view does not perform clicks.
            probabilityDescription.setEnabled(false);
            // Advice types -1 to 4 show the circle. Types 1 to 4 also set a circle color per type,
            // while -1 leaves the view's current color. Types 3 and 4 reuse the hex values of
            // minSeriesColor and maxSeriesColor, and any other type shows the no-data layout.
            if (probability > -1) {
                if (probabilityType == -1) {
                    probabilityAdvertise.setVisibility(View.VISIBLE);
                    probabilityDataLayout.setVisibility(View.VISIBLE);
                    probabilityNoDataLayout.setVisibility(View.GONE);
                    probabilityProgressView.setVisibility(View.VISIBLE);
                    // data.probability cannot be null here, since a null would have set
                    // probability to -1 and skipped this branch.
                    probabilityProgressView.setPercent(data.probability);
                    probabilityNoImage.setVisibility(View.GONE);
                    probabilityDescription.setText(title);
                } else if (probabilityType == 1) {
                    probabilityAdvertise.setVisibility(View.VISIBLE);
                    probabilityDataLayout.setVisibility(View.VISIBLE);
                    probabilityNoDataLayout.setVisibility(View.GONE);
                    probabilityProgressView.setVisibility(View.VISIBLE);
                    probabilityProgressView.setPercent(data.probability);
                    probabilityProgressView.setCircleColor(Color.parseColor("#99805f"));
                    probabilityNoImage.setVisibility(View.GONE);
                    probabilityDescription.setText(title);
                } else if (probabilityType == 2) {
                    probabilityAdvertise.setVisibility(View.VISIBLE);
                    probabilityDataLayout.setVisibility(View.VISIBLE);
                    probabilityNoDataLayout.setVisibility(View.GONE);
                    probabilityProgressView.setVisibility(View.VISIBLE);
                    probabilityProgressView.setPercent(data.probability);
                    probabilityProgressView.setCircleColor(Color.parseColor("#2aaa91"));
                    probabilityNoImage.setVisibility(View.GONE);
                    probabilityDescription.setText(title);
                } else if (probabilityType == 3) {
                    probabilityAdvertise.setVisibility(View.VISIBLE);
                    probabilityDataLayout.setVisibility(View.VISIBLE);
                    probabilityNoDataLayout.setVisibility(View.GONE);
                    probabilityProgressView.setVisibility(View.VISIBLE);
                    probabilityProgressView.setPercent(data.probability);
                    probabilityProgressView.setCircleColor(Color.parseColor("#5fcff7"));
                    probabilityNoImage.setVisibility(View.GONE);
                    probabilityDescription.setText(title);
                } else if (probabilityType == 4) {
                    probabilityAdvertise.setVisibility(View.VISIBLE);
                    probabilityDataLayout.setVisibility(View.VISIBLE);
                    probabilityNoDataLayout.setVisibility(View.GONE);
                    probabilityProgressView.setVisibility(View.VISIBLE);
                    probabilityProgressView.setPercent(data.probability);
                    probabilityProgressView.setCircleColor(Color.parseColor("#f49d29"));
                    probabilityNoImage.setVisibility(View.GONE);
                    probabilityDescription.setText(title);
                } else {
                    probabilityAdvertise.setVisibility(View.GONE);
                    probabilityDataLayout.setVisibility(View.GONE);
                    probabilityNoDataLayout.setVisibility(View.VISIBLE);
                }
            } else {
                probabilityAdvertise.setVisibility(View.GONE);
                probabilityDataLayout.setVisibility(View.GONE);
                probabilityNoDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
