/*
 * Writes error text to logcat under tag "OkHttp", but only while the private debug flag, false at
 * start, is set.
 */
package com.mivivel.wish.net.utils;

import android.util.Log;

public class L {

    private static boolean debug = false;

    public static void e(String error) {

        if (debug) {
            Log.e("OkHttp", error);
        }
    }
}
