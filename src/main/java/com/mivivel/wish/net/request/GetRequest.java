/*
 * Specialises HttpRequest into an HTTP GET: buildRequestBody supplies null, and buildRequest
 * ignores that argument and finishes the inherited builder with get().
 */
package com.mivivel.wish.net.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends HttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> headers, Map<String, String> params, int timestamp) {
        super(url, tag, headers, params, timestamp);
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.get().build();
    }
}
