// Stand-in for MPAndroidChart's ChartData: the data sets a chart draws.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<S extends DataSet> {

    private final List<S> dataSets = new ArrayList<>();

    @SafeVarargs
    public ChartData(S... dataSets) {
        this.dataSets.addAll(Arrays.asList(dataSets));
    }

    /** getDataSetCount (obfuscated name). */
    public int f() {
        return dataSets.size();
    }

    /** getDataSetByIndex (obfuscated name). */
    public S e(int index) {
        return dataSets.get(index);
    }

    /** notifyDataChanged (obfuscated name); the chart reads the sets when it draws. */
    public void s() {
    }
}
