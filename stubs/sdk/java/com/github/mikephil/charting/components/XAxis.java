// Stand-in for MPAndroidChart's XAxis.
package com.github.mikephil.charting.components;

/**
 * Position setters ignore their argument.
 */
public class XAxis extends a_2 {

    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }

    public void a(XAxisPosition position) {
    }

    public void V(XAxisPosition position) {
    }
}
