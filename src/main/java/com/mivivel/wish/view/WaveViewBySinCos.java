/*
 * Draws one sine wave and fills the area on one side of it, moving the phase on each draw so
 * repeated draws shift the wave. onSizeChanged sets the frequency so one period spans the view
 * width; onDraw picks the foreground or background routine by drawMode, and each picks the top or
 * bottom variant by waveDirection.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class WaveViewBySinCos extends View {
    // 波幅
    private int amplitude;
    // 竖直方向偏移量
    private int verticalOffset;
    // 角速度
    private double angularFrequency;
    // 相位角
    private double phaseOffset;
    private float phase;
    // 波移动速度
    private float speed;
    // 画笔
    private Paint wavePaint;
    // Path
    private Path wavePath;

    /**
     * drawMode and waveDirection start at 0, matching BACKGROUND and UP; a value other than these
     * constants draws nothing.
     */
    private static final int BACKGROUND = 0x00;
    private static final int FOREGROUND = 0x01;
    private int drawMode;

    private static final int UP = 0x00;
    private static final int DOWN = 0x01;
    private int waveDirection;

    public WaveViewBySinCos(Context context) {
        super(context);
        wavePaint = new Paint();
        wavePath = new Path();
    }

    // 画前景
    private void drawForegroundWave(Canvas canvas) {
        switch (waveDirection) {
            case DOWN:
                drawWaveFromTop(canvas);
                break;
            case UP:
                drawWaveFromBottom(canvas);
                break;
        }
    }




    // 画背景
    private void drawBackgroundWave(Canvas canvas) {
        switch (waveDirection) {
            case DOWN:
                drawWaveFromTop(canvas);
                break;
            case UP:
                drawWaveFromBottom(canvas);
                break;
        }

    }

    // 从下往上的波
    private void drawWaveFromBottom(Canvas canvas) {
        // Each call moves phase by speed/100, so speed 5 shifts the wave 0.05 rad per call; y is
        // measured up from the bottom edge and the shape closes over the top, filling above the
        // curve.
        phase -= speed / 100f;
        wavePath.reset();
        wavePath.moveTo(0, getHeight());
        for (float x = 0; x <= getWidth(); x += 20) {
            float y = (float) (amplitude * Math.sin(angularFrequency * x + phase + Math.PI * phaseOffset) + verticalOffset);
            wavePath.lineTo(x, getHeight() - y);
        }
        wavePath.lineTo(getWidth(), 0);
        wavePath.lineTo(0, 0);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }

    // 从上往下的波
    private void drawWaveFromTop(Canvas canvas) {
        // Same sampling every 20 px, but y is measured down from the top and the shape closes
        // along the bottom, filling below the curve.
        phase -= speed / 100f;
        wavePath.reset();
        wavePath.moveTo(0, 0);
        for (float x = 0; x <= getWidth(); x += 20) {
            float y = (float) (amplitude * Math.sin(angularFrequency * x + phase + Math.PI * phaseOffset) + verticalOffset);
            wavePath.lineTo(x, y);
        }
        wavePath.lineTo(getWidth(), getHeight());
        wavePath.lineTo(0, getHeight());
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (drawMode) {
            case FOREGROUND:
                drawForegroundWave(canvas);
                break;
            case BACKGROUND:
                drawBackgroundWave(canvas);
                break;

        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // At width 400 px, x = 100 gives an angle of π/2, so with phase and phaseOffset at 0 the
        // wave peaks a quarter of the way across; phaseOffset is in units of π.
        angularFrequency = 2.0f * Math.PI / (double) getWidth(); // 2pi弧度一个周期
    }
}
