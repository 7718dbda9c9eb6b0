// Stand-in for LeanCloud ChatKit's FilePathUtil: where a message's file is kept on the device.
package cn.leancloud.chatkit.utils;

import android.content.Context;

import java.io.File;

public class FilePathUtil {

    public static String getLocalPath(Context context, String id) {
        return new File(context.getCacheDir(), id).getAbsolutePath();
    }
}
