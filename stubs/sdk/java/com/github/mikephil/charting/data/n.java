// Stand-in for MPAndroidChart's Entry under its obfuscated name n.
package com.github.mikephil.charting.data;

public class n extends Entry {

    public n(float x, float y) {
        super(x, y);
    }
}
