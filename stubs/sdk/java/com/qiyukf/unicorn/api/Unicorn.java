// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn): no customer-service service
// here, so the service is never available and no chat window opens.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static YSFUserInfo userInfo;

    public static void init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        Unicorn.options = options;
        Unicorn.imageLoader = imageLoader;
    }

    public static boolean isServiceAvailable() {
        return false;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
    }

    public static void setUserInfo(YSFUserInfo userInfo) {
        Unicorn.userInfo = userInfo;
    }

    public static void clearCache() {
        userInfo = null;
    }
}
