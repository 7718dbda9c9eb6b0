/*
 * Adapts Picasso to the UnicornImageLoader interface. Each load request is posted to the main
 * thread and built into a Picasso request. The result reaches the listener through a Target, which
 * is kept in a set until its bitmap arrives or the load fails.
 */
package com.mivivel.wish.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class PicassoImageLoader implements UnicornImageLoader {
    private Context context;
    private Handler handler;
    // Picasso keeps targets only weakly, so pending ones are held here until they complete.
    private final Set<Target> targets = new HashSet<Target>();

    public PicassoImageLoader(Context context){
        // The application context is kept so that the loader does not hold on to the Activity it
        // was created with.
        this.context = context.getApplicationContext();
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void loadImage(final String url, final int width, final int height, final ImageLoaderListener listener) {
        //注意控制回调在主线程
        handler.post(new Runnable() {
            @Override
            public void run() {
                // RGB_565 uses 2 bytes per pixel instead of 4, so a 100x100 image takes 20,000
                // bytes rather than 40,000, at the cost of any alpha channel.
                RequestCreator creator = Picasso.with(context).load(url).config(Bitmap.Config.RGB_565);
                // Resizing happens only when both sizes are positive; a zero or negative width or
                // height loads the image at its own size.
                if(width > 0 && height > 0){
                    creator = creator.resize(width, height);
                }
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        targets.remove(this);
                        if(listener != null){
                            listener.onLoadComplete(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        targets.remove(this);
                        if(listener != null){
                            // The failure reaches the listener with no exception attached.
                            listener.onLoadFailed(null);
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                    }
                };
                targets.add(target);
                creator.into(target);
            }
        });
    }

    /**
     * 不支持同步加载，始终返回 null
     */
    @Nullable
    @Override
    public Bitmap loadImageSync(String url, int width, int height) {
        return null;
    }
}
