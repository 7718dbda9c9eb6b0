// Stand-in for MPAndroidChart's AxisBase under the first shrink's name a.
package com.github.mikephil.charting.components;

public abstract class a extends AxisBase {
}
