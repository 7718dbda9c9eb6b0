// Stand-in for LeanCloud ChatKit's LogUtil: the debug switch and exception logging.
package cn.leancloud.chatkit.utils;

import android.util.Log;

public class LogUtil {

    public static boolean debugEnabled;

    public static void logException(Throwable e) {
        if (debugEnabled) {
            Log.w(ChatConstants.LOG_TAG, e);
        }
    }
}
