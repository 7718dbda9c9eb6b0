/*
 * Radio button whose compound drawables, when set through setCompoundDrawablesWithIntrinsicBounds,
 * all get one square size read from the drawableSize attribute. The constructor collects the
 * custom drawable attributes, falls back to drawables already on the button, and passes all four
 * sides through that override, which assigns the square bounds.
 */
package com.mivivel.library;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mivivel.wish.R;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioButton;

@SuppressLint("AppCompatCustomView")
public class MyRadioButton extends RadioButton {

    private int mDrawableSize;

    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyRadioButton);
        int indexCount = ta.getIndexCount();
        // getDimensionPixelSize treats the default as pixels, so an absent drawableSize gives 50
        // px at any density; a set value such as 24dp becomes 48 px at density 2.
        mDrawableSize = ta.getDimensionPixelSize(R.styleable.MyRadioButton_drawableSize, 50);
        Drawable drawableLeft = null, drawableTop = null, drawableRight = null,
                drawableBottom = null;
        // Only attributes present in XML are visited, so absent drawables stay null. The size
        // defaults to 50 when drawableSize is absent.
        for (int i = 0; i < indexCount; i++) {
            int attr = ta.getIndex(i);
            // Logs each attribute index found; the branches below match it against the custom
            // styleable indexes.
            Log.i("MyRadioButton", "attr:" + attr);
            if (attr == R.styleable.MyRadioButton_drawableSize) {
                mDrawableSize = ta.getDimensionPixelSize(R.styleable.MyRadioButton_drawableSize,
                        50);
                Log.i("MyRadioButton", "mDrawableSize:" + mDrawableSize);
            } else if (attr == R.styleable.MyRadioButton_drawableTop) {
                drawableTop = ta.getDrawable(attr);
            } else if (attr == R.styleable.MyRadioButton_drawableBottom) {
                drawableBottom = ta.getDrawable(attr);
            } else if (attr == R.styleable.MyRadioButton_drawableRight) {
                drawableRight = ta.getDrawable(attr);
            } else if (attr == R.styleable.MyRadioButton_drawableLeft) {
                drawableLeft = ta.getDrawable(attr);
            }
        }
        ta.recycle();
        // The array order is left, top, right, bottom; sides the custom attributes leave empty
        // keep the drawables already on the button, and those are resized too.
        Drawable[] current = getCompoundDrawables();
        if (drawableLeft == null) drawableLeft = current[0];
        if (drawableTop == null) drawableTop = current[1];
        if (drawableRight == null) drawableRight = current[2];
        if (drawableBottom == null) drawableBottom = current[3];
        setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight,
                drawableBottom);
    }

    /**
     * Despite the name, every drawable gets square mDrawableSize bounds instead of its intrinsic
     * size. When drawableSize is absent, the size defaults to 50.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right,
                                                        Drawable bottom) {
        // A null side is skipped and passed on as null, which setCompoundDrawables treats as no
        // drawable on that side.
        if (left != null) {
            left.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (right != null) {
            right.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (top != null) {
            top.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        // setCompoundDrawables uses the bounds just set instead of measuring the drawables.
        setCompoundDrawables(left, top, right, bottom);
    }
}
