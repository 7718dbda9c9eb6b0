// Stand-in for MPAndroidChart's Description; the stand-in chart draws none.
package com.github.mikephil.charting.components;

public class Description {

    /** setEnabled under the first shrink's name. */
    public void c(boolean enabled) {
    }

    /** setEnabled under the second shrink's name. */
    public void g(boolean enabled) {
    }
}
