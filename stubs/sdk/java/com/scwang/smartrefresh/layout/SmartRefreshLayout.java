// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): wraps a scrolling content view and calls
// its load-more listener when the user scrolls or pulls past the end. Written from the app's calls;
// obfuscated names kept.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.a_2;

public class SmartRefreshLayout extends FrameLayout implements j {

    private boolean enableLoadMore = true;
    private boolean loading = false;
    private a_2 loadMoreListener;
    private float downY;
    private final int touchSlop;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    View content = getContent();
                    // Only content longer than this layout can be scrolled to its end.
                    if (content != null && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether pulling down refreshes: the app turns it off, and no refresh is offered here. */
    public void I(boolean enable) {
    }

    /** Whether scrolling past the end loads more. */
    public void H(boolean enable) {
        this.enableLoadMore = enable;
    }

    public void K(a_2 listener) {
        this.loadMoreListener = listener;
    }

    /** Whether a load started here has not finished yet. */
    public boolean A() {
        return loading;
    }

    /** Ends the load; the next scroll past the end loads again. */
    public void q(boolean success) {
        loading = false;
    }

    @Override
    public void b() {
        loading = false;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void loadMore() {
        if (!enableLoadMore || loading || loadMoreListener == null) {
            return;
        }
        loading = true;
        loadMoreListener.i(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    /** A pull up on content already at its end also loads more. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getContent();
                if (downY - ev.getY() > touchSlop && content != null && !content.canScrollVertically(1)) {
                    loadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
