package com.mivivel.wish.net.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request with any method (HEAD, PUT, DELETE...) and the body it is given, or none.
 */
public class OtherRequest extends HttpRequest {

    private RequestBody requestBody;
    private String method;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, headers, params, id);
        this.requestBody = requestBody;
        this.method = method;
    }

    @Override
    protected RequestBody buildRequestBody() {
        return requestBody;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.method(method, requestBody).build();
    }
}
