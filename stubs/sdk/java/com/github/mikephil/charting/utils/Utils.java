// Stand-in for MPAndroidChart's Utils: only the SDK level (getSDKInt, obfuscated name r).
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {

    public static int r() {
        return Build.VERSION.SDK_INT;
    }
}
