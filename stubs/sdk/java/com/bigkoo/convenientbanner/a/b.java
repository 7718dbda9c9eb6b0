// Stand-in for the page holder (obfuscated name a.b) of ConvenientBanner (com.bigkoo.convenientbanner):
// makes a page's view and fills it with its data. Written from the app's calls.
package com.bigkoo.convenientbanner.a;

import android.content.Context;
import android.view.View;

public interface b<T> {

    View a(Context context);

    void a(Context context, int position, T data);
}
