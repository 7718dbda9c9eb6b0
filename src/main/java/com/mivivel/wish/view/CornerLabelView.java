/*
 * Draws a filled triangle over the view's top-right half, bounded by the top edge, the right edge
 * and the diagonal, and writes a short label across it rotated 45 degrees. The paints are set up
 * once at construction, and onDraw rebuilds the path from the current size on every draw.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 右上角的三角角标，斜写“预告”。
 */
public class CornerLabelView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String text = "预告";

    public CornerLabelView(Context context) {
        super(context);
        init();
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        fillPaint.setColor(Color.parseColor("#FF7A2E"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 12 scaled pixels, so the label follows the user's font-size setting as well
        // as the screen density.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.save();
        // The canvas rotates about the same point the text is drawn at, so the label stays centred
        // there. On a 40x40 view that point is (24, 16), which lies inside the triangle. save and
        // restore keep the rotation from leaking into later drawing.
        canvas.rotate(45, w * 0.6f, h * 0.4f);
        canvas.drawText(text, w * 0.6f, h * 0.4f, textPaint);
        canvas.restore();
    }
}
