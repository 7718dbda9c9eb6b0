/*
 * Converts between dp and pixels using the screen density.
 */
package com.mivivel.wish.utils.verify.child;

import android.content.Context;

/**
 * 尺寸转换工具类
 */
public class DisplayUtil {

    /**
     * dp转px
     */
    public static int dip2px(Context context, Float dpVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 is 27.5, plus 0.5
        // gives 28 px.
        return (int) (dpVal * scale + 0.5);
    }

    public static int px2dip(Context context, Float pxvalue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxvalue/scale + 0.5);
    }

}
