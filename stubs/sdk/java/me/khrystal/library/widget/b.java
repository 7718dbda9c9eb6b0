// Stand-in for the circle view mode (obfuscated name b) of CircleRecyclerView
// (me.khrystal.library.widget): rows further from the centre are drawn lower and smaller, as on a
// wheel. Written from the app's calls.
package me.khrystal.library.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class b implements a {

    @Override
    public void a(View child, RecyclerView parent) {
        float half = parent.getWidth() / 2f;
        if (half <= 0) {
            return;
        }
        float offset = Math.min(1f, Math.abs(child.getLeft() + child.getWidth() / 2f - half) / half);
        float scale = 1f - 0.3f * offset;
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setTranslationY(offset * offset * child.getHeight() / 2f);
    }
}
