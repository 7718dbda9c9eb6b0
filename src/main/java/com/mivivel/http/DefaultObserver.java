/*
 * Observes a stream whose items are ResultInfo objects and can show a loading dialog. The dialog
 * is built in the constructor, shown on subscribe and dismissed on the next item, on completion or
 * on error. onNext casts the item to ResultInfo and calls onSuccess when code is 0, otherwise
 * onFail with the server message. onError sorts the throwable into an ExceptionReason for
 * onException. Both paths end with onFinish, which gets the outcome.
 */
package com.mivivel.http;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.JsonParseException;
import com.orhanobut.logger.Logger;
import com.mivivel.wish.model.ResultInfo;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class DefaultObserver<T> implements Observer<T> {
    boolean mIsLoad;
    private Context context;
    // 等待dialog
    private volatile ZLoadingDialog dialog;

    /**
     * @param isLoad 是否需要显示加载中dialog
     */
    public DefaultObserver(Context context, boolean isLoad) {
        this.context = context;
        mIsLoad = isLoad;

        // The dialog exists only when isLoad is true, which is why every later dialog call is
        // guarded by mIsLoad.
        if (isLoad) {
            dialog = new ZLoadingDialog(context);
            dialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
                    .setLoadingColor(Color.parseColor("#59B4FF"))
                    .setDurationTime(0.5)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setDialogBackgroundColor(Color.parseColor("#00FFFFFF"));
        }
    }

    @Override
    public void onComplete() {
        if (mIsLoad) {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (mIsLoad) {
            dialog.dismiss();
        }
        ExceptionReason reason;
        Logger.d(e.getMessage() + e.toString());
        // Order matters: an HttpException is classed as BAD_NETWORK before any connection checks
        // run.
        if (e instanceof HttpException) {
            reason = ExceptionReason.BAD_NETWORK;
            onException(reason);
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            reason = ExceptionReason.CONNECT_ERROR;
            onException(reason);
        } else if (e instanceof InterruptedIOException) {
            reason = ExceptionReason.CONNECT_TIMEOUT;
            onException(reason);
        } else if (!(e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException)) {
            // parse errors are not reported through onException
            reason = ExceptionReason.UNKNOWN_ERROR;
            onException(reason);
        }
        // Runs for every error, including the parse errors that skip onException, so subclasses
        // always get onFinish(false).
        onFinish(false);
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (mIsLoad) {
            dialog.show();
        }
    }

    @Override
    public void onNext(T result) {
        boolean isOk;
        if (mIsLoad) {
            dialog.dismiss();
        }
        // The cast needs T to be ResultInfo or a subclass of it; any other item type throws
        // ClassCastException here.
        ResultInfo info = (ResultInfo) result;
        if (info.getCode() == 0) {
            isOk = true;
            onSuccess(result);
        } else {
            isOk = false;
            onFail(info.getMsg());
        }
        onFinish(isOk);
    }

    public abstract void onSuccess(T result);

    /**
     * onException and onFail are empty by default, so subclasses override only the callbacks they
     * need.
     */
    public void onException(ExceptionReason reason) {
    }


    public void onFail(String msg) {
    }

    public abstract void onFinish(boolean isOk);

    public enum ExceptionReason {
        PARSE_ERROR,
        BAD_NETWORK,
        CONNECT_ERROR,
        CONNECT_TIMEOUT,
        TOKEN_EXPIRE,
        UNKNOWN_ERROR,
    }
}
