/*
 * Builds reusable stream transformers. Each one runs upstream work on the io scheduler and
 * delivers results on the Android main thread. The Observable variants can also bind to an
 * activity or fragment lifecycle, so the stream stops when that screen goes away.
 */
package com.mivivel.http;

import android.content.Context;

import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.RxActivity;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 异步线程转换帮助类
 */
public class RxHelper {
    /**
     * Only the three RxLifecycle activity types get bound to DESTROY; any other context, such as
     * an application context, gets the observable back unbound, so it keeps emitting after the
     * screen is gone.
     */
    private static <T> ObservableSource<T> composeContext(Context context, Observable<T> observable) {
        ObservableSource<T> tp;
        if (context instanceof RxActivity) {
            tp = observable.compose(((RxActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
        } else if (context instanceof RxFragmentActivity) {
            tp = observable.compose((((RxFragmentActivity) context).bindUntilEvent(ActivityEvent.DESTROY)));
        } else if (context instanceof RxAppCompatActivity) {
            tp = observable.compose(((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
        } else {
            return observable;
        }
        return tp;
    }

    /**
     * 异步线程转换  main thread
     */
    public static <T> ObservableTransformer<T, T> observableIO2Main(final Context context) {
        // Scheduling is applied first and the lifecycle binding wraps the already-scheduled
        // stream.
        return upstream -> composeContext(context, upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()));
    }

    public static <T> ObservableTransformer<T, T> observableIO2Main(final RxFragment fragment) {
        // bindToLifecycle ends the stream at the fragment event that matches the one it subscribed
        // in, rather than at a fixed DESTROY.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindToLifecycle());
    }

    /**
     * Gives Flowables thread switching only, with no lifecycle binding.
     */
    public static <T> FlowableTransformer<T, T> flowableIO2Main() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
