/*
 * Frame container that measures its child without size limits and pans it with single-finger
 * drags. onInterceptTouchEvent takes over a gesture once movement passes the touch slop.
 * onTouchEvent then scrolls by each move's delta. Both methods share lastX and lastY. scrollTo
 * clamps every scroll, including those made through scrollBy, to the part of the first child that
 * extends past the container.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可横向、纵向同时滚动的容器（只放一个子视图），用于较宽的表格。
 */
public class HVScrollView extends FrameLayout {
    /**
     * Last touch position in view coordinates, updated on down and after each scroll step.
     */
    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * Minimum movement before a drag is recognised, taken from ViewConfiguration for this context.
     */
    private int touchSlop;

    public HVScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // 子视图两个方向都按内容测量，不受容器大小限制
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the child report its full content size, which scrollTo then uses as the
        // scroll range.
        child.measure(unspecified, unspecified);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // FrameLayout measures through this overload as well, so margins and the space already
        // used are ignored here too.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unspecified, unspecified);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // Down never intercepts, so taps still reach the child.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement past the slop on either axis starts a drag, for example a 20px sideways
                // move against a slop of 16. Once set, dragging stays true until an action other
                // than down or move arrives.
                if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // Returning true on down keeps the rest of the gesture coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The difference is old position minus new. Moving the finger 30px left gives dx =
                // 30, which scrolls the content left. The int cast drops sub-pixel parts on each
                // event.
                int dx = (int) (lastX - ev.getX());
                int dy = (int) (lastY - ev.getY());
                lastX = ev.getX();
                lastY = ev.getY();
                scrollBy(dx, dy);
                return true;
            default:
                dragging = false;
                return true;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // 滚动范围限制在子视图超出容器的部分
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // The range is child size minus container size, floored at zero. A 1200-wide child in
            // a 360-wide container allows x from 0 to 840.
            int maxX = Math.max(0, child.getWidth() - getWidth());
            int maxY = Math.max(0, child.getHeight() - getHeight());
            x = Math.max(0, Math.min(x, maxX));
            y = Math.max(0, Math.min(y, maxY));
        }
        super.scrollTo(x, y);
    }
}
