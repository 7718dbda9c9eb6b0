// Stand-in for ArcLayout (com.ogaclejapan.arclayout): lays its children out evenly along a half
// circle over the bottom edge. Written from the app's calls.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {

    public ArcLayout(Context context) {
        this(context, null);
    }

    /**
     * The attribute set only reaches ViewGroup here, and this stub reads no arc settings from it.
     * The library's ArcLayout takes its arc's origin and radii from XML attributes, while this
     * stub always uses a bottom half circle whose radius comes from its own size and its largest
     * child.
     */
    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** Child i of n sits at angle 180 * (i + 1) / (n + 1) degrees on the arc, counted from the left. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l;
        int height = b - t;
        int centerX = width / 2;
        int maxChild = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        int radius = Math.max(0, Math.min(width / 2, height) - maxChild / 2);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double angle = Math.PI * (i + 1) / (count + 1);
            int x = centerX - (int) Math.round(radius * Math.cos(angle));
            int y = height - (int) Math.round(radius * Math.sin(angle));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = Math.max(0, Math.min(width - w, x - w / 2));
            int top = Math.max(0, Math.min(height - h, y - h / 2));
            child.layout(left, top, left + w, top + h);
        }
    }
}
