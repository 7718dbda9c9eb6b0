// Stand-in for MPAndroidChart's DataSet: the entries of one line or bar series (the label is not kept: nothing reads it).
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet {

    private List<Entry> values;

    @SuppressWarnings("unchecked")
    public DataSet(List<? extends Entry> values, String label) {
        this.values = (List<Entry>) values;
    }

    public List<Entry> getValues() {
        return values;
    }

    /** setValues (obfuscated name). */
    @SuppressWarnings("unchecked")
    public void a1(List<? extends Entry> values) {
        this.values = (List<Entry>) values;
    }
}
