// Stand-in for MPAndroidChart's AxisBase: the styling and bounds calls of an axis (obfuscated names
// of both shrinks) are accepted; the stand-in chart draws no axes.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.b.d;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {

    public void setValueFormatter(IAxisValueFormatter formatter) {
    }

    public void setValueFormatter(d formatter) {
    }

    public void a(d formatter) {
    }

    public void a(boolean enabled) {
    }

    public void a(int color) {
    }

    public void a(float width) {
    }

    public void b(boolean enabled) {
    }

    public void b(int count) {
    }

    public void b(float granularity) {
    }

    public void c(boolean enabled) {
    }

    public void c(float min) {
    }

    public void d(float max) {
    }

    public void i(float size) {
    }

    public void g(boolean enabled) {
    }

    public void h(int color) {
    }

    public void F(int color) {
    }

    public void I(float min) {
    }

    public void K(boolean enabled) {
    }

    public void L(boolean enabled) {
    }

    public void M(float granularity) {
    }

    public void R(c.a.a.a.b.d_2 formatter) {
    }
}
