// Stand-in for MPAndroidChart's IValueFormatter under the first shrink's name f.
package com.github.mikephil.charting.b;

import com.github.mikephil.charting.data.n;
import com.github.mikephil.charting.f.j;

public interface f {

    String a(float value, n entry, int dataSetIndex, j viewPortHandler);
}
