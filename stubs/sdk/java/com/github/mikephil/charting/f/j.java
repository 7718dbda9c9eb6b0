// Stand-in for MPAndroidChart's ViewPortHandler under the first shrink's name j.
package com.github.mikephil.charting.f;

import com.github.mikephil.charting.utils.ViewPortHandler;

public class j extends ViewPortHandler {
}
