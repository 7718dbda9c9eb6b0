/*
 * Passes each request down the OkHttp chain and returns the response unchanged. peekBody copies up
 * to 1 MiB (1024 × 1024 bytes), so the caller can still read the original body.
 */
package com.mivivel.http;

import android.annotation.SuppressLint;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    @Override
    @SuppressLint("DefaultLocale")
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        long t1 = System.nanoTime();
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();

        response.peekBody(1024 * 1024);
        return response;
    }

}
