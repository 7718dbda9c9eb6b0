package com.mivivel.wish.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Sends a request to another server when the system property "wish.server" is set (for example
 * "http://127.0.0.1:12345"): scheme, host and port are taken from it, path and query are kept
 * (a run of slashes in the path, as in "https://host//api/...", is read as one, as web servers do).
 * Unset, the request goes out unchanged. Shared by HttpUtils and ApiManager.
 */
public class ServerInterceptor implements Interceptor {

    public static final String SERVER_PROPERTY = "wish.server";

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = pointed(request.url());
        if (url != request.url()) {
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }

    /** The url as the setting points it, or the same url while the setting is unset. */
    static HttpUrl pointed(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        if (target == null) {
            return url;
        }
        return url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .encodedPath(url.encodedPath().replaceAll("/{2,}", "/"))
                .build();
    }
}
