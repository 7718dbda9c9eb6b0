// Stand-in for the size helper (obfuscated name cn.linghu.a.a) of the excel panel library: a(Context)
// gives the height of the screen in px, the distance the app's menu slides. Written from the app's calls.
package cn.linghu.a;

import android.content.Context;

public class a {

    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
