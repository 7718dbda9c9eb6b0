// Stand-in for MPAndroidChart's YAxis.
package com.github.mikephil.charting.components;

/**
 * Position setters ignore their argument.
 */
public class YAxis extends a_2 {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void g0(YAxisLabelPosition position) {
    }
}
