// Stand-in for MPAndroidChart's Legend: the styling calls are accepted; the stand-in chart draws none.
package com.github.mikephil.charting.components;

/**
 * Every setter here ignores its argument, and each enum has one constant, where the library's
 * enums have several.
 */
public class Legend {

    public enum LegendForm { LINE }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendVerticalAlignment { TOP }

    public void setForm(LegendForm form) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void a(LegendForm form) {
    }

    public void a(LegendHorizontalAlignment alignment) {
    }

    public void a(LegendVerticalAlignment alignment) {
    }

    public void a(boolean enabled) {
    }

    public void a(float size) {
    }

    public void b(float space) {
    }

    public void c(boolean enabled) {
    }

    public void c(float space) {
    }

    public void d(float space) {
    }

    public void d(int color) {
    }

    public void g(boolean enabled) {
    }

    public void g(float size) {
    }

    public void h(float space) {
    }

    public void i(float space) {
    }
}
