/*
 * Shows a university's admission analysis as five line charts and a comment list, filled from two
 * separate POST requests that start once the host activity is created. The analysis response goes
 * to fillScoreGraph, which rebuilds the shared entry and label lists, and then to updateLineChart,
 * which draws them on the main chart; the same response replaces the comments. The data-analysis
 * response goes to showDataCharts, which turns four yearly series into entries and hands them to
 * ChartUtils for the four smaller charts. Both requests need a stored sn; without one the user is
 * sent to LoginActivity and the host activity is finished.
 */
package com.mivivel.wish.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.adapter.CommentAdapter;
import com.mivivel.wish.model.DataInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UniversityAnalysisInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.ChartUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.NestListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class EnrollAnalyseFragmentV2 extends Fragment {
    /**
     * The main chart is styled and filled directly in this class; the other four are set up and
     * filled through ChartUtils.
     */
    private LineChart mainChart, planChart, minScoreChart, admittedCountChart, filingGapChart;
    private NestListView commentsList;
    private CommentAdapter commentAdapter;
    /**
     * Backing list for the comment adapter; it is cleared and refilled in place on each analysis
     * response.
     */
    private List<UniversityAnalysisInfo.CommentsBean> comments = new ArrayList<>();
    /**
     * Written by fillScoreGraph and drawn by updateLineChart. axisLabels is also read later by the
     * x axis formatter, so it must keep one label per score entry.
     */
    private List<Entry> scoreEntries = new ArrayList<>();
    private List<String> axisLabels = new ArrayList<>();
    /**
     * Each vertical line has two points at the same x, from 0 up to the score value at index 1, 2,
     * 3 or 4.
     */
    private List<Entry> verticalLine1 = new ArrayList<>();
    private List<Entry> verticalLine2 = new ArrayList<>();
    private List<Entry> verticalLine3 = new ArrayList<>();
    private List<Entry> verticalLine4 = new ArrayList<>();
    /**
     * Two points at the user's score: one at x 0 and one at the interpolated x, giving a
     * horizontal line that ends at the user's position.
     */
    private List<Entry> userScoreEntries = new ArrayList<>();
    /**
     * Read from the fragment arguments in onCreateView and sent as form parameters by both
     * requests.
     */
    private String universityId;
    private String levelId;

    /**
     * Last series received from the data-analysis request, kept after being reversed in place.
     */
    private List<DataInfo.JihuafenxiBean> planAnalysisList;
    private List<DataInfo.LuqufenshufenxiBean> admissionAnalysisList;
    private List<DataInfo.LuqushufenxiBean> admissionCountList;
    private List<DataInfo.ToudangfenxiBean> filingAnalysisList;

    // Maps a score onto the chart's x axis by interpolating within the segment it falls in.
    private float getX(float Xi, float Xi1, float Xi2, float Xi3, float Xi4, float Xi5, float n) {
        // Each branch returns the segment's number plus the fraction of the way through it, so
        // results run from 0 at Xi to 5 at Xi5. Example: Xi=400, Xi1=450, n=425 gives 25 / 50 =
        // 0.5.
        if (n >= Xi && n < Xi1) {
            return (n - Xi) / (Xi1 - Xi);
        }
        // This works out to 1 + (n - Xi1) / (Xi2 - Xi1), and the later branches add 2, 3 and 4 in
        // the same way. Example: Xi1=450, Xi2=500, n=475 gives (475 - 400) / 50 = 1.5.
        if (n >= Xi1 && n < Xi2) {
            return (n - (Xi1 - (Xi2 - Xi1))) / (Xi2 - Xi1);
        }
        if (n >= Xi2 && n < Xi3) {
            return (n - (Xi2 - 2 * (Xi3 - Xi2))) / (Xi3 - Xi2);
        }
        if (n >= Xi3 && n < Xi4) {
            return (n - (Xi3 - 3 * (Xi4 - Xi3))) / (Xi4 - Xi3);
        }
        // Only the last segment includes its upper end, so n equal to Xi5 maps to exactly 5.
        if (n >= Xi4 && n <= Xi5) {
            return (n - (Xi4 - 4 * (Xi5 - Xi4))) / (Xi5 - Xi4);
        }
        // Scores below Xi or above Xi5 fall through to 0. So does any n when the breakpoints do
        // not rise, because every range check is then empty.
        return 0;
    }

    private void fillScoreGraph(UniversityAnalysisInfo universityAnalysisInfo) {
            // All shared lists are cleared first, so a repeated response replaces the old points
            // instead of appending to them.
            scoreEntries.clear();
            axisLabels.clear();
            verticalLine1.clear();
            verticalLine2.clear();
            verticalLine3.clear();
            verticalLine4.clear();
            userScoreEntries.clear();
            // Entries and labels are rebuilt from scratch. Each point's x is its list index, and
            // its y is the value truncated to int.
            for (int i = 0; i < universityAnalysisInfo.getAnalysisGraph().getDatas().size(); i++) {
                UniversityAnalysisInfo.AnalysisGraphBean.DatasBean data = universityAnalysisInfo.getAnalysisGraph().getDatas().get(i);
                axisLabels.add(data.getName());
                scoreEntries.add(new Entry(i, data.getValue().intValue()));
            }

        // Points 0 to 5 are read below, so at least six are needed. With fewer, the vertical lines
        // and user line stay empty and updateLineChart is not called, which leaves the main chart
        // as it was.
        if (scoreEntries.size() >= 6) {
            verticalLine1.add(new Entry(1, 0));
            verticalLine1.add(new Entry(1, scoreEntries.get(1).b()));

            verticalLine2.add(new Entry(2, 0));
            verticalLine2.add(new Entry(2, scoreEntries.get(2).b()));

            verticalLine3.add(new Entry(3, 0));
            verticalLine3.add(new Entry(3, scoreEntries.get(3).b()));

            verticalLine4.add(new Entry(4, 0));
            verticalLine4.add(new Entry(4, scoreEntries.get(4).b()));

            // The user's score serves both as the y of the horizontal line and as the value passed
            // to getX.
            float userScore = universityAnalysisInfo.getAnalysisGraph().getUserPos().getValue();

            userScoreEntries.add(new Entry(0, userScore));
            // The first six score values are the breakpoints, so the line ends between the indices
            // whose values bracket the score. With values 400, 450, 500, … and a score of 475, it
            // ends at x 1.5.
            float userPosX = getX(scoreEntries.get(0).b(), scoreEntries.get(1).b(), scoreEntries.get(2).b(), scoreEntries.get(3).b(), scoreEntries.get(4).b(), scoreEntries.get(5).b(), userScore);
            userScoreEntries.add(new Entry(userPosX, userScore));

            updateLineChart();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both ids must be in the arguments before the view is created, because onActivityCreated
        // starts the requests with them.
        Bundle arguments = getArguments();
        universityId = arguments.getString("universityId");
        levelId = arguments.getString("levelId");
        return inflater.inflate(R.layout.fragment_enroll_analyse_v2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // Views are bound before any request starts, because the response callbacks write into
        // these charts and into the adapter.
        mainChart = view.findViewById(R.id.m_line);
        commentsList = view.findViewById(R.id.comments_list);
        planChart = view.findViewById(R.id.line1);
        minScoreChart = view.findViewById(R.id.line2);
        admittedCountChart = view.findViewById(R.id.line3);
        filingGapChart = view.findViewById(R.id.line4);
        ChartUtils.initLineChart(planChart);
        ChartUtils.initLineChart(minScoreChart);
        ChartUtils.initLineChart(admittedCountChart);
        ChartUtils.initLineChart(filingGapChart);

        // The adapter must exist before requestAnalysisV2 answers, because its callback pushes
        // comments into it.
        initCommentList();
        initChartStyle();
        // The two requests are independent and may finish in either order; each one fills only its
        // own charts.
        requestAnalysisV2(universityId);
        requestDataAnalyse(universityId);

    }

    private void initCommentList() {
        commentAdapter = new CommentAdapter(getContext(), R.layout.item_university_analysis_comment);
        commentsList.setAdapter(commentAdapter);
    }

    public void initChartStyle() {
        // Styles only the main chart; the other four were set up by ChartUtils.initLineChart.
        // Scaling is turned off, the x axis sits at the bottom and the left axis labels sit
        // outside the chart.
        mainChart.getDescription().g(false);
        // This placeholder stays until updateLineChart gives the chart data, which never happens
        // if the response has fewer than six points.
        mainChart.setNoDataText("暂无数据");
        mainChart.setDrawGridBackground(false);
        mainChart.setScaleEnabled(false);
        YAxis yAxis1 = mainChart.getAxisRight();
        yAxis1.g(false);

        mainChart.getLegend().g(false);

        XAxis xAxis = mainChart.getXAxis();
        xAxis.K(true);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.h(Color.parseColor("#666666"));
        xAxis.i(10);
        xAxis.L(false);
        xAxis.M(1);
        YAxis yAxis = mainChart.getAxisLeft();
        yAxis.K(true);
        yAxis.F(Color.parseColor("#666666"));
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.L(false);
        yAxis.h(Color.WHITE);
        yAxis.i(12);
        yAxis.I(0f);
        mainChart.invalidate();
    }

    public void requestAnalysisV2(String universityId) {
        String sn = WishPreferences.getSn();
        // Without a stored sn no request is sent; the login screen opens and the host activity is
        // closed.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        } else {
            Map<String, String> param = new HashMap<>();

            // Empty ids are left out of the form rather than sent blank, while type is always 2.
            if (!TextUtils.isEmpty(universityId)) {
                param.put("universityId", universityId);
            }
            if (!TextUtils.isEmpty(levelId)) {
                param.put("levelId", levelId);
            }
            param.put("type", "2");

            PostFormBuilder builder = HttpUtils//
                    .post()//
                    .url("https://api.enroll-data.example/api/3.0/biz/apply4college/recommend/admissionAnalyseV2.json")//
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());

            builder.params(param).build().execute(new JsonCallback<ResultInfo>() {

                // Errors and the before/after hooks do nothing, so a failed request leaves the
                // main chart and the comments unchanged.
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onBefore(Request request, int id) {
                }

                @Override
                public void onAfter(int id) {


                }

                @Override
                public void onResponse(ResultInfo response, int id) {
                    // Only code 0 with a non-null result counts as success; any other response is
                    // dropped without notice.
                    if (response != null && response.code == 0 && response.result != null) {

                        // The result is serialized back to a JSON string and parsed again to get
                        // the typed model.
                        UniversityAnalysisInfo universityAnalysisInfo = JSON.parseObject(response.result.toJSONString(), UniversityAnalysisInfo.class);

                        fillScoreGraph(universityAnalysisInfo);

                        // The shared comments list is refilled in place and set on the adapter
                        // again before it refreshes.
                        comments.clear();
                        comments.addAll(universityAnalysisInfo.getComments());
                        commentAdapter.setData(comments);
                        commentAdapter.notifyDataSetChanged();

                    }
                }


            });

        }
    }

    public void requestDataAnalyse(String universityId) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        } else {
            Map<String, String> param = new HashMap<>();

            if (!TextUtils.isEmpty(universityId)) {
                param.put("universityId", universityId);
            }

            // levelId is put even when null or empty here, whereas requestAnalysisV2 skips empty
            // values.
            param.put("levelId", levelId);

            param.put("type", "2");

            PostFormBuilder builder = HttpUtils//
                    .post()//
                    .url("https://api.enroll-data.example/api/3.0/biz/apply4college/recommend/dataAnalyse.json")//
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());

            builder.params(param).build().execute(new JsonCallback<ResultInfo>() {

                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onBefore(Request request, int id) {
                }

                @Override
                public void onAfter(int id) {


                }

                @Override
                public void onResponse(ResultInfo response, int id) {
                    // Success uses the same test as in requestAnalysisV2: code 0 and a non-null
                    // result.
                    if (response != null && response.code == 0 && response.result != null) {

                        DataInfo universityAnalysisInfo = JSON.parseObject(response.result.toJSONString(), DataInfo.class);
                        showDataCharts(universityAnalysisInfo);

                    }
                }


            });

        }
    }

    private void showDataCharts(DataInfo dataInfo){
        // The four response lists are stored in fields and reversed in place, so each chart plots
        // its points in the reverse of the order received.
        planAnalysisList = dataInfo.getJihuafenxi();
        admissionAnalysisList = dataInfo.getLuqufenshufenxi();
        admissionCountList = dataInfo.getLuqushufenxi();
        filingAnalysisList = dataInfo.getToudangfenxi();
        Collections.reverse(planAnalysisList);
        Collections.reverse(admissionAnalysisList);
        Collections.reverse(admissionCountList);
        Collections.reverse(filingAnalysisList);
        List<Entry> planEntries = new ArrayList<>();
        List<Entry> admissionAnalysisEntries = new ArrayList<>();
        List<Entry> admissionCountEntries = new ArrayList<>();
        List<Entry> filingAnalysisEntries = new ArrayList<>();
        List<String> planLabels = new ArrayList<>();
        List<String> admissionAnalysisLabels = new ArrayList<>();
        List<String> admissionCountLabels = new ArrayList<>();
        List<String> filingAnalysisLabels = new ArrayList<>();
        // Each series uses its index as x, its value as y and its year, turned into a string, as
        // the axis label.
        for (int i = 0; i < planAnalysisList.size(); i++) {
            planEntries.add(new Entry(i, planAnalysisList.get(i).getValue()));
            planLabels.add(planAnalysisList.get(i).getYear() + "");
        }

        for (int i = 0; i < admissionAnalysisList.size(); i++) {
            admissionAnalysisEntries.add(new Entry(i, admissionAnalysisList.get(i).getValue()));
            admissionAnalysisLabels.add(admissionAnalysisList.get(i).getYear() + "");
        }

        for (int i = 0; i < admissionCountList.size(); i++) {
            admissionCountEntries.add(new Entry(i, admissionCountList.get(i).getValue()));
            admissionCountLabels.add(admissionCountList.get(i).getYear() + "");
        }

        for (int i = 0; i < filingAnalysisList.size(); i++) {
            filingAnalysisEntries.add(new Entry(i, filingAnalysisList.get(i).getValue()));
            filingAnalysisLabels.add(filingAnalysisList.get(i).getYear() + "");
        }
        // When a series has a single point, an empty label is appended, so the label list holds
        // two entries while the entry list holds one.
        if (planLabels.size() == 1) {
            planLabels.add(1, "");
        }
        if (admissionAnalysisLabels.size() == 1) {
            admissionAnalysisLabels.add(1, "");
        }
        if (admissionCountLabels.size() == 1) {
            admissionCountLabels.add(1, "");
        }
        if (filingAnalysisLabels.size() == 1) {
            filingAnalysisLabels.add(1, "");
        }
        // A chart gets data only when its series is non-empty; an empty series leaves that chart
        // untouched.
        if (filingAnalysisEntries.size() > 0) {
            ChartUtils.setLineChartData(filingGapChart, filingAnalysisEntries, getActivity(), filingAnalysisLabels, "投档线差");
        }


        if (planEntries.size() > 0) {
            ChartUtils.setLineChartData(planChart, planEntries, getActivity(), planLabels, "计划人数");
        }
        if (admissionAnalysisEntries.size() > 0) {
            ChartUtils.setLineChartData(minScoreChart, admissionAnalysisEntries, getActivity(), admissionAnalysisLabels, "录取最低分");
        }

        if (admissionCountEntries.size() > 0) {
            ChartUtils.setLineChartData(admittedCountChart, admissionCountEntries, getActivity(), admissionCountLabels, "录取人数");
        }
    }

    public void updateLineChart() {
        XAxis xAxis = mainChart.getXAxis();
        // The formatter truncates the axis value to an index into axisLabels, so a fractional x
        // such as 1.5 shows the label at index 1.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return axisLabels.get((int) value);
            }
        });
        // When the chart already holds data, only the score set receives the rebuilt entries
        // before the chart refreshes. All six sets are built only in the else branch, on the first
        // draw.
        if (mainChart.getData() != null && mainChart.getData().f() > 0) {
            ((LineDataSet) ((LineData) mainChart.getData()).e(0))
                    .a1(scoreEntries);
            ((LineData) mainChart.getData()).s();
            mainChart.u();
        } else {
            // create a dataset and give it a type
            LineDataSet scoreDataSet = new LineDataSet(scoreEntries, "");
            scoreDataSet.Q0(Color.parseColor("#FFFFFF"));
            scoreDataSet.setMode(com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR);

            scoreDataSet.o1(false);
            scoreDataSet.S0(false);
            scoreDataSet.g1(true);
            // gradient fill on API 18 and above, plain fill colour otherwise
            if (Utils.r() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(mainChart.getContext(), R.drawable.bg_line_gradient);
                scoreDataSet.setFillDrawable(drawable);
            } else {
                scoreDataSet.h1(Color.BLACK);
            }

            scoreDataSet.T0(false);
            // The four vertical-line sets share one style and differ only in their entries.
            LineDataSet verticalLineDataSet1 = new LineDataSet(verticalLine1, "");
            verticalLineDataSet1.Q0(Color.parseColor("#FFFFFF"));
            verticalLineDataSet1.setMode(com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR);
            verticalLineDataSet1.j1(0.5f);
            verticalLineDataSet1.o1(false);
            verticalLineDataSet1.S0(false);
            verticalLineDataSet1.g1(false);

            LineDataSet verticalLineDataSet2 = new LineDataSet(verticalLine2, "");
            verticalLineDataSet2.Q0(Color.parseColor("#FFFFFF"));
            verticalLineDataSet2.setMode(com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR);
            verticalLineDataSet2.j1(0.5f);
            verticalLineDataSet2.o1(false);
            verticalLineDataSet2.S0(false);
            verticalLineDataSet2.g1(false);

            LineDataSet verticalLineDataSet3 = new LineDataSet(verticalLine3, "");
            verticalLineDataSet3.Q0(Color.parseColor("#FFFFFF"));
            verticalLineDataSet3.setMode(com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR);
            verticalLineDataSet3.j1(0.5f);
            verticalLineDataSet3.o1(false);
            verticalLineDataSet3.S0(false);
            verticalLineDataSet3.g1(false);

            LineDataSet verticalLineDataSet4 = new LineDataSet(verticalLine4, "");
            verticalLineDataSet4.Q0(Color.parseColor("#FFFFFF"));
            verticalLineDataSet4.setMode(com.github.mikephil.charting.data.LineDataSet.Mode.LINEAR);
            verticalLineDataSet4.j1(0.5f);
            verticalLineDataSet4.o1(false);
            verticalLineDataSet4.S0(false);
            verticalLineDataSet4.g1(false);

            // The user-score set is drawn in red and is the only set given a name; its value
            // formatter below decides the text shown at each point.
            LineDataSet userScoreDataSet = new LineDataSet(userScoreEntries, "我的分数");
            userScoreDataSet.Q0(Color.RED);
            userScoreDataSet.k1(10f, 5f, 0f);
            userScoreDataSet.c1(10f, 5f, 0f);
            userScoreDataSet.o1(true);
            userScoreDataSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // Entries that pass this check get the label text and all others an empty
                    // string.
                    if (entry.e() > 0) {
                        return "我的分数";
                    }
                    return "";
                }
            });
            userScoreDataSet.S0(true);
            userScoreDataSet.g1(false);

            // create a data object with the data sets
            LineData data = new LineData(scoreDataSet, verticalLineDataSet1, verticalLineDataSet2, verticalLineDataSet3, verticalLineDataSet4, userScoreDataSet);
            // set data
            mainChart.setData(data);
            mainChart.invalidate();
        }
    }
}
