// Stand-in for LeanCloud's analytics (com.avos.avoscloud.AVAnalytics): no analytics service here,
// each event and page view is written to the log.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVAnalytics {

    private static final String TAG = "AVAnalytics";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onResume(Context context, String page) {
        Log.d(TAG, "resume " + page);
    }

    public static void onPause(Context context, String page) {
        Log.d(TAG, "pause " + page);
    }

    public static void onFragmentStart(String page) {
        Log.d(TAG, "fragment start " + page);
    }

    public static void onFragmentEnd(String page) {
        Log.d(TAG, "fragment end " + page);
    }
}
