// Stand-in for HighLight of NewbieGuide (com.app.hubert.guide.model): a view left bright on a guide
// page, its shape and padding. Written from the app's calls.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {

    public enum Shape {
        RECTANGLE
    }

    private final View view;
    private final int padding;

    HighLight(View view, int padding) {
        this.view = view;
        this.padding = padding;
    }

    /** Where the view is, padded, in the coordinates of the given view. */
    public RectF getRect(View target) {
        int[] viewAt = new int[2];
        int[] targetAt = new int[2];
        view.getLocationInWindow(viewAt);
        target.getLocationInWindow(targetAt);
        float left = viewAt[0] - targetAt[0] - padding;
        float top = viewAt[1] - targetAt[1] - padding;
        return new RectF(left, top, left + view.getWidth() + 2 * padding, top + view.getHeight() + 2 * padding);
    }
}
