// Stand-in for ImageLoader of the youth Banner widget (com.youth.banner): the app's way to put a
// banner image into its ImageView. Written from the app's calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
