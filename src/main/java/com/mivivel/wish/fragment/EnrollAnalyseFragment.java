/*
 * Shows an admission analysis for one university. It reads the university id from the fragment
 * arguments, posts a request with the stored sn and level, and parses the reply into a
 * ScoreLineInfo. showScoreLines fills the shared entry lists and the comment text from that reply,
 * and hands the yearly lowest admission rank to ChartUtils for enrollChart. updateChart then turns
 * the lists into data sets on lineChart, whose x-axis labels come from the labels field. initChart
 * must run before a reply arrives, since updateChart adds data to a chart that is already styled.
 */
package com.mivivel.wish.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.a.a.a.b.d_2;
import c.a.a.a.b.f;
import c.a.a.a.f.i;
import c.a.a.a.f.j;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.a_2;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.n;
import com.github.mikephil.charting.data.o;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.ScoreLineInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.ChartUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 录取分析页面
 */

public class EnrollAnalyseFragment extends Fragment {
    /**
     * Score line points, one per graph item, with x equal to the item's index; updateChart builds
     * the main data set from this list.
     */
    private List<n> scoreEntries = new ArrayList<>();

    /**
     * Item names in the same order as scoreEntries, so the x-axis formatter can look up a label by
     * x value.
     */
    private List<String> labels = new ArrayList<>();
    /**
     * Set from the fragment arguments in onCreateView and used once as a request parameter.
     */
    private String universityId;
    /**
     * 参考线1
     */
    private List<n> guideLine1 = new ArrayList<>();
    /**
     * 参考线2
     */
    private List<n> guideLine2 = new ArrayList<>();
    /**
     * 参考线3
     */
    private List<n> guideLine3 = new ArrayList<>();
    /**
     * 参考线4
     */
    private List<n> guideLine4 = new ArrayList<>();
    /**
     * 用户点
     */
    private List<n> userEntries = new ArrayList<>();

    /**
     * Chart of the lowest admission rank per year, filled through ChartUtils.
     */
    private LineChart enrollChart;

    /**
     * Score chart holding the score line, four guide lines and the user's point.
     */
    private LineChart lineChart;

    private TextView commentView;

    /**
     * 线性插值
     */
    private float interpolateRank(float rank_10, float rank_25, float rank_50,
                                  float rank_75, float rank_90, float bestRank, float userScore) {
        // Maps a score onto the x scale of scoreEntries. For the range between the k-th and
        // (k+1)-th value it returns k plus the fraction of the way through that range, which is
        // why each branch subtracts k gaps. Example with 100, 200, 300, 400, 500, 600 and a score
        // of 350: the third branch applies, gap is 100, and (350 - (300 - 200)) / 100 = 2.5, half
        // way between points 2 and 3.
        if (userScore >= rank_10 && userScore < rank_25) {
            return (userScore - rank_10) / (rank_25 - rank_10);
        } else if (userScore >= rank_25 && userScore < rank_50) {
            float gap = rank_50 - rank_25;
            return (userScore - (rank_25 - gap)) / gap;
        } else if (userScore >= rank_50 && userScore < rank_75) {
            float gap = rank_75 - rank_50;
            return (userScore - (rank_50 - 2 * gap)) / gap;
        } else if (userScore >= rank_75 && userScore < rank_90) {
            float gap = rank_90 - rank_75;
            return (userScore - (rank_75 - 3 * gap)) / gap;
        } else if (userScore >= rank_90 && userScore <= bestRank) {
            // Only this last range includes its upper end, so a score equal to bestRank gives 5,
            // the x of the last point.
            float gap = bestRank - rank_90;
            return (userScore - (rank_90 - 4 * gap)) / gap;
        }
        // Scores below the first value or above bestRank fall through to 0, the left edge.
        return 0;
    }


    /**
     * 显示分数线
     */
    private void showScoreLines(ScoreLineInfo scoreLineInfo) {
        //显示分数线折线
        labels.clear();
        // All shared lists are cleared first, so a repeated reply does not append to earlier
        // points.
        scoreEntries.clear();
        guideLine1.clear();
        guideLine2.clear();
        guideLine3.clear();
        guideLine4.clear();
        userEntries.clear();
        for (int i = 0; i < scoreLineInfo.getAnalysisGraph().getDatas().size(); i++) {
            ScoreLineInfo.AnalysisGraphBean.DatasBean datasBean = scoreLineInfo.getAnalysisGraph().getDatas().get(i);
            labels.add(datasBean.getName());
            // x is the loop index, which matches the index used by labels and the scale returned
            // by interpolateRank.
            scoreEntries.add(new n(i, datasBean.getValue()));
        }
        //分数线不足6个时不显示参考线和用户线
        if (scoreEntries.size() >= 6) {
            // Each guide line is two points at the same x, running from 0 up to the score at
            // indices 1 to 4, which draws vertical marks at the inner points.
            guideLine1.add(new n(1, 0));
            guideLine1.add(new n(1, scoreEntries.get(1).b()));
            guideLine2.add(new n(2, 0));
            guideLine2.add(new n(2, scoreEntries.get(2).b()));
            guideLine3.add(new n(3, 0));
            guideLine3.add(new n(3, scoreEntries.get(3).b()));
            guideLine4.add(new n(4, 0));
            guideLine4.add(new n(4, scoreEntries.get(4).b()));
            //用户位置
            userEntries.add(new n(0, scoreLineInfo.getAnalysisGraph().getUserPos().getValue()));
            //计算得到用户位置的坐标
            float x = interpolateRank(scoreEntries.get(0).b(), scoreEntries.get(1).b(), scoreEntries.get(2).b(),
                    scoreEntries.get(3).b(), scoreEntries.get(4).b(), scoreEntries.get(5).b(),
                    (float) scoreLineInfo.getAnalysisGraph().getUserPos().getValue());
            // Together with the point at x 0 added above, the user set becomes a horizontal line
            // at the user's value, running from the left edge to the interpolated x.
            userEntries.add(new n(x, scoreLineInfo.getAnalysisGraph().getUserPos().getValue()));
            // updateChart is only reached here, so with fewer than six scores lineChart keeps no
            // data and shows its no-data text.
            updateChart();
        }
        //评语
        commentView.setText(scoreLineInfo.getAnalysisGraph().getComment());
        //显示最低录取位次线
        ChartUtils.initLineChart(enrollChart);
        List<n> entries = new ArrayList<>();
        // This local list is separate from the labels field, which stays with the score chart's
        // formatter.
        List<String> labels = new ArrayList<>();
        List<ScoreLineInfo.LuquweiciBean> luquweiciBeans = scoreLineInfo.getLuquweici();
        // Reverses the returned list in place, so the points run in the opposite order to the
        // server's list.
        Collections.reverse(luquweiciBeans);
        for (int i = 0; i < luquweiciBeans.size(); i++) {
            entries.add(new n(i, luquweiciBeans.get(i).getZuidiweici()));
            labels.add(luquweiciBeans.get(i).getYear() + "");
        }
        //只有一个点时添加一个空的占位
        if (labels.size() == 1) {
            labels.add(1, "");
        }
        // Without any yearly entries, ChartUtils is given no data and enrollChart stays as
        // initialised.
        if (entries.size() > 0) {
            ChartUtils.setLineChartData(enrollChart, entries, getActivity(), labels, "最低录取位次");
        }
    }

    /**
     * 加载数据
     */
    private void loadAnalysis(String universityId) {
        final String sn = WishPreferences.getSn();
        String systemId = WishPreferences.getKeyLevelOrNull(getActivity());
        // Without a stored sn, no request is made: the login screen is opened and the host
        // activity is finished.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(universityId)) {
            params.put("universityId", universityId);
        }
        // levelId is always sent, even when the preference lookup gives null, while universityId
        // is left out when it is empty.
        params.put("levelId", systemId);
        params.put("type", "2");
        HttpUtils.post()
                .url("https://api.collegeplanner.example/api/3.0/biz/apply4college/recommend/admissionAnalyse.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                    }

                    // Failures are ignored, so both charts stay as they were.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.code == 0 && response.result != null) {
                            // The result is written back to a JSON string and parsed again to get
                            // the typed ScoreLineInfo.
                            ScoreLineInfo scoreLineInfo = JSON.parseObject(response.result.toJSONString(), ScoreLineInfo.class);
                            showScoreLines(scoreLineInfo);
                        }
                    }
                });
    }


    /**
     * 初始化图表
     */
    public void initChart() {
        // Styling is done once before any data arrives; the setNoDataText text shows until
        // updateChart sets data.
        lineChart.getDescription().g(false);
        lineChart.setNoDataText("暂无数据");
        lineChart.setDrawGridBackground(false);
        lineChart.setScaleEnabled(false);

        lineChart.getAxisRight().g(false);

        lineChart.getLegend().g(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.K(true);
        xAxis.V(XAxis.XAxisPosition.BOTTOM);
        xAxis.h(Color.parseColor("#666666"));
        xAxis.i(10);
        xAxis.L(false);
        xAxis.M(1.0f);
        YAxis yLeftAxis = lineChart.getAxisLeft();
        yLeftAxis.K(true);
        yLeftAxis.F(Color.parseColor("#666666"));
        yLeftAxis.g0(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yLeftAxis.L(false);
        yLeftAxis.h(Color.WHITE);
        yLeftAxis.i(12);
        yLeftAxis.I(0);
        lineChart.invalidate();
    }

    /**
     * 更新图表
     */
    public void updateChart() {
        // The formatter casts the x value to an index into labels, so axis values are expected to
        // be whole indices of scoreEntries.
        lineChart.getXAxis().R(new d_2() {
            @Override
            public String a(float value, a_2 axis) {
                return labels.get((int) value);
            }
        });
        // The six sets are built when the chart has no data, or when the cast data object gives an
        // f() of zero or less.
        if (lineChart.getData() == null || ((o) lineChart.getData()).f() <= 0) {
            //绘制数据折线
            LineDataSet set = new LineDataSet(scoreEntries, "");
            set.Q0(Color.parseColor("#FFFFFF"));
            set.p1(LineDataSet.Mode.LINEAR);
            set.o1(false);
            set.S0(false);
            set.g1(true);
            // The gradient drawable is used when i.r() is 18 or more, and plain black otherwise.
            if (i.r() >= 18) {
                set.i1(ContextCompat.getDrawable(lineChart.getContext(), R.drawable.bg_line_gradient));
            } else {
                set.h1(Color.BLACK);
            }
            set.T0(false);
            //绘制参考线
            LineDataSet guideLine1 = new LineDataSet(EnrollAnalyseFragment.this.guideLine1, "");
            guideLine1.Q0(Color.parseColor("#FFFFFF"));
            guideLine1.p1(LineDataSet.Mode.LINEAR);
            guideLine1.j1(0.5f);
            guideLine1.o1(false);
            guideLine1.S0(false);
            guideLine1.g1(false);

            LineDataSet guideLine2 = new LineDataSet(EnrollAnalyseFragment.this.guideLine2, "");
            guideLine2.Q0(Color.parseColor("#FFFFFF"));
            guideLine2.p1(LineDataSet.Mode.LINEAR);
            guideLine2.j1(0.5f);
            guideLine2.o1(false);
            guideLine2.S0(false);
            guideLine2.g1(false);

            LineDataSet guideLine3 = new LineDataSet(EnrollAnalyseFragment.this.guideLine3, "");
            guideLine3.Q0(Color.parseColor("#FFFFFF"));
            guideLine3.p1(LineDataSet.Mode.LINEAR);
            guideLine3.j1(0.5f);
            guideLine3.o1(false);
            guideLine3.S0(false);
            guideLine3.g1(false);

            LineDataSet guideLine4 = new LineDataSet(EnrollAnalyseFragment.this.guideLine4, "");
            guideLine4.Q0(Color.parseColor("#FFFFFF"));
            guideLine4.p1(LineDataSet.Mode.LINEAR);
            guideLine4.j1(0.5f);
            guideLine4.o1(false);
            guideLine4.S0(false);
            guideLine4.g1(false);

            //绘制用户点
            LineDataSet pointSet = new LineDataSet(userEntries, "我的分数");
            pointSet.Q0(Color.RED);
            pointSet.k1(10, 5, 0);
            pointSet.c1(10, 5, 0);
            pointSet.o1(true);
            pointSet.h0(new f() {
                @Override
                public String a(float value, n entry, int dataSetIndex, j viewPortHandler) {
                    // Only entries whose e() is above 0 get the caption; all others get an empty
                    // string.
                    if (entry.e() > 0)
                        return "我的分数";
                    return "";
                }
            });
            pointSet.S0(true);
            pointSet.g1(false);
            // The argument order fixes each set's index in the data, with the score line first.
            o data = new o(set, guideLine1, guideLine2, guideLine3, guideLine4, pointSet);
            lineChart.setData(data);
            lineChart.invalidate();
        } else {
            ((LineDataSet) ((o) lineChart.getData()).e(0)).a1(scoreEntries);
            ((o) lineChart.getData()).s();
            // Nothing in this branch touches the guide or user sets; only scoreEntries is passed
            // in again before this call.
            lineChart.u();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View root = getView();
        enrollChart = (LineChart) root.findViewById(R.id.enroll_chart);
        lineChart = (LineChart) root.findViewById(R.id.m_line);
        commentView = (TextView) root.findViewById(R.id.tv_enroll_comment);
        // initChart runs before loadAnalysis because the reply calls updateChart on the styled
        // chart.
        initChart();
        loadAnalysis(universityId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // universityId is read here, before onActivityCreated passes it to loadAnalysis.
        universityId = getArguments().getString("universityId");
        return inflater.inflate(R.layout.fragment_enroll_analyse, container, false);
    }
}
