// Stand-in for MPAndroidChart's IAxisValueFormatter under the first shrink's name d. The app
// implements it with the axis typed either as a or as AxisBase, so both forms are here.
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.a;

public interface d {

    default String a(float value, a axis) {
        return String.valueOf(value);
    }

    default String a(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}
