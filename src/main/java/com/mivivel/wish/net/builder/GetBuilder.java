/*
 * Turns a GET builder's url and params into a RequestCall, adding every param to the url's query
 * string before a GetRequest is built.
 */
package com.mivivel.wish.net.builder;

import com.mivivel.wish.net.request.GetRequest;
import com.mivivel.wish.net.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Builds a GET; params go into the query string.
 */
public class GetBuilder extends HttpRequestBuilder<GetBuilder> implements HasParamsable {

    @Override
    public RequestCall build() {
        if (params != null) {
            // HttpUrl.get throws IllegalArgumentException for a url that is not http or https.
            // Example: a url ending in /list with p=0 becomes /list?p=0.
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        return new GetRequest(url, tag, headers, params, id).build();
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        // Replaces any params added earlier instead of merging with them.
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (this.params == null) {
            // A LinkedHashMap keeps insertion order, which is the order in which the params enter
            // the query.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
