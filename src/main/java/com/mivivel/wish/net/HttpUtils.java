/*
 * Wraps one lazily built OkHttpClient, with ServerInterceptor added, and runs prepared
 * RequestCalls on it. execute enqueues the call. On OkHttp's worker thread, the call is checked
 * for cancellation and HTTP status, and the callback parses the body. deliverResponse or
 * deliverError then posts onResponse or onError, followed by onAfter, to the main looper.
 * cancelTag walks the client's dispatcher and cancels calls by request tag.
 */
package com.mivivel.wish.net;

import android.os.Handler;
import android.os.Looper;

import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.Callback;
import com.mivivel.wish.net.request.RequestCall;
import com.mivivel.wish.net.utils.L;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Entry point of the network layer: one shared OkHttpClient, form posts built with post(), and
 * every callback result handed to the main thread.
 */
public class HttpUtils {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile HttpUtils mInstance;

    private final OkHttpClient mOkHttpClient;

    private HttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    public static HttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (HttpUtils.class) {
                // This second check inside the lock stops two first callers from each building a
                // client.
                if (mInstance == null) {
                    mInstance = new HttpUtils(new OkHttpClient.Builder()
                            .addInterceptor(new ServerInterceptor())
                            .build());
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * Runs the call in the background. parseNetworkResponse runs off the main thread; onResponse or
     * onError, then onAfter, run on the main thread. A reply other than 2xx is an error.
     */
    public void execute(final RequestCall requestCall, final Callback callback) {
        // Read once so the same id reaches every callback of this call.
        final int id = requestCall.getHttpRequest().getId();
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call canceled after its reply arrived still ends in onError, with an
                    // IOException whose message is "Canceled".
                    if (call.isCanceled()) {
                        deliverError(call, new IOException("Canceled"), callback, id);
                        return;
                    }
                    // Example: a 404 reply becomes an IOException with message "HTTP 404", and
                    // parseNetworkResponse is never run.
                    if (!response.isSuccessful()) {
                        deliverError(call, new IOException("HTTP " + response.code()), callback, id);
                        return;
                    }
                    // Parsing runs on the OkHttp thread; any exception it throws is sent to
                    // deliverError instead.
                    Object o = callback.parseNetworkResponse(response, id);
                    deliverResponse(o, callback, id);
                } catch (Exception e) {
                    deliverError(call, e, callback, id);
                } finally {
                    // The body is closed on every path, including after errors, so the connection
                    // is released.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    public void deliverError(final Call call, final Exception e, final Callback callback, final int id) {
        L.e("request failed: " + e);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // onError and onAfter run in the same main-thread task, one after the other.
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void deliverResponse(final Object object, final Callback callback, final int id) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, id);
                callback.onAfter(id);
            }
        });
    }

    public void runOnMainThread(Runnable runnable) {
        // Builds a Handler for the main looper on each call, so it can be called from any thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Cancels every queued or running call whose request carries this tag.
     */
    public void cancelTag(Object tag) {
        // Both queued and running calls are checked. tag must not be null, because equals is
        // called on it.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
