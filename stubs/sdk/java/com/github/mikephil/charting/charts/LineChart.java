// Stand-in for MPAndroidChart's LineChart: keeps its LineData and draws it as plain polylines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Animation (obfuscated name); the stand-in shows the data at once. */
    public void a(int durationMillis) {
        invalidate();
    }
}
