/*
 * Decodes bitmaps either from a Base64 string or from a resource at its stored pixel size.
 */
package com.mivivel.wish.utils.verify.child;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.LruCache;
import android.util.TypedValue;

public class ImageUtil {

    private LruCache<String, Bitmap> mMemoryCache;
    //定义一个存放缓存图片的缓存空间
    private int cacheSize;


    /**
     * Base64字符串转图片
     */
    public static Bitmap base64ToBitmap(String base64) {
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        // Base64.decode throws on malformed input, and decodeByteArray returns null when the bytes
        // are not a decodable image.
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }

    /**
     * @param id      图片id
     */
    public static Bitmap getBitmap(Context context, int id) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        TypedValue value = new TypedValue();
        context.getResources().getValue(id, value, true);
        opts.inTargetDensity = value.density;
        // With scaling off, the bitmap keeps the pixel size stored in the resource instead of
        // being scaled to the screen density.
        opts.inScaled = false; // 禁止缩放
        return BitmapFactory.decodeResource(context.getResources(), id, opts);
    }

}
