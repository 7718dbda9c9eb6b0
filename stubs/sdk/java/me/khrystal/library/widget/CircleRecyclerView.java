// Stand-in for CircleRecyclerView (me.khrystal.library.widget): a RecyclerView whose rows are drawn
// by a view mode; a tapped row is scrolled to the centre and handed to the listener. Written from the
// app's calls; obfuscated names kept.
package me.khrystal.library.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class CircleRecyclerView extends RecyclerView {

    /** Told the row tapped. */
    public interface b {
        void onCenterItemClick(View view);
    }

    private a viewMode;
    private boolean needCenterForce = false;
    private b listener;

    public CircleRecyclerView(Context context) {
        this(context, null);
    }

    public CircleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (needCenterForce) {
                            smoothScrollBy(v.getLeft() + v.getWidth() / 2 - getWidth() / 2,
                                    v.getTop() + v.getHeight() / 2 - getHeight() / 2);
                        }
                        if (listener != null) {
                            listener.onCenterItemClick(v);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setViewMode(a viewMode) {
        this.viewMode = viewMode;
        requestLayout();
    }

    /** Whether a tapped row is scrolled to the centre. */
    public void setNeedCenterForce(boolean needCenterForce) {
        this.needCenterForce = needCenterForce;
    }

    /** Whether the rows repeat without end; the app turns it off, and they do not repeat here. */
    public void setNeedLoop(boolean needLoop) {
    }

    public void setOnCenterItemClickListener(b listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyViewMode();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyViewMode();
    }

    private void applyViewMode() {
        if (viewMode == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            viewMode.a(getChildAt(i), this);
        }
    }
}
