/*
 * Sends debug messages to logcat under tag "DevLog", printing null as "null"; both parse methods
 * ignore their argument and return 0.
 */
package com.mivivel.wish.utils;

public class LogConfig {

    private static String tag = "DevLog";

    public static int parseLevel(String level) {
        return 0;
    }

    public static int parseCode(String level) {
        return 0;
    }

    /**
     * 调试日志
     */
    public static void log(String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
