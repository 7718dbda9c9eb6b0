// Stand-in for MPAndroidChart's BarDataSet: keeps its bars; the styling calls are accepted.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void a(float size) {
    }

    public void a(int... colors) {
    }
}
