// Stand-in for MPAndroidChart's AxisBase under the second shrink's name (a_2).
package com.github.mikephil.charting.components;

public abstract class a_2 extends a {
}
