/*
 * Lets vertical drags page a ViewPager: touch coordinates are swapped and rescaled before
 * ViewPager sees them, and canTouchSlide set to false turns all touch handling off.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalViewPager extends ViewPager {

    /**
     * 是否可以滑动
     */
    private boolean canTouchSlide = true;

    public VerticalViewPager(Context context){
        this(context,null);
    }
    public VerticalViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        setPageTransformer(false,new DefaultTransformer());
    }

    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        MotionEvent event1 = event;
        // Changes the given event in place rather than copying it: in a 400×800 view a touch at
        // (100, 600) becomes (300, 200), so vertical travel reads as horizontal.
        event1.setLocation(event.getY()/height*width,event.getX()/width*height);
        return event1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        if (canTouchSlide){
            MotionEvent event1 = swapAxes(event);
            intercept = super.onInterceptTouchEvent(event1);
            // A second swap exactly restores the original coordinates, so the same event object
            // continues to children unchanged.
            swapAxes(event1);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canTouchSlide && super.onTouchEvent(swapAxes(event));
    }

    /**
     * 设置ViewPager页面是否可以滑动
     */

    public void setCanTouchSlide(boolean canTouchSlide) {
        this.canTouchSlide = canTouchSlide;
    }
}
