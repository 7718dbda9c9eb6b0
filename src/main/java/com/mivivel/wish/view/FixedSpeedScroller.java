/*
 * Scroller that ignores any duration passed in and uses its own instead: 500 ms unless
 * setScrollDuration changes it. Both startScroll overloads route to the base five-argument call
 * with that stored value.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller：替换 ViewPager 的 mScroller 后，翻页动画都按 setScrollDuration 的时长进行。
 */
public class FixedSpeedScroller extends Scroller {
    private int duration = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is dropped here. A pager asking for 200 ms still scrolls
        // for the stored duration.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
