package com.mivivel.wish.net.builder;

import com.mivivel.wish.net.request.PostFormRequest;
import com.mivivel.wish.net.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a POST whose params are sent as an url-encoded form.
 */
public class PostFormBuilder extends HttpRequestBuilder<PostFormBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        return new PostFormRequest(url, tag, headers, params, id).build();
    }

    @Override
    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
