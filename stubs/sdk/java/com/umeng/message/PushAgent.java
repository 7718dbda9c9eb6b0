// Stand-in for Umeng push (com.umeng.message.PushAgent): no push service here, so registration
// reports a failure and no notification arrives; the click handler is kept.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushRegisterCallback;

public class PushAgent {

    private static PushAgent instance;

    private UmengNotificationClickHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void setPullUpEnable(boolean enable) {
    }

    public void register(UPushRegisterCallback callback) {
        callback.onFailure("-1", "no push service");
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }
}
