// Stand-in for the left list adapter (obfuscated name a.d) of the baiiu filter menu
// (com.baiiu.filter): the text list adapter used for the first level of a two-level list. Written
// from the app's calls.
package com.baiiu.filter.a;

import android.content.Context;

import java.util.List;

public abstract class d<T> extends c<T> {

    public d(List<T> list, Context context) {
        super(list, context);
    }
}
