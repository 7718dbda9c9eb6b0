// Stand-in for LeanCloud's PushService: keeps the activity that push notifications open. No push
// server here, so no notification arrives.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

    private static Class<? extends Activity> defaultCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultCallback = cls;
    }
}
