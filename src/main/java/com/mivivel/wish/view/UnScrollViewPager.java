/*
 * Passes touches to ViewPager only while scrollEnabled is true; otherwise both handlers return
 * false, so the pager neither intercepts nor consumes touches and swipes cannot change the page.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不可滑动的viewpager
 */
public class UnScrollViewPager extends ViewPager {
    private boolean scrollEnabled;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled ? super.onTouchEvent(event) : false;
    }

    protected UnScrollViewPager() {
        super(null);
    }

    public UnScrollViewPager(Context context) {
        super(context);
    }

    public UnScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
