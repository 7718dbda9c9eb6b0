// Stand-in for MPAndroidChart's Entry: one point (x, y) of a data set.
package com.github.mikephil.charting.data;

public class Entry {

    private float x;
    private float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** getX under the first shrink's name. */
    public float h() {
        return x;
    }

    /** getX under the second shrink's name. */
    public float e() {
        return x;
    }

    /** getY (obfuscated name). */
    public float b() {
        return y;
    }
}
