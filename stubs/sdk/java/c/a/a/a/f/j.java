// Stand-in for MPAndroidChart's ViewPortHandler under the second shrink (c.a.a.a = charting, name j).
package c.a.a.a.f;

import com.github.mikephil.charting.utils.ViewPortHandler;

public class j extends ViewPortHandler {
}
