// Stand-in for MPAndroidChart's ViewPortHandler (handed to value formatters; holds nothing here).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
