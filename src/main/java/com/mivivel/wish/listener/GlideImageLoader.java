/*
 * Banner image loader that hands each path to Picasso, which fetches the image and places it into
 * the given view.
 */
package com.mivivel.wish.listener;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner图片加载的工具类
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The path is cast to String, so passing any other object type throws ClassCastException
        // here.
        Picasso.with(context).load((String) path).into(imageView);
    }
}
