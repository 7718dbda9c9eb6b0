// Stand-in for MPAndroidChart's LineDataSet: keeps its entries; the styling calls (real and
// obfuscated names of both shrinks) are accepted and not drawn.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/**
 * Every styling setter here ignores its arguments, unlike the library, so color, fill, circles,
 * dashes and mode never change drawing; Mode has only LINEAR.
 */
public class LineDataSet extends DataSet {

    public enum Mode { LINEAR }

    public LineDataSet(List<? extends Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) {
    }

    public void setValueFormatter(IValueFormatter formatter) {
    }

    public void setFillDrawable(Drawable drawable) {
    }

    public void a(Mode mode) {
    }

    public void a(float size) {
    }

    public void a(boolean enabled) {
    }

    public void b(int color) {
    }

    public void c(int color) {
    }

    public void c(float radius) {
    }

    public void d(float width) {
    }

    public void d(boolean enabled) {
    }

    public void f(int value) {
    }

    public void h(int color) {
    }

    public void p1(Mode mode) {
    }

    public void h0(c.a.a.a.b.f formatter) {
    }

    public void i1(Drawable drawable) {
    }

    public void Q0(int color) {
    }

    public void h1(int color) {
    }

    public void o1(boolean enabled) {
    }

    public void S0(boolean enabled) {
    }

    public void g1(boolean enabled) {
    }

    public void T0(boolean enabled) {
    }

    public void j1(float width) {
    }

    public void k1(float lineLength, float spaceLength, float phase) {
    }

    public void c1(float lineLength, float spaceLength, float phase) {
    }
}
