package com.mivivel.wish.net.request;

import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.Callback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A built request ready to run. The timeouts, in milliseconds, apply to this call only.
 */
public class RequestCall {
    private final HttpRequest httpRequest;
    private Request request;
    private Call call;

    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;

    public RequestCall(HttpRequest request) {
        this.httpRequest = request;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    private Call buildCall() {
        request = httpRequest.generateRequest();
        OkHttpClient client = HttpUtils.getInstance().getOkHttpClient();
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            if (connTimeOut > 0) {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        call = client.newCall(request);
        return call;
    }

    /**
     * onBefore runs here, on the calling thread, before the request is sent.
     */
    public void execute(Callback callback) {
        buildCall();
        callback.onBefore(request, httpRequest.getId());
        HttpUtils.getInstance().execute(this, callback);
    }

    public Call getCall() {
        return call;
    }

    public HttpRequest getHttpRequest() {
        return httpRequest;
    }
}
