package com.mivivel.wish.exception;

import android.content.Context;
import android.widget.Toast;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

/**
 * Tells the user about a failed network request. Returns true when the exception was a network
 * failure and a message was shown; false leaves the message to the caller.
 */
public class NetworkErrorHandler {

    public static boolean handle(Context context, Exception e) {
        String msg;
        if (e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException) {
            msg = "网络连接失败，请检查网络";
        } else if (e instanceof InterruptedIOException) {
            msg = "网络请求超时，请稍后重试";
        } else {
            return false;
        }
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public static boolean handleError(Context context, Exception e) {
        return handle(context, e);
    }

    public static boolean handleException(Context context, Exception e) {
        return handle(context, e);
    }
}
