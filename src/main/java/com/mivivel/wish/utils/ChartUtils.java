package com.mivivel.wish.utils;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * 折线图的统一样式与数据
 */
public class ChartUtils {

    /**
     * 折线图样式：不可缩放拖动，X 轴在底部
     */
    public static void initLineChart(LineChart chart) {
        chart.setNoDataText("暂无数据");
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setTouchEnabled(false);
        chart.setScaleEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    /**
     * 设置折线数据，X 轴按序号显示 xLabels 中的文字
     */
    public static void setLineChartData(LineChart chart, List<? extends Entry> entries, Context context,
                                        final List<String> xLabels, String label) {
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                return index >= 0 && index < xLabels.size() ? xLabels.get(index) : "";
            }
        });
        LineDataSet dataSet = new LineDataSet(entries, label);
        dataSet.setMode(LineDataSet.Mode.LINEAR);
        chart.setData(new LineData(dataSet));
    }
}
