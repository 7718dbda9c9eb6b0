package com.mivivel.wish.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class SchemeDispatcher {

    /**
     * Only the "mivivel" scheme is routed. Other or null schemes are ignored, and the router's
     * result is discarded.
     */
    public static final void dispatchUri(Context context, Uri uri, Bundle bundle) {
        String scheme = uri.getScheme();
        if (scheme != null && scheme.equals("mivivel")) {
            handleAppUri(context, uri, bundle);
        }
    }

    private static boolean handleAppUri(Context context, Uri uri, Bundle bundle) {
        return UriRouter.handleUri(context, uri, bundle);
    }

}
