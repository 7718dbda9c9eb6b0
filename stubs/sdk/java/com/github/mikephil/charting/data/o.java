// Stand-in for MPAndroidChart's LineData under its obfuscated name o.
package com.github.mikephil.charting.data;

public class o extends LineData {

    public o(LineDataSet... dataSets) {
        super(dataSets);
    }
}
