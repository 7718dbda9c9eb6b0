/*
 * RecyclerView that, on each touch-down, asks its parent not to intercept the gesture and then
 * dispatches the event as usual.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在其它滚动容器里的列表：按下时请求父容器不要拦截触摸，手势交给列表自己处理。
 */
public class DisPatchRecyclerView extends RecyclerView {

    public DisPatchRecyclerView(Context context) {
        super(context);
    }

    public DisPatchRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The request is made only on down, because the flag holds until the gesture ends. The
        // null check covers a list that has no parent yet.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
