// Stand-in for MPAndroidChart's IAxisValueFormatter under the second shrink (c.a.a.a = charting,
// name d_2). The app implements it with the axis typed either as a_2 or as AxisBase.
package c.a.a.a.b;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.a_2;

public interface d_2 {

    default String a(float value, a_2 axis) {
        return String.valueOf(value);
    }

    default String a(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}
