/*
 * Shows one major's details: the text fields come from Intent extras, and a line chart and a
 * comment list are filled once AnalysisCallback passes the analysis data to setAnalysisInfo and
 * the shared comments list. onCreate must run initViews before initChart and readIntent, because
 * both use the views it looks up. setAnalysisInfo turns the graph data into chart points, adds
 * four vertical guides and a horizontal line at the user's value that ends where scoreToPosition
 * places it on the curve, then calls updateChart to build or refresh the chart's data sets.
 */
package com.mivivel.wish.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import c.a.a.a.b.d_2;
import c.a.a.a.b.f;
import c.a.a.a.f.i;
import c.a.a.a.f.j;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.CommentAdapter;
import com.mivivel.wish.model.UniversityAnalysisInfo;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.NestListView;

import java.util.ArrayList;
import java.util.List;

public class MajorDetailListActivity extends MaterialBaseActivity {
    /**
     * examType holds the area id from WishPreferences; the other ints are -1 when the matching
     * extra is absent.
     */
    private int examType,universityIndex,majorIndex,enrollment;
    private String universityName,majorName,schoolSystem,majorCourseRequirement,languageRequirement,tuition,code;
    private TextView collegeIconView, collegeNameView, majorNameView, majorPlanView,
            majorCodeView, majorTuitionView, majorStudyView, majorOwnView;
    private NestListView commentsList;
    /**
     * Package-private, like comments, because AnalysisCallback refreshes this adapter directly.
     */
    CommentAdapter commentAdapter;

    private LineChart lineChart;
    /**
     * One point per graph data item, at x = 0, 1, 2 and so on, used both as the main curve and as
     * the six knots passed to scoreToPosition.
     */
    private List<Entry> chartEntries = new ArrayList<>();
    /**
     * Axis labels at the same indexes as chartEntries; the x-axis formatter in updateChart looks
     * them up by truncated x.
     */
    private List<String> xLabels = new ArrayList<>();
    /**
     * Each of the four guide lists gets two points at the same x (1 to 4), from 0 up to the
     * matching curve point's b() value, forming a vertical segment.
     */
    private List<Entry> gridEntries1 = new ArrayList<>();
    private List<Entry> gridEntries2 = new ArrayList<>();
    private List<Entry> gridEntries3 = new ArrayList<>();
    private List<Entry> gridEntries4 = new ArrayList<>();
    /**
     * Two points at the user's value, from x = 0 to the x that scoreToPosition returns, drawn as
     * the data set labelled 我的分数.
     */
    private List<Entry> userScoreEntries = new ArrayList<>();

    // 将分数换算为折线图上的横坐标位置
    private float scoreToPosition(float score0, float score1, float score2, float score3, float score4, float score5, float score) {
        // Maps a score onto the x axis of the curve, whose points sit at x = 0..5 with the six
        // knot scores as y. From the second segment on, the result is the segment index plus the
        // fraction through that segment, which is where the linear curve crosses that score.
        // Example: with knots 0, 50, 150, 300, 400, 600, a score of 200 falls in segment 2 and
        // gives (200 - (150 - 300)) / 150 = 2.333. The first segment divides the offset from
        // score0 by its width. Scores outside score0..score5 give 0.
        float size1 = score1 - score0;
        float size2 = score2 - score1;
        float size3 = score3 - score2;
        float size4 = score4 - score3;
        float size5 = score5 - score4;
        if (score >= score0 && score < score1) {
            return (score - score0) / size1;
        } else if (score >= score1 && score < score2) {
            return (score - (score1 - size2)) / size2;
        } else if (score >= score2 && score < score3) {
            return (score - (score2 - 2.0f * size3)) / size3;
        } else if (score >= score3 && score < score4) {
            return (score - (score3 - 3.0f * size4)) / size4;
        } else if (score >= score4 && score <= score5) {
            return (score - (score4 - 4.0f * size5)) / size5;
        }
        return 0.0f;
    }


    /**
     * AnalysisCallback clears and refills this list, then hands it to commentAdapter.
     */
    List<UniversityAnalysisInfo.CommentsBean> comments = new ArrayList<>();

    /**
     * Each data item's value is truncated with intValue before charting, so 512.7 is plotted as
     * 512; its name goes into xLabels at the same index.
     */
    final void setAnalysisInfo(UniversityAnalysisInfo universityAnalysisInfo) {
        for (int i = 0; i < universityAnalysisInfo.getAnalysisGraph().getDatas().size(); i++) {
            UniversityAnalysisInfo.AnalysisGraphBean.DatasBean datasBean = universityAnalysisInfo.getAnalysisGraph().getDatas().get(i);
            xLabels.add(datasBean.getName());
            chartEntries.add(new Entry(i, datasBean.getValue().intValue()));
        }
        // With fewer than six points the guides, the user line and updateChart are all skipped, so
        // the chart keeps showing the no-data text set in initChart.
        if (chartEntries.size() >= 6) {
            gridEntries1.add(new Entry(1.000f, 0f));
            gridEntries1.add(new Entry(1.000f, chartEntries.get(1).b()));
            gridEntries2.add(new Entry(2.000f, 0f));
            gridEntries2.add(new Entry(2.000f, chartEntries.get(2).b()));
            gridEntries3.add(new Entry(3.000f, 0f));
            gridEntries3.add(new Entry(3.000f, chartEntries.get(3).b()));
            gridEntries4.add(new Entry(4.000f, 0f));
            gridEntries4.add(new Entry(4.000f, chartEntries.get(4).b()));
            int userPos = universityAnalysisInfo.getAnalysisGraph().getUserPos().getValue();
            userScoreEntries.add(new Entry(0.000f, userPos));
            // The b() values of the first six points are the knots; for example knots 0, 100, 200,
            // 300, 400, 500 and userPos 250 take the third branch and give (250 - (200 - 2 * 100))
            // / 100 = 2.5, halfway between the third and fourth points.
            float position = scoreToPosition(chartEntries.get(0).b(), chartEntries.get(1).b(), chartEntries.get(2).b(), chartEntries.get(3).b(), chartEntries.get(4).b(), chartEntries.get(5).b(), userPos);
            // A userPos outside the first-to-sixth knot range gives position 0, so both points sit
            // at x = 0 and the line has no length.
            userScoreEntries.add(new Entry(position, userPos));
            updateChart();
        }

    }

    @SuppressLint("WrongConstant")
    private void readIntent() {
        examType = WishPreferences.getAreaId(this);
        Intent intent = getIntent();
        universityIndex = intent.getIntExtra("universityIndex", -1);
        if (universityIndex != -1) {
            // Index 0 shows as empty text; any other index shows the number, so 3 shows 3.
            collegeIconView.setText((universityIndex == 0 ? "" : universityIndex)+"");
        }
        universityName = intent.getStringExtra("universityName");
        collegeNameView.setText(universityName);
        majorIndex = intent.getIntExtra("majorIndex", -1);
        majorName = intent.getStringExtra("majorName");
        if (majorIndex != -1) {
            // Index 0 drops the number: 0 gives 专业: plus the name, and 2 gives 专业2: plus the name.
            majorNameView.setText((majorIndex == 0 ? "专业: " : "专业"+majorIndex+": ")+majorName);
        }
        enrollment = intent.getIntExtra("enrollment", -1);
        if (enrollment != -1) {
            majorPlanView.setText("计划：" + enrollment + "人");
        }
        // String extras are concatenated as they arrive, so an absent one appears as the text
        // null.
        code = intent.getStringExtra("code");
        majorCodeView.setText("代码：" + code);
        tuition = intent.getStringExtra("tuition");
        majorTuitionView.setText("学费:" + tuition + "/年");
        schoolSystem = intent.getStringExtra("schoolSystem");
        majorStudyView.setText("学制：" + schoolSystem + "年");
        majorCourseRequirement = intent.getStringExtra("majorCourseRequirement");
        languageRequirement = intent.getStringExtra("languageRequirement");
        // Area 54 shows the course requirement, or returns early and leaves the view as laid out
        // when that extra is absent; every other area shows the language requirement.
        if (examType == 54) {
            if (majorCourseRequirement == null) {
                return;
            }
            majorOwnView.setText("选考科目："+majorCourseRequirement);
        }else{
            majorOwnView.setText("语言要求："+languageRequirement);
        }

    }

    private void initViews() {
        collegeIconView = (TextView) findViewById(R.id.tv_college_icon);
        collegeNameView = (TextView) findViewById(R.id.tv_college_name);
        majorNameView = (TextView) findViewById(R.id.tv_major_name);
        majorPlanView = (TextView) findViewById(R.id.tv_major_plan);
        majorCodeView = (TextView) findViewById(R.id.tv_major_code);
        majorTuitionView = (TextView) findViewById(R.id.tv_major_money);
        majorStudyView = (TextView) findViewById(R.id.tv_major_study);
        majorOwnView = (TextView) findViewById(R.id.tv_major_own);

        lineChart = (LineChart) findViewById(R.id.m_line);

        commentsList = (NestListView) findViewById(R.id.comments_list);
        commentAdapter = new CommentAdapter(this, R.layout.item_university_analysis_comment);
        commentsList.setAdapter(commentAdapter);
    }

    /**
     * Applies fixed chart and axis styling once and sets no data, so the no-data text stays
     * visible until updateChart supplies data.
     */
    public void initChart() {
        lineChart.getDescription().g(false);
        lineChart.setNoDataText("暂无数据");
        lineChart.setDrawGridBackground(false);
        //设置是否可拉伸
        lineChart.setScaleEnabled(false);
        lineChart.getAxisRight().g(false);
        //关闭图例显示
        lineChart.getLegend().g(false);

        //设置X轴样式
        XAxis xAxis = lineChart.getXAxis();
        //是否显示X坐标轴上的刻度
        xAxis.K(true);
        xAxis.V(XAxis.XAxisPosition.BOTTOM);
        //设置X轴字体颜色
        xAxis.h(Color.parseColor("#666666"));
        xAxis.i(10f);
        //不绘制网格线
        xAxis.L(false);
        xAxis.M(1.0f);

        //设置Y轴样式
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.K(true);
        axisLeft.F(Color.parseColor("#666666"));
        axisLeft.g0(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        //不绘制网格线
        axisLeft.L(false);
        axisLeft.h(Color.WHITE);
        axisLeft.i(12f);
        axisLeft.I(0f);

        lineChart.invalidate();

    }

    /**
     * A new x-axis formatter is installed on each call; its a method truncates x toward zero and
     * returns that index of xLabels, so 2.9 reads xLabels.get(2), and every x must lie within 0 to
     * xLabels.size() - 1.
     */
    public void updateChart() {
        // 设置X轴的值的格式化器
        lineChart.getXAxis().R(new d_2() {
            @Override
            public String a(float value, AxisBase axis) {
                return xLabels.get(((int) value));
            }
        });

        // When the chart already has data and its f() is above 0, only the first data set is given
        // chartEntries and the chart is refreshed; the guide and user sets keep their earlier
        // points.
        if (lineChart.getData() != null && ((LineData) lineChart.getData()).f() > 0) {
            LineDataSet lineDataSet = (LineDataSet) ((LineData) lineChart.getData()).e(0);
            lineDataSet.a1(chartEntries);
            ((LineData) lineChart.getData()).s();
            lineChart.u();
        } else {

            // First-time path: builds the main curve from chartEntries, then one set for each of
            // gridEntries1 to gridEntries4, then the user line.
            LineDataSet lineDataSet = new LineDataSet(chartEntries, "");
            lineDataSet.Q0(Color.parseColor("#FFFFFF"));
            lineDataSet.p1(LineDataSet.Mode.LINEAR);
            //不显示圆点
            lineDataSet.o1(false);
            lineDataSet.S0(false);
            //  完全填充颜色
            lineDataSet.g1(true);
            if (i.r() >= 18) {
                lineDataSet.i1(ContextCompat.getDrawable(this, R.drawable.bg_line_gradient));
            } else {
                lineDataSet.h1(Color.BLACK);
            }
            //关闭高亮指示线
            lineDataSet.T0(false);

            // The four guide sets share one styling and differ only in which gridEntries list they
            // draw.
            LineDataSet lineDataSet1 = new LineDataSet(gridEntries1, "");
            lineDataSet1.Q0(Color.parseColor("#FFFFFF"));
            lineDataSet1.p1(LineDataSet.Mode.LINEAR);
            lineDataSet1.j1(0.5f);
            //不显示圆点
            lineDataSet1.o1(false);
            lineDataSet1.S0(false);
            lineDataSet1.g1(false);

            LineDataSet lineDataSet2 = new LineDataSet(gridEntries2, "");
            lineDataSet2.Q0(Color.parseColor("#FFFFFF"));
            lineDataSet2.p1(LineDataSet.Mode.LINEAR);
            lineDataSet2.j1(0.5f);
            //不显示圆点
            lineDataSet2.o1(false);
            lineDataSet2.S0(false);
            lineDataSet2.g1(false);

            LineDataSet lineDataSet3 = new LineDataSet(gridEntries3, "");
            lineDataSet3.Q0(Color.parseColor("#FFFFFF"));
            lineDataSet3.p1(LineDataSet.Mode.LINEAR);
            lineDataSet3.j1(0.5f);
            //不显示圆点
            lineDataSet3.o1(false);
            lineDataSet3.S0(false);
            lineDataSet3.g1(false);

            LineDataSet lineDataSet4 = new LineDataSet(gridEntries4, "");
            lineDataSet4.Q0(Color.parseColor("#FFFFFF"));
            lineDataSet4.p1(LineDataSet.Mode.LINEAR);
            lineDataSet4.j1(0.5f);
            //不显示圆点
            lineDataSet4.o1(false);
            lineDataSet4.S0(false);
            lineDataSet4.g1(false);

            LineDataSet lineDataSet5 = new LineDataSet(userScoreEntries, "我的分数");
            //设置线颜色
            lineDataSet5.Q0(Color.RED);
            lineDataSet5.k1(10f, 5f, 0f);
            lineDataSet5.c1(10f, 5f, 0f);
            lineDataSet5.o1(true);
            // The value text reads 我的分数 only for entries whose e() is positive, and is empty
            // otherwise.
            lineDataSet5.h0(new f() {

                @Override
                public String a(float value, Entry entry, int dataSetIndex, j viewPortHandler) {
                    if (entry.e() > 0) {
                        return "我的分数";
                    } else {
                        return "";
                    }
                }
            });

            lineDataSet5.S0(true);
            lineDataSet5.g1(false);


            // The main curve must stay first, because the update branch above fetches it with
            // e(0).
            LineData lineData = new LineData(lineDataSet, lineDataSet1, lineDataSet2, lineDataSet3, lineDataSet4, lineDataSet5);
            lineChart.setData(lineData);
            lineChart.invalidate();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_detail_list);

        setToolbarTitle("专业详情");

        initViews();
        initChart();
        readIntent();
    }
}
