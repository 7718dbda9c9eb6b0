/*
 * Lists recommended schools in a RecyclerView, and each row can expand to show a line chart of
 * admission history. Tapping a row collapses the one recorded in expandedPosition, expands the
 * tapped row and requests that university's trend. The response is parsed into SchoolEnrollInfo,
 * split into two entry lists, and drawn by renderChart. The detail and select buttons forward to
 * an OnSchoolActionListener, while selectUniversity posts the choice with the activity's current
 * plan and writes the returned ResultBean to a file. The context must be a
 * RecommendSchoolActivity, because it is cast to one for loading indicators and plan access; all
 * holders share expandedPosition and expandedLayout.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.RecommendSchoolActivity;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.RecommendSchoolInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.SchoolEnrollInfo;
import com.mivivel.wish.model.wishForm.PlanBean;
import com.mivivel.wish.model.wishForm.ResultBean;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.ObjectFileStore;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.next.tagview.TagCloudView;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.Call;
import okhttp3.Request;

public class RecommendSchoolAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private OnSchoolActionListener listener;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the expanded row, or -1 when no row is expanded; holders compare their
     * own position with it when a row is tapped and on expansion updates.
     */
    private int expandedPosition = -1;
    /**
     * Layout of the row expanded last; setSchools acts on it when the data is replaced.
     */
    private ExpandableLayout expandedLayout;
    /**
     * Sent as a form field by selectUniversity and passed to onSelectClick; stays 0 until
     * setWillingIndex is called.
     */
    private int willingIndex;

    private List<RecommendSchoolInfo.ResultBean.ListBean> schools = new ArrayList<>();
    /**
     * The pattern "####" prints no fraction digits, so 2019.0 becomes "2019"; it is shared by the
     * x axis labels and the point values.
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("####");

    /**
     * The RecyclerView is kept so a holder can find the holder at another position and scroll the
     * list.
     */
    public RecommendSchoolAdapter2(RecyclerView recyclerView, Context context) {
        this.recyclerView = recyclerView;
        this.context = context;
    }


    public RecommendViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_school, parent, false);
        return new RecommendViewHolder(v);
    }

    /**
     * Needs a plan in the activity's ResultBean and a saved sn. Without a plan it only shows a
     * toast; without an sn it opens the login screen and finishes the activity, and no request is
     * sent in either case.
     */
    public void selectUniversity(final int position) {
        final RecommendSchoolActivity activity = (RecommendSchoolActivity) context;
        PlanBean targetPlan = null;
        if (activity.getResultBean() != null) {
            targetPlan = activity.getResultBean().getPlan();
        }
        if (targetPlan == null) {
            TipUtils.showToast(activity, "正在加载志愿方案，请稍后...");
            return;
        }

        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }

        // Form fields: type and outer are fixed, willingIndex and id come from this adapter and
        // the current plan, and universityId comes from the row at position.
        String levelId = WishPreferences.getKeyLevelOrNull(context);
        Map<String, String> params = new HashMap<>();
        params.put("levelId", levelId);
        params.put("type", "2");
        params.put("willingIndex", "" + willingIndex);
        params.put("id", "" + targetPlan.getId());
        params.put("universityId", schools.get(position).getUniversityId());
        params.put("outer", "1");
        HttpUtils.post()
                .url("https://api.service.example/api/2.0/biz/apply4college/recommend/selectUniversity.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    public void handleResult(ResultInfo info, int id) {
                        // Success means status 1 and a non-null result. The result is serialized
                        // again, parsed as ResultBean and stored under "wishObject" before the
                        // activity is given the school's name.
                        if (info != null && info.status == 1 && info.result != null) {
                            ResultBean bean = JSONObject.parseObject(info.result.toJSONString(), ResultBean.class);
                            ObjectFileStore.writeObjectToFile(activity, bean, "wishObject");

                            activity.showSelectedSchool(schools.get(position).getName());
                            TipUtils.showToast(activity, "报考成功");
                        } else {
                            TipUtils.showToast(activity, "信息异常，稍后再试");
                        }
                    }

                    // onBefore shows the activity's loading indicator and onAfter hides it, around
                    // the whole request.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        activity.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        activity.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // NetworkErrorHandler gets the error first; the generic other_error
                        // message appears only when it returns false.
                        if (!NetworkErrorHandler.handleError(activity, e)) {
                            TipUtils.showToast(activity, activity.getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object o, int id) {
                        // handleResult needs the response to be a ResultInfo, because the cast
                        // throws ClassCastException for any other type.
                        handleResult((ResultInfo) o, id);
                    }
                });

    }

    /**
     * All row binding is delegated to the holder, which records the position for later clicks.
     */
    public void bindHolder(RecommendViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    public void setListener(OnSchoolActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecommendViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Swaps the list by reference and sets expandedPosition back to -1, so a position from the old
     * list is no longer treated as expanded; the caller must still notify the adapter.
     */
    public void setSchools(List<RecommendSchoolInfo.ResultBean.ListBean> schools) {
        this.schools = schools;
        expandedPosition = -1;
        if (expandedLayout != null) {
            expandedLayout.c();
        }
    }

    /**
     * Each callback receives the holder's bound position and ids read from the current list at
     * that position.
     */
    public interface OnSchoolActionListener {
        void onDetailsClick(int position, String refUniversityId, String universityId);

        void onSelectClick(int position, int willingIndex, String universityId);
    }

    public void setWillingIndex(int willingIndex) {
        this.willingIndex = willingIndex;
    }

    /**
     * A holder remembers the position it was last bound to and uses it for button clicks, row
     * taps, trend loading and expansion checks.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {

        private TextView nameView;
        private TextView detailsButton;
        private TextView selectButton;
        private TextView scoreView;
        private ExpandableLayout expandLayout;
        private ImageView expandButton;
        private LineChart chart;
        private TagCloudView tagCloud;
        private List<String> tags = new ArrayList<>();
        private int position;
        private TextView probabilityView;
        /**
         * Set by onClick; onExpansionUpdate scrolls to this position while this row is the
         * expanded one.
         */
        int lastClickedPosition;

        public RecommendViewHolder(View view) {
            super(view);
            this.expandLayout = (ExpandableLayout) view.findViewById(R.id.expandable_layout);
            this.nameView = (TextView) view.findViewById(R.id.tv_school_name);
            this.chart = (LineChart) view.findViewById(R.id.score_chart);
            this.selectButton = (TextView) view.findViewById(R.id.tv_select_school);
            this.detailsButton = (TextView) view.findViewById(R.id.tv_school_details);
            // The holder listens to its own layout so that expansion updates can scroll the list.
            expandLayout.setInterpolator(new OvershootInterpolator());
            expandLayout.setOnExpansionUpdateListener(this);
            this.expandButton = (ImageView) view.findViewById(R.id.expand_button);
            this.tagCloud = (TagCloudView) view.findViewById(R.id.tag_cloud_view);
            this.scoreView = (TextView) view.findViewById(R.id.tv_school_score);
            this.probabilityView = (TextView) view.findViewById(R.id.tv_school_probility);
            // A tap on the row body goes to onClick, which toggles expansion.
            view.findViewById(R.id.rl_school_item).setOnClickListener(this);
            final RecommendSchoolActivity activity = (RecommendSchoolActivity) context;
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Ids are read from schools at the bound position when the tap happens,
                        // not when the row was bound.
                        listener.onDetailsClick(position,
                                schools.get(position).getRefUniversityId(),
                                schools.get(position).getUniversityId());
                    }
                }
            });
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSelectClick(position, willingIndex,
                                schools.get(position).getUniversityId());
                    }
                }
            });
        }

        /**
         * Maps tag beans to their names in order. A null list gives an empty list, so the caller
         * can test the size without checking for null.
         */
        private List<String> toTagNames(List<RecommendSchoolInfo.ResultBean.ListBean.TagsBean> tags) {
            List<String> tagStrs = new ArrayList<>();
            if (tags != null) {
                for (int i = 0, n = tags.size(); i < n; i++) {
                    tagStrs.add(tags.get(i).getName());
                }
            }
            return tagStrs;
        }


        /**
         * Runs before each render: sets the no-data text, turns off touch, drag, scaling and pinch
         * zoom, and sets a white background.
         */
        private void configureChart(LineChart chart) {

            chart.setNoDataText(context.getString(R.string.college_enroll_chart_nodata));
            chart.setDrawBorders(false);
            chart.getDescription().c(false);
            chart.setDrawGridBackground(false);
            chart.setTouchEnabled(false);
            chart.setDragEnabled(false);
            chart.setScaleEnabled(false);
            chart.setPinchZoom(false);

            chart.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        /**
         * Styles both axes and the legend around data already built by renderEnrollData, then
         * attaches it. yearMax and yearMin set the x range; rateMax and rateMin set the left axis
         * range with a margin of 20% of their span on each side.
         */
        private void renderChart(LineChart enrollChart, LineData data, int dataCount, int yearMax, int yearMin, int rateMax, int rateMin) {
            XAxis xAxis = enrollChart.getXAxis();
            xAxis.a(false);
            xAxis.a(Color.parseColor("#888888"));
            xAxis.a(1f);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return integerFormat.format(value);
                }
            });

            // yearMax is capped at this year; then the margin past the last year is 0.4 instead of
            // 0.9.
            final int yearFinal = Calendar.getInstance().get(Calendar.YEAR);
            // With Y as the current year, a yearMax of Y+1 becomes Y and Y+0.4 is passed; a
            // yearMax of Y-2 passes Y-1.1.
            if (yearMax >= yearFinal) {
                yearMax = yearFinal;
                xAxis.d(yearFinal + 0.4f);
            } else {
                xAxis.d(yearMax + 0.9f);
            }

            // Keeps a window of at least five years by moving yearMin back: yearMax Y with yearMin
            // Y-2 becomes Y-4.
            if ((yearMax - yearMin) < 4) {
                yearMin = yearMax - 4;
            }

            // Receives yearMin - 0.4 and the count yearMax - yearMin + 1; after the widening
            // above, the count is at least 5.
            xAxis.c(yearMin - 0.4f);
            xAxis.b(yearMax - yearMin + 1);
            enrollChart.getAxisRight().c(false); // no right axis
            YAxis leftAxis = enrollChart.getAxisLeft();
            leftAxis.c(true);
            leftAxis.a(false);

            leftAxis.a(Color.parseColor("#888888"));
            leftAxis.a(1f);
            // The left axis formatter returns an empty string for every value, so any label it
            // draws is blank.
            leftAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return "";
                }
            });

            // Rates from 100 to 150 give a span of 50, so 90 and 160 are passed as bounds; when
            // all values are equal the span is 0 and both bounds equal that value.
            int leftAxisVisibleSpace = rateMax - rateMin;
            leftAxis.c(rateMin - leftAxisVisibleSpace * 0.2f);
            leftAxis.d(rateMax + leftAxisVisibleSpace * 0.2f);

            // set data
            enrollChart.setData(data);

            Legend legend = enrollChart.getLegend();
            legend.setForm(Legend.LegendForm.LINE);
            legend.g(5f);
            legend.h(0f);
            legend.a(12f);
            legend.i(13f);
            legend.b(2f);
            legend.d(2f);
            legend.c(14f);


            legend.d(Color.parseColor("#888888"));
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.a(false);

            enrollChart.a(600);
        }

        /**
         * Splits each yearly record into two entry lists: luqushu only when it is positive,
         * zuidixiancha when it is zero or more. A record that fails both tests adds no point.
         */
        private void renderEnrollData(SchoolEnrollInfo.ResultBean data) {
            if (data != null && data.getDatas() != null && data.getDatas().size() > 0) {
                List<Entry> lineChartRateData = new ArrayList<>();
                List<Entry> lineChartEnrollData = new ArrayList<>();
                int dataCount = data.getDatas().size();
                for (SchoolEnrollInfo.ResultBean.DatasBean datasBean : data.getDatas()) {
                    if (datasBean.getLuqushu() > 0) {
                        lineChartEnrollData.add(new Entry(datasBean.getYear(), datasBean.getLuqushu()));
                    }

                    if (datasBean.getZuidixiancha() >= 0) {
                        lineChartRateData.add(new Entry(datasBean.getYear(),
                                datasBean.getZuidixiancha()));
                    }
                }

                // -1 means unset, and the first entry sets both ends. Both lists feed the same
                // year and value ranges, so the left axis covers the values of both lines.
                int yearMax = -1;
                int yearMin = -1;
                int rateMax = -1;
                int rateMin = -1;

                if (lineChartEnrollData.size() > 0) {
                    for (Entry entry : lineChartEnrollData) {
                        if (yearMax < 0) {
                            yearMax = (int) entry.h();
                            yearMin = (int) entry.h();
                        } else {
                            int tmpYear = (int) entry.h();
                            yearMax = yearMax < tmpYear ? tmpYear : yearMax;
                            yearMin = yearMin > tmpYear ? tmpYear : yearMin;
                        }
                        if (rateMax < 0) {
                            rateMax = (int) entry.b();
                            rateMin = (int) entry.b();
                        } else {
                            int tmpRate = (int) entry.b();
                            rateMin = rateMin > tmpRate ? tmpRate : rateMin;
                            rateMax = rateMax < tmpRate ? tmpRate : rateMax;
                        }
                    }
                }

                if (lineChartRateData.size() > 0) {
                    for (Entry entry : lineChartRateData) {
                        if (yearMax < 0) {
                            yearMax = (int) entry.h();
                            yearMin = (int) entry.h();
                        } else {
                            int tmpYear = (int) entry.h();
                            yearMax = yearMax < tmpYear ? tmpYear : yearMax;
                            yearMin = yearMin > tmpYear ? tmpYear : yearMin;
                        }
                        if (rateMax < 0) {
                            rateMax = (int) entry.b();
                            rateMin = (int) entry.b();
                        } else {
                            int tmpRate = (int) entry.b();
                            rateMin = rateMin > tmpRate ? tmpRate : rateMin;
                            rateMax = rateMax < tmpRate ? tmpRate : rateMax;
                        }
                    }
                }

                // Widens the range forward here, so a single year Y gives Y to Y+4; renderChart
                // later caps yearMax at the current year and moves yearMin back.
                if ((yearMax - yearMin) < 4) {
                    yearMax = yearMin + 4;
                }


                // TODO 如果没有线差数据，则按照正常情况处理，还是不显示曲线?
                LineDataSet rateDataset = null;
                // Each dataset is built only when it has points; the two use the same styling
                // calls and differ only in label and colour.
                if (lineChartRateData.size() > 0) {
                    rateDataset = new LineDataSet(lineChartRateData, "线差分");
                    rateDataset.f(1);
                    rateDataset.d(2f);
                    rateDataset.c(4f);
                    rateDataset.h(Color.parseColor("#f49d29"));
                    rateDataset.b(Color.parseColor("#f49d29"));
                    rateDataset.c(Color.parseColor("#ffffff"));
                    rateDataset.a(12f);
                    rateDataset.a(true);
                    rateDataset.d(false);
                    rateDataset.setMode(LineDataSet.Mode.LINEAR);
                }


                LineDataSet enrollDataset = null;
                if (lineChartEnrollData.size() > 0) {
                    enrollDataset = new LineDataSet(lineChartEnrollData,
                            context.getString(R.string.college_detail_chat_luqushu));
                    enrollDataset.f(1);
                    enrollDataset.d(2f);
                    enrollDataset.c(4f);
                    enrollDataset.h(Color.parseColor("#5fcff7"));
                    enrollDataset.b(Color.parseColor("#5fcff7"));
                    enrollDataset.c(Color.parseColor("#ffffff"));
                    enrollDataset.a(12f);
                    enrollDataset.a(true);
                    enrollDataset.d(false);
                    enrollDataset.setMode(LineDataSet.Mode.LINEAR);
                }


                // A chart is drawn only when both datasets exist; if either list is empty, nothing
                // is passed to the chart.
                LineData lineDataset = null;
                if (enrollDataset != null && rateDataset != null) {
                    lineDataset = new LineData(enrollDataset, rateDataset);
                }

                if (lineDataset != null) {
                    lineDataset.setValueFormatter(new IValueFormatter() {
                        @Override
                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            return integerFormat.format(value);
                        }
                    });
                    LogConfig.parseCode("==================" + yearMin + "," + yearMax);
                    renderChart(chart, lineDataset, dataCount, yearMax, yearMin, rateMax, rateMin);

                }
            }

        }

        /**
         * Fetches the admission trend for one university and draws it into this holder's chart.
         * Without a saved sn it opens the login screen and finishes the activity instead. levelId
         * comes from the activity here, while selectUniversity reads it from preferences.
         */
        private void loadTrend(String universityId) {
            final RecommendSchoolActivity activity = (RecommendSchoolActivity) context;
            final String sn = WishPreferences.getSn();
            if (TextUtils.isEmpty(sn)) {
                Intent intent = new Intent(activity, LoginActivity.class);
                context.startActivity(intent);
                activity.finish();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("levelId", "" + activity.levelId);
                params.put("universityId", universityId);
                HttpUtils.post()
                        .url("https://api.service.example/api/2.0/biz/apply4college/recommend/admissionTrendOfUniversity.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("sn", sn)
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {
                            public void handleResult(ResultInfo info, int id) {
                                if (info != null && info.status == 1 && info.result
                                        != null) {
                                    SchoolEnrollInfo.ResultBean data = JSONObject
                                            .parseObject(info.result.toJSONString(), SchoolEnrollInfo.ResultBean.class);
                                    // The chart is configured and drawn only for a non-empty datas
                                    // list; other responses do not touch it.
                                    if (data != null && data.getDatas() != null && data.getDatas().size() > 0) {
                                        configureChart(chart);
                                        renderEnrollData(data);
                                    }
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                                activity.hideLoading();
                            }

                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                                activity.showLoading();
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                if (!NetworkErrorHandler.handleError(activity, e)) {
                                    TipUtils.showToast(activity, context.getString(R.string.other_error));
                                }
                            }

                            @Override
                            public void onResponse(Object o, int id) {
                                handleResult((ResultInfo) o, id);
                            }


                        });

            }
        }

        /**
         * Called on every update of this holder's expansion; while this row is the expanded one it
         * scrolls the list to the last tapped position.
         */
        @Override
        public void onExpansionUpdate(float expansionFraction, int state) {
            Log.d("ExpandableLayout", "position: " + getAdapterPosition());
            if (position == expandedPosition) {
                recyclerView.smoothScrollToPosition(lastClickedPosition);
            }
        }

        /**
         * Rebinds a possibly recycled holder from the bean at position: name, probability, score
         * range, arrow state and tags are all set again.
         */
        public void bindPosition(int position) {
            this.position = position;
            RecommendSchoolInfo.ResultBean.ListBean bean = schools.get(position);
            nameView.setText(bean.getName());
            probabilityView.setText("你被该校录取的概率为:" + bean.getProbability() + "%");
            String scoreRangeStr = bean.getPridictRange();
            if (scoreRangeStr != null) {
                // The range string is split on commas: "-5,12" shows both parts, and a string with
                // fewer than two parts hides the view.
                String[] scores = scoreRangeStr.split(",");
                if (scores.length >= 2) {
                    scoreView.setText("你的分数离投档线" + scores[0] + "到" + scores[1] + "分");
                    scoreView.setVisibility(View.VISIBLE);
                } else {
                    scoreView.setVisibility(View.GONE);
                }
            } else {
                scoreView.setVisibility(View.GONE);
            }

            // The arrow's selection and rotation are reset, so a reused holder does not keep
            // another row's arrow state.
            expandButton.setSelected(false);
            expandButton.setRotation(0);
            expandLayout.b(false);
            this.tags = toTagNames(bean.getTags());
            // The cloud is shown only when the school has at least one tag.
            if (tagCloud != null && tags.size() > 0) {
                tagCloud.setVisibility(View.VISIBLE);
                tagCloud.setTags(tags);
            } else {
                tagCloud.setVisibility(View.GONE);
            }
        }

        /**
         * The holder at expandedPosition, if it is on screen, gets its arrow rotated back and
         * deselected. A second tap on the expanded row clears expandedPosition; a tap on any other
         * row makes it the expanded one and loads its trend.
         */
        @Override
        public void onClick(View v) {
            lastClickedPosition = position;
            RecommendViewHolder holderNeedToClose =
                    (RecommendViewHolder) recyclerView.findViewHolderForAdapterPosition(expandedPosition);
            if (holderNeedToClose != null) {
                holderNeedToClose.expandButton.animate().setDuration(300).rotation(0).start();
                holderNeedToClose.expandButton.setSelected(false);
                holderNeedToClose.expandLayout.c();
            }

            if (position == expandedPosition) {
                // if user click the same layout, just close it.
                expandedPosition = -1;
            } else {
                // cool expand animation
                expandButton.animate().setDuration(300).rotation(90).start();
                expandButton.setSelected(true);
                expandLayout.b();
                expandedLayout = expandLayout;
                expandedPosition = position;
                // The trend is requested on every expansion and not cached, so each opening shows
                // the loading indicator again.
                loadTrend(schools.get(position).getUniversityId());
            }

        }
    }
}
