/*
 * Handles RxJava responses wrapped in BaseResponseVerify. When subscribed, it checks connectivity:
 * if offline it shows a toast and cancels the subscription, otherwise it may show a loading
 * dialog. onNext sends repCode "0000" to onSuccess and any other code to onFailure, and onError
 * turns the throwable into a readable message through exceptionHandler. The disposable and dialog
 * fields are shared across callbacks, so onSubscribe must run before onComplete or onError, which
 * both read the stored disposable.
 */
package com.mivivel.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;

import com.mivivel.http.entity.BaseResponseVerify;
import com.mivivel.wish.utils.TipUtils;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<BaseResponseVerify<T>> {

    private static final String TAG = "BaseObserver";
    private Context mContext;
    private boolean mShowDialog;
    private volatile ZLoadingDialog dialog;
    private Disposable disposable;

    public BaseObserver(Context context) {
        this.mContext = context;
    }

    public BaseObserver(Context context, boolean showDialog) {
        this.mContext = context;
        this.mShowDialog = showDialog;
    }

    /**
     * Chooses the message by status range, so 404 gets the 400–499 message and 503 the 500–599
     * one; codes outside 300–599, such as 200, fall back to the exception's own message.
     */
    private static String convertStatusCode(HttpException httpException) {
        String msg;
        if (httpException.code() >= 500 && httpException.code() < 600) {
            msg = "服务器处理请求出错";
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            msg = "服务器无法处理请求";
        } else if (httpException.code() >= 300 && httpException.code() < 400) {
            msg = "请求被重定向到其他页面";
        } else {
            msg = httpException.message();
        }
        return msg;
    }

    /**
     * Checks types in order and the first match wins; any other throwable gets the generic
     * unknown-error text. It is public and static, so it can be used without an observer instance.
     */
    public static String exceptionHandler(Throwable e) {
        String msg;
        if (e instanceof UnknownHostException) {
            msg = "网络不可用";
        } else if (e instanceof SocketTimeoutException) {
            msg = "请求网络超时";
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            msg = convertStatusCode(httpException);
        } else if (e instanceof ParseException || e instanceof JSONException) {
            msg = "数据解析错误";
        } else {
            msg = "未知错误";
        }
        return msg;
    }

    /**
     * Does nothing unless the observer was built with showDialog; clearing the field lets a later
     * onSubscribe build a fresh dialog.
     */
    private void hidDialog() {
        if (dialog != null && mShowDialog) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns false when there is no active network, otherwise whether the active network reports
     * itself available.
     */
    private static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isAvailable();
    }

    @Override
    public void onComplete() {
        if (disposable.isDisposed()) {
            disposable.dispose();
        }
        hidDialog();
    }

    @Override
    public void onError(Throwable e) {
        if (disposable.isDisposed()) {
            disposable.dispose();
        }
        hidDialog();

        onFailure(e, exceptionHandler(e));
    }

    public abstract void onFailure(Throwable e, String errorMsg);

    @Override
    public void onNext(BaseResponseVerify<T> responseBody) {
        // equals is called on repCode, so every response must carry a non-null code.
        if (responseBody.getRepCode().equals("0000")) {
            onSuccess(responseBody.getRepData());
        } else {
            // No throwable exists for a business failure, so onFailure implementations must accept
            // a null e.
            onFailure(null, "网络请求失败");
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Stored before the connectivity check so that onComplete and onError always find a
        // disposable.
        this.disposable = d;
        if (!isConnected(mContext)) {
            // The cast requires the context given to the constructor to be an Activity.
            TipUtils.showToast(((Activity) mContext), "网络未连接");
            if (!d.isDisposed()) {
                d.dispose();
            }
        } else if (dialog == null && mShowDialog) {
            dialog = new ZLoadingDialog(mContext);
            dialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
                    .setLoadingColor(Color.parseColor("#59B4FF"))
                    .setDurationTime(0.5)
                    .setCancelable(false)
                    .setDialogBackgroundColor(Color.parseColor("#00FFFFFF"));
            dialog.show();
        }
    }

    public abstract void onSuccess(T t);
}
