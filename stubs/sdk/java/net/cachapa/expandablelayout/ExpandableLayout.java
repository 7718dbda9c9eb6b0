// Stand-in for ExpandableLayout (net.cachapa.expandablelayout): a layout that opens to its content's
// height and closes to nothing, animated, telling a listener each step. Written from the app's calls;
// obfuscated names kept.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public interface OnExpansionUpdateListener {
        /** fraction: 0 closed to 1 open; state: 0 closed, 1 closing, 2 opening, 3 open. */
        void onExpansionUpdate(float fraction, int state);
    }

    private static final int COLLAPSED = 0;
    private static final int COLLAPSING = 1;
    private static final int EXPANDING = 2;
    private static final int EXPANDED = 3;

    private float fraction = 0f;
    private Interpolator interpolator;
    private OnExpansionUpdateListener listener;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only FrameLayout, so the layout always starts closed and opens only
     * vertically; the library reads its own XML attributes for starting open, duration and
     * orientation.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    /** Opens, animated. */
    public void b() {
        animateTo(1f);
    }

    /** Closes, animated. */
    public void c() {
        animateTo(0f);
    }

    /** Sets it open or closed at once. */
    public void b(boolean expanded) {
        if (animator != null) {
            animator.cancel();
        }
        setFraction(expanded ? 1f : 0f, expanded ? EXPANDED : COLLAPSED);
    }

    private void animateTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        if (fraction == target) {
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(300);
        if (interpolator != null) {
            // With no interpolator set, ValueAnimator's default curve is used, whereas the
            // library's ExpandableLayout defaults to a fast-out-slow-in interpolator.
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                boolean done = animation.getAnimatedFraction() >= 1f;
                int state = target > 0 ? (done ? EXPANDED : EXPANDING) : (done ? COLLAPSED : COLLAPSING);
                setFraction(done ? target : value, state);
            }
        });
        animator.start();
    }

    private void setFraction(float fraction, int state) {
        this.fraction = fraction;
        setVisibility(fraction == 0f ? GONE : VISIBLE);
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(fraction, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * Math.max(0f, fraction)));
    }
}
