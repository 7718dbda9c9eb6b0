/*
 * Drives the wish-filling screen. It reads the stored province, score and subject, shows them, and
 * requests the admission levels that this score can reach. Each returned level becomes a coloured,
 * equal-weight tile with its university count. Tapping a tile either shows a not-ready dialog or
 * opens the next screen: the Zhejiang plan screen with a one-item batch list, or the school
 * recommendation screen. Separately, initChart fills a bar chart from the grade JSON held in
 * AppInfo.selectedGrade. onCreate must bind the views before loadData runs, because loadData and
 * its callback write into them.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.b.d;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.EnrollDataInfo;
import com.mivivel.wish.model.LevelInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CustomDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class FillInWishActivity extends MaterialBaseActivity {
    private TextView provinceView;
    private String score;
    private String city;
    private String province;
    private TextView scoreView;
    private LinearLayout levelLayout;
    /**
     * Level details in server order, filled by the level request and read by showLevels to build
     * one tile per entry.
     */
    private List<LevelInfo.ResultBean.DetailBean> levels;
    //添加level背景色
    private int[] levelColors = new int[]{R.drawable.level_color1,
            R.drawable.level_color2, R.drawable.level_color3, R.drawable.level_color4
    };
    private TextView num1View;
    private TextView num2View;
    private TextView num3View;
    private TextView num4View;
    /**
     * Reset in loadData and replaced with a one-item list each time a tile is tapped in the
     * Zhejiang branch.
     */
    private ArrayList<BatchItem> batchList;
    private List<String> levelNames;

    private void initViews() {
        provinceView = (TextView) findViewById(R.id.tv_province);
        scoreView = (TextView) findViewById(R.id.tv_score);
        levelLayout = (LinearLayout) findViewById(R.id.level_layout);
        num1View = (TextView) findViewById(R.id.tv_num1);
        num2View = (TextView) findViewById(R.id.tv_num2);
        num3View = (TextView) findViewById(R.id.tv_num3);
        num4View = (TextView) findViewById(R.id.tv_num4);
    }

    /**
     * Resets both lists, then shows the province alone when it is "浙江省" and province plus subject
     * otherwise. The four counters show static AppInfo values as plain numbers.
     */
    private void loadData() {
        batchList = new ArrayList<>();
        levels = new ArrayList<>();
        province = WishPreferences.getArea(this);
        score = WishPreferences.getScore(this);
        city = WishPreferences.getKeySubject(this);
        if (province.equals("浙江省")) {
            provinceView.setText(province);
        } else {
            provinceView.setText(province + city);
        }
        scoreView.setText(score + "分");
        loadLevels(score);
        num1View.setText(AppInfo.enrollType + "");
        num2View.setText(AppInfo.enrollYear + "");
        num3View.setText(AppInfo.gradeIndex + "");
        num4View.setText(AppInfo.selectedYear + "");
    }

    /**
     * Sends the score with type "2". Without a stored sn it opens LoginActivity and finishes this
     * screen instead.
     */
    private void loadLevels(String score) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("score", score);
            map.put("type", "2");
            HttpUtils.post()
                    .url("https://api.volunteer.example/api/2.0/data4college/project/level.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .params(map)
                    .build().execute(new JsonCallback() {
                // Status 1 parses the result into a ResultBean and appends its details to levels.
                // Code 10001 means the login has expired: it opens LoginActivity, shows a toast
                // and finishes. Every other outcome shows a toast saying no batch is available.
                public void handleResult(ResultInfo resultInfo, int id) {
                    if (resultInfo != null && resultInfo.status == 1
                            && resultInfo.result != null) {
                        LevelInfo.ResultBean result = com.alibaba.fastjson.JSONObject.parseObject(resultInfo.result.toJSONString(), LevelInfo.ResultBean.class);
                        // Details are appended rather than replaced, which relies on loadData
                        // having just emptied levels.
                        levels.addAll(result.getDetail());
                        showLevels();
                    } else if (resultInfo != null && resultInfo.code == 10001) {
                        Intent intent = new Intent(FillInWishActivity.this, LoginActivity.class);
                        startActivity(intent);
                        TipUtils.showToast(FillInWishActivity.this, "登录日期失效，请重新登录");
                        finish();
                    } else {
                        TipUtils.showToast(FillInWishActivity.this, "你暂无可报考的批次额");
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    hideLoading();
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    showLoading();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handleError(FillInWishActivity.this, e)) {
                        TipUtils.showToast(FillInWishActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResult((ResultInfo) response, id);
                }
            });
        }
    }

    /**
     * Clears any earlier tiles so a repeat call does not stack duplicates. The loop then adds one
     * inflated tile per level.
     */
    private void showLevels() {
        if (levelLayout != null) {
            levelLayout.removeAllViews();
        }
        levelNames = new ArrayList<>();
        for (int i = 0; i < levels.size(); i++) {
            ViewGroup.LayoutParams layoutParams1 = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) layoutParams1).weight = 1f;
            // Margins leave no outer gap at the two ends and 8 on each inner side. For three
            // levels, the left and right margins are (0,8), (8,8) and (8,0).
            if (i == 0) {
                ((LinearLayout.LayoutParams) layoutParams1).setMargins(0, 10, 8, 10);
            } else if (i == levels.size() - 1) {
                ((LinearLayout.LayoutParams) layoutParams1).setMargins(8, 10, 0, 10);
            } else {
                ((LinearLayout.LayoutParams) layoutParams1).setMargins(8, 10, 8, 10);
            }
            // A single level first gets (0,8) from the i == 0 branch, and this override sets both
            // sides to 0 so the tile spans the row.
            if (i == 0 && levels.size() == 1) {
                ((LinearLayout.LayoutParams) layoutParams1).setMargins(0, 10, 0, 10);
            }
            View levelView = LayoutInflater.from(this).inflate(R.layout.level, null);
            TextView levelNameTV = (TextView) levelView.findViewById(R.id.tv_level_name);
            TextView levelNumTV = (TextView) levelView.findViewById(R.id.tv_level_num);
            levelNameTV.setText(levels.get(i).getLevelName());
            levelNumTV.setText(levels.get(i).getUniversityCount() + "所");
            levelView.setLayoutParams(layoutParams1);
            // Background colours cycle through the four drawables by index, so a fifth level
            // (index 4) reuses the first colour.
            levelView.setBackgroundResource(levelColors[i % levelColors.length]);
            // Each tile gets its own listener that holds its detail, so a tap acts on the level
            // shown on that tile.
            levelView.setOnClickListener(new LevelClickListener(levels.get(i)));
            levelLayout.addView(levelView);
            //添加levelViews;
        }
    }

    /**
     * Holds one level detail and decides where a tap on that tile leads.
     */
    class LevelClickListener implements View.OnClickListener {
        LevelInfo.ResultBean.DetailBean detail;

        public LevelClickListener(LevelInfo.ResultBean.DetailBean detail) {
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            // An unavailable level only shows the data_no_ready dialog. The stored preferences
            // stay as they were.
            if (!detail.isAvailable()) {
                showDialog(getResources().getString(R.string.data_no_ready));
            } else {
                String levelName = detail.getLevelName();
                int universityNum = detail.getUniversityNum();
                int level = detail.getLevel();
                int majorNum = detail.getMajorNum();
                ProvinceItem  item = WishPreferences.getProvinceItem(FillInWishActivity.this);
                // The level and major count are saved before either branch runs, so the next
                // screen can read them from preferences.
                WishPreferences.setKeyLevel(FillInWishActivity.this, level + "");
                WishPreferences.setMajorNum(FillInWishActivity.this, String.valueOf(majorNum));
                // The plan screen is used only when the stored province item has id 50 and the
                // name "浙江省". Every other case goes to RecommendSchoolActivity.
                if (item != null && item.id == 50 && "浙江省".equals(item.name)) {
                    Intent intent = new Intent(FillInWishActivity.this, VolunteerZJPlanActivity.class);
                    intent.putExtra("wishFrom",1);
                    intent.putExtra("type", 2);
                    intent.putExtra("designType", 1);
                    intent.putExtra("batchIds", level + "");

                    ArrayList<BatchItem> batchlist = new ArrayList<>();
                    // Serialising the detail and parsing it again as a BatchItem copies the fields
                    // whose names match. adviceTypeIds is then set directly from the detail.
                    BatchItem batch = JSON.parseObject(JSON.toJSONString(detail), BatchItem.class);
                    batch.adviceTypeIds = detail.getAdviceTypeIds();
                    batchlist.add(batch);

                    batchList = batchlist;
                    intent.putParcelableArrayListExtra("batchlist", batchlist);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FillInWishActivity.this, RecommendSchoolActivity.class);
                    intent.putExtra("levelName", levelName);
                    intent.putExtra("universityNum", universityNum);
                    intent.putExtra("majorNum", majorNum);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Builds a one-button dialog in which the confirm button only dismisses it.
     */
    private void showDialog(String msg) {
        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setTitle(R.string.dialog_title).setMessage(msg)
                .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    /**
     * Configures the chart only when selectedGrade parses to a non-null object with a non-empty
     * title. Otherwise the title and chart are left untouched.
     */
    private void initChart() {
        barChart = (BarChart) findViewById(R.id.bar_chart);
        enrollTitleView = (TextView) findViewById(R.id.tv_enroll_title);
        EnrollDataInfo enrollDataInfo = com.alibaba.fastjson.JSONObject.parseObject(AppInfo.selectedGrade, EnrollDataInfo.class);
        if (enrollDataInfo != null && !TextUtils.isEmpty(enrollDataInfo.getTitle())) {
            enrollTitleView.setText(enrollDataInfo.getTitle());
            xAxis = barChart.getXAxis();
            xAxis.b(true);
            xAxis.a(false);
            barChart.setDrawGridBackground(false);
            barChart.getAxisLeft().b(false);
            // Touch is turned off, so the drag and scale settings below have no effect while touch
            // stays disabled.
            barChart.setTouchEnabled(false);
            barChart.setDragEnabled(true);
            barChart.setScaleEnabled(true);
            barChart.setDescription(null);

            barChart.getAxisLeft().c(false);
            barChart.getAxisRight().c(false);
            barChart.getLegend().c(false);

            final ArrayList<String> labels = new ArrayList<String>();
            xAxis.b(1f);
            xAxis.i(11f);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // The formatter turns an axis value into a label by using its integer part as an index
            // into labels. Labels are added in the same order as the entries, whose x is the loop
            // index, so x 2.0 shows the third item's name.
            xAxis.setValueFormatter(new d() {
                @Override
                public String a(float v, AxisBase axis) {
                    DecimalFormat mFormat = new DecimalFormat("####");
                    return labels.get((int) v);
                }
            });
            ArrayList<BarEntry> yVals = new ArrayList<>();
            // Each data item becomes one bar, at x equal to its position and with its count as the
            // height.
            for (int i = 0; i < enrollDataInfo.getDatas().size(); i++) {
                EnrollDataInfo.DatasBean datasBean = enrollDataInfo.getDatas().get(i);
                labels.add(datasBean.getName());
                BarEntry barEntry = new BarEntry(i, datasBean.getCount());
                yVals.add(barEntry);
            }
            BarDataSet set1;
            set1 = new BarDataSet(yVals, "");
            set1.a(11f);
            set1.a(Color.rgb(0, 228, 182),
                    Color.rgb(194, 129, 248),
                    Color.rgb(249, 95, 91),
                    Color.rgb(249, 187, 79));
            BarData data = new BarData(set1);
            barChart.b(1000);
            barChart.setData(data);
        }
    }

    /**
     * Assigned only in initChart, so these stay null when no chart title is available.
     */
    private TextView enrollTitleView;
    private BarChart barChart;
    XAxis xAxis;

    /**
     * Views are bound first, then the data and level request are started, then the chart is built
     * from AppInfo without waiting for the request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_in_wish);
        setToolbarTitle("志愿填报");
        initViews();
        loadData();
        initChart();
    }
}
