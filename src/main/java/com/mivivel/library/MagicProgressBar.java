/*
 * Draws a horizontal progress bar, a rounded track with a fill proportional to percent, followed
 * by the percentage as text in a fixed-width column to its right. Sizes, colours and the initial
 * percent come from XML attributes in readAttributes; the colour, flat and percent setters redraw
 * only when a value changes. setPercent applies a value directly, while setSmoothPercent hands it
 * to a lazily created helper that holds this view through a WeakReference. onDraw picks the fill
 * shape from flat and from how far the fill reaches into the rounded ends.
 */
package com.mivivel.library;

import android.annotation.TargetApi;
import android.content.Context;

import com.mivivel.wish.R;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import cn.dreamtobe.percentsmoothhandler.a;
import cn.dreamtobe.percentsmoothhandler.b;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class MagicProgressBar extends View implements a {

    /**
     * The percent pattern multiplies by 100 and shows no decimals: 0.456 becomes "46%", 1.0
     * becomes "100%".
     */
    private static DecimalFormat percentFormat = new DecimalFormat("###%");
    private final RectF rect = new RectF();
    private int backgroundColor;
    private Paint backgroundPaint;
    private int fillColor;
    private Paint fillPaint;
    private boolean flat;
    private Paint textPaint;
    private b smoothHandler;
    /**
     * Bar thickness in pixels; onDraw shadows it with a local content height.
     */
    private int height;
    private float percent;
    private String percentText;
    private int numWidth;
    private int spacePadding;
    private int textColor;
    private int textSize;

    public MagicProgressBar(Context context) {
        super(context);
        this.readAttributes(context, null);
    }

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    public MagicProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs);
    }

    @TargetApi(21)
    public MagicProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes, nothing is read: sizes and colours stay 0 and only plain paints are created.
        if (context == null || attrs == null) {
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            //noinspection UnnecessaryReturnStatement
            return;
        } else {
            TypedArray typedArray = null;
            try {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Defaults before the attributes are read: a 60dp text column, a 10dp bar, 3dp
                // between bar and text, and 18sp text. A colour left at 0 means that part is not
                // drawn.
                numWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
                height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
                spacePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
                textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, dm);

                typedArray = context.obtainStyledAttributes(attrs, R.styleable.MagicProgressBar);
                percent = typedArray.getFloat(R.styleable.MagicProgressBar_mpb_percent, 0.0F);
                fillColor = typedArray.getColor(R.styleable.MagicProgressBar_mpb_fill_color, 0);
                backgroundColor = typedArray.getColor(R.styleable.MagicProgressBar_mpb_background_color, 0);
                textColor = typedArray.getColor(R.styleable.MagicProgressBar_mpb_textColor, 0);
                textSize = typedArray.getDimensionPixelSize(R.styleable.MagicProgressBar_mpb_textSize, textSize);
                flat = typedArray.getBoolean(R.styleable.MagicProgressBar_mpb_flat, false);
                height = typedArray.getDimensionPixelSize(R.styleable.MagicProgressBar_mpb_height, height);
                numWidth = typedArray.getDimensionPixelSize(R.styleable.MagicProgressBar_mpb_numWidth, numWidth);
                spacePadding = typedArray.getDimensionPixelSize(R.styleable.MagicProgressBar_mpb_spacePadding, spacePadding);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }

            }

            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backgroundPaint.setColor(backgroundColor);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(fillColor);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);

            percentText = percentFormat.format(percent);
        }
    }

    private b getSmoothHandler() {
        if (smoothHandler == null) {
            smoothHandler = new b(new WeakReference<a>(this));
        }

        return smoothHandler;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode()) {
            float percent = this.percent;
            // Content height, and the bar width after reserving numWidth and spacePadding for the
            // text. Example: 300 px content, a 120 px text column and a 6 px gap leave a 174 px
            // bar, so percent 0.5 fills 87 px.
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - numWidth - spacePadding;
            float fillwidth = width * percent;
            float radius = this.height / 2f;
            canvas.translate(getPaddingLeft(), getPaddingTop());
            rect.left = 0;
            // Centres the bar vertically: with 40 px content height and a 10 px bar, rect spans 15
            // to 25.
            rect.top = (height - this.height) / 2f;
            rect.right = width;
            rect.bottom = (height + this.height) / 2f;

            if (!TextUtils.isEmpty(percentText)) {
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
                // Puts the middle of the font's top-to-bottom box on the bar centre: rect 15 to 25
                // with metrics top -19 and bottom 5 gives (25 + 15 - 5 + 19) / 2 = 27, a box from
                // 8 to 32 around 20.
                int baseline = ((int) rect.bottom + (int) rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
                canvas.drawText(percentText, width + spacePadding, baseline, textPaint);
            }

            // Saved after the translate, so the finally block undoes the translate separately
            // after restoring the clips set below.
            canvas.save();

            if (backgroundColor != 0) {
                canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
            }

            try {
                // Returns inside the try still run the finally restore; a zero fill colour or an
                // empty fill leaves only the track.
                if (fillColor == 0 || !(fillwidth > 0)) {
                    return;
                }

                if (fillwidth == width) {
                    rect.right = fillwidth;
                    canvas.drawRoundRect(rect, radius, radius, fillPaint);
                    return;
                }

                if (!flat) {
                    // A fill no wider than one bar height is drawn as a full-diameter rounded
                    // rectangle clipped to the fill width, so only part of the left cap shows
                    // instead of a squashed shape.
                    if (fillwidth <= radius * 2) {
                        rect.right = fillwidth;
                        canvas.clipRect(rect);
                        rect.right = radius * 2;
                        canvas.drawRoundRect(rect, radius, radius, fillPaint);
                    } else {
                        rect.right = fillwidth;
                        canvas.drawRoundRect(rect, radius, radius, fillPaint);
                    }
                } else {
                    // Flat style: a left half-circle, a straight middle, and a right half-circle
                    // clipped to the fill, so the leading edge stays square until it reaches the
                    // rounded end. The left cap comes from a diameter-wide rounded rectangle
                    // clipped to at most the radius.
                    canvas.save();
                    float r = radius > fillwidth ? fillwidth : radius;
                    rect.right = r;
                    canvas.clipRect(rect);
                    rect.right = 2 * radius;
                    canvas.drawRoundRect(rect, radius, radius, fillPaint);
                    canvas.restore();

                    if (fillwidth <= radius) {
                        return;
                    }

                    // The middle stops one radius before the end. Example: width 200, radius 5 and
                    // fill 198 give a middle from 5 to 195, and the code below adds a cap clipped
                    // at 198.
                    float rb = width - radius;
                    float right = fillwidth > rb ? rb : fillwidth;
                    rect.left = radius;
                    rect.right = right;
                    canvas.drawRect(rect, fillPaint);

                    if (fillwidth <= rb) {
                        return;
                    }

                    // The oval spans the last diameter, width minus 2r to width; the -90 to +90
                    // sweep is its right half, clipped to the fill width. This clip is undone by
                    // the finally restore.
                    rect.left = rb - radius;
                    rect.right = fillwidth;
                    canvas.clipRect(rect);
                    rect.right = width;
                    canvas.drawArc(rect, -90, 180, true, fillPaint);
                }
            } finally {
                canvas.restore();
                canvas.translate(-getPaddingLeft(), -getPaddingTop());
            }

        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (backgroundColor != color) {
            backgroundColor = color;
            backgroundPaint.setColor(color);
            invalidate();
        }
    }

    public void setFillColor(int color) {
        if (fillColor != color) {
            fillColor = color;
            fillPaint.setColor(color);
            invalidate();
        }
    }

    public void setFlat(boolean flat) {
        if (this.flat != flat) {
            this.flat = flat;
            invalidate();
        }
    }

    @Override
    public void setPercent(float percent) {
        // Clamped to 0..1 first: 1.3 becomes 1.0 and shows "100%". An existing helper receives the
        // clamped value even when it equals the current one.
        percent = Math.max(0.0F, Math.min(1.0F, percent));
        if (smoothHandler != null) {
            smoothHandler.a(percent);
        }

        if (this.percent != percent) {
            this.percent = percent;
            percentText = percentFormat.format(this.percent);
            invalidate();
        }
    }

    public void setSmoothPercent(float percent) {
        // Creates the helper on first use; the value is passed on without clamping.
        getSmoothHandler().b(percent);
    }
}
