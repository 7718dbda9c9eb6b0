/*
 * Routes app-scheme URIs to screens by host: two hosts start activities with CLEAR_TOP, and
 * pageWithShare only splits the query into key/value pairs. handleUri reports whether the host was
 * recognised and handled without an exception.
 */
package com.mivivel.wish.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.PersonActivity;

import java.util.HashMap;
import java.util.Map;

public class UriRouter {

    /**
     * setFlags replaces every other flag with FLAG_ACTIVITY_CLEAR_TOP, so if PersonActivity is
     * already in the task, the activities above it are finished.
     */
    public static void openPersonActivity(Context context, Uri uri) {
        Intent intent = new Intent(context, PersonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * A null host makes equals throw; that, and any failure while starting an activity, is caught
     * and turned into false, as is an unknown host.
     */
    protected static boolean handleUri(Context context, Uri uri, Bundle bundle) {
        try {
            String host = uri.getHost();
            if (host.equals("authSucceed")) {
                openPersonActivity(context, uri);
            } else if (host.equals("login")) {
                openLoginActivity(context, uri);
            } else if (host.equals("pageWithShare")) {
                parseUriParams(context, uri);
            } else {
                return false;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void openLoginActivity(Context context, Uri uri) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 解析链接中的参数
     *
     * @param uri
     */
    private static void parseUriParams(Context context, Uri uri) {
        LogConfig.parseCode("==========onAttach==Uri=" + uri.toString());
        String fullPath = uri.toString();
        // With no '?', lastIndexOf gives -1, so the whole URI string is split. Pairs without '='
        // are skipped, only the text between the first and second '=' is kept as the value, and a
        // repeated key keeps its last value.
        String paramsString = fullPath.substring(fullPath.lastIndexOf("?") + 1);

        String[] params = paramsString.split("&");
        Map<String, String> paramsMap = new HashMap<>();
        for (String param : params) {
            String[] splitParam = param.split("=");
            if (splitParam.length > 1) {
                paramsMap.put(splitParam[0], splitParam[1]);
            } else if (!TextUtils.isEmpty(splitParam[0])) {
            }
        }
    }

}
