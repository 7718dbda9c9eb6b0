/*
 * Two ways to give a builder request parameters: a whole map, or one key-value pair.
 */
package com.mivivel.wish.net.builder;

import java.util.Map;

public interface HasParamsable
{
    public HttpRequestBuilder params(Map<String, String> params);

    public HttpRequestBuilder addParams(String key, String val);
}
