package com.mivivel.wish.net;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.HttpUrl;

/**
 * Picasso's image downloads under the wish.server setting (see ServerInterceptor): while it is
 * set, an http(s) image is fetched from that server, path kept; unset, nothing changes.
 */
public class ServerImageDownloader extends UrlConnectionDownloader {

    public ServerImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection openConnection(Uri path) throws IOException {
        HttpUrl url = HttpUrl.parse(path.toString());
        return super.openConnection(url == null ? path : Uri.parse(ServerInterceptor.pointed(url).toString()));
    }
}
