// Stand-in for MPAndroidChart's LineData: the line data sets of a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.b.f;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class LineData extends ChartData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }

    public void setValueFormatter(IValueFormatter formatter) {
    }

    /** setValueFormatter under the first shrink's names. */
    public void a(f formatter) {
    }
}
