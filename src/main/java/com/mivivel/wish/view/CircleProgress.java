package com.mivivel.wish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 分数仪表：270度的底弧上按 value/maxValue 画进度，中间写分数，下面一行写提示文字。
 */
public class CircleProgress extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxValue = 100;
    private float value;
    private String hint;

    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        float sp = getResources().getDisplayMetrics().scaledDensity;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(8 * density);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(32 * sp);
        valuePaint.setColor(Color.parseColor("#333333"));
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(12 * sp);
        hintPaint.setColor(Color.parseColor("#999999"));
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setHint(String hint) {
        this.hint = hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        arcPaint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(oval, 135, 270, false, arcPaint);
        float ratio = maxValue > 0 ? Math.max(0f, Math.min(1f, value / maxValue)) : 0f;
        arcPaint.setColor(Color.parseColor("#2E9BF0"));
        canvas.drawArc(oval, 135, 270 * ratio, false, arcPaint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawText(String.valueOf((int) value), cx, cy + valuePaint.getTextSize() / 3, valuePaint);
        if (!TextUtils.isEmpty(hint)) {
            canvas.drawText(hint, cx, cy + valuePaint.getTextSize() / 3 + hintPaint.getTextSize() * 1.5f, hintPaint);
        }
    }
}
