/*
 * Draws a ring centred in the view and sized to its shorter side. A light grey full circle goes
 * down first, then an arc in circleColor from twelve o'clock clockwise for the percent clamped to
 * 0–100, then the percent as centred text in the same colour. Both setters only store the value
 * and call invalidate, so every onDraw recomputes the geometry from the current width and height.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上按百分比画彩色弧，中间写百分数（如“65%”）。
 */
public class CircleProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int circleColor = Color.parseColor("#2E9BF0");
    private int percent;

    public CircleProgressView(Context context) {
        super(context);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 6dp converted to pixels, and the text is 16sp scaled by scaledDensity, so
        // the text follows the user's font-size setting while the ring does not.
        ringPaint.setStrokeWidth(6 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 百分比，超出 0-100 的按边界画
     */
    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        // The oval is inset by half the stroke so the stroke stays inside the square. For example,
        // a 200x100 view with a 12px stroke gives size 100 and an oval from (56,6) to (144,94).
        oval.set(left, top, left + size - stroke, top + size - stroke);
        ringPaint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(circleColor);
        // Only the arc is clamped. The text uses the raw value, so 150 fills the ring but reads
        // "150%".
        int p = Math.max(0, Math.min(100, percent));
        // An angle of -90 starts the arc at the top. For example, 65 gives a sweep of 234 degrees.
        canvas.drawArc(oval, -90, 360f * p / 100, false, ringPaint);
        textPaint.setColor(circleColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The baseline is shifted by half of ascent plus descent, which centres the glyphs
        // vertically on the view's middle.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
