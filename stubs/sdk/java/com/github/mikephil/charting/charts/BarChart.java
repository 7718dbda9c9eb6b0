// Stand-in for MPAndroidChart's BarChart: keeps its BarData and draws it as a plain polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Animation (obfuscated name); the stand-in shows the data at once. */
    public void b(int durationMillis) {
        invalidate();
    }
}
