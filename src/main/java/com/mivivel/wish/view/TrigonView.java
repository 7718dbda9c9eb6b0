/*
 * Draws a triangle chart: an equilateral outline with a dot at each corner, lines from each corner
 * to the centre, a filled inner triangle whose corners sit on those spokes at distances
 * fillOffset1 to fillOffset3, and a label near each corner. initPaints derives all sizes from
 * sideLength once, and onDraw rebuilds both paths from those fields on each call; no code in this
 * class changes the offsets or labels after initPaints.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mivivel.wish.R;
import com.mivivel.wish.utils.DensityUtils;

public class TrigonView extends View {
    private float sideLength;//三角形半边长
    private float triangleHeight;//顶点到中心的距离
    private float totalHeight;//三角形高度
    private Paint dotPaint;
    private Paint borderPaint;
    private Paint fillPaint;
    private float dotRadius;
    private float offsetX;
    private float offsetY;

    private float fillOffset1,fillOffset2,fillOffset3;
    public Path outerPath;
    public Path innerPath;
    private Paint textPaint;

    private String labelTop = "?型";
    private String labelLeft = "?型";
    private String labelRight = "?型";

    public TrigonView(Context context) {
        super(context);
        initPaints(context);
    }

    public TrigonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public TrigonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }
    public void initPaints(Context context){
        // With half-side s, the full side is 2s, the height √3·s ≈ 1.7321s, and the centre lies
        // two thirds of that below the apex, 2/√3·s ≈ 1.1547s; for s = 70 dp the triangle is about
        // 121 dp tall with the centre 81 dp down.
        sideLength = DensityUtils.dp2px(context,70);
        triangleHeight = 1.1547f*sideLength;
        totalHeight = 1.7321f*sideLength;
        dotRadius = DensityUtils.dp2px(context,4);
        offsetX = DensityUtils.dp2px(context,35);
        offsetY = DensityUtils.dp2px(context,20);

        int sp = DensityUtils.dp2px(context,14);

        // Each offset is a percentage of the centre-to-corner distance, triangleHeight*p/100; with
        // p = 0 all three are 0 and the fill collapses onto the centre, while p = 50 would put a
        // point about 40 dp out.
        fillOffset1 = triangleHeight*0/100;
        fillOffset2 = triangleHeight*0/100;
        fillOffset3 = triangleHeight*0/100;

        //画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(getResources().getColor(R.color.lightyellow));
        fillPaint.setStyle(Paint.Style.FILL);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(getResources().getColor(R.color.yellowcircle));
        dotPaint.setStyle(Paint.Style.FILL);

        //画text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(sp);
        textPaint.setColor(Color.GRAY);
        Rect rect = new Rect();
        textPaint.getTextBounds(labelTop,0,labelTop.length(),rect);

        //path
        outerPath = new Path();
        innerPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw the border
        outerPath.reset();
        innerPath.reset();
        // Apex at top middle, base corners at left and right, all shifted by offsetX and offsetY;
        // each spoke then runs from a corner to the centre at y = triangleHeight.
        outerPath.moveTo(sideLength+offsetX,offsetY+0);
        outerPath.lineTo(offsetX,totalHeight+offsetY);
        outerPath.lineTo(sideLength*2+offsetX,totalHeight+offsetY);
        outerPath.close();
        canvas.drawPath(outerPath,borderPaint);
        canvas.drawLine(sideLength+offsetX,0+offsetY,sideLength+offsetX,triangleHeight+offsetY,borderPaint);
        canvas.drawLine(0+offsetX,totalHeight+offsetY,sideLength+offsetX,triangleHeight+offsetY,borderPaint);
        canvas.drawLine(sideLength*2+offsetX,totalHeight+offsetY,sideLength+offsetX,triangleHeight+offsetY,borderPaint);

        //画points
        canvas.drawCircle(sideLength+offsetX,0+offsetY,dotRadius,dotPaint);
        canvas.drawCircle(0+offsetX,totalHeight+offsetY,dotRadius,dotPaint);
        canvas.drawCircle(sideLength*2+offsetX,totalHeight+offsetY,dotRadius,dotPaint);

        //画fill
        innerPath.moveTo(sideLength+offsetX,triangleHeight
                +offsetY-fillOffset1);
        innerPath.lineTo(sideLength + offsetX -0.87f*fillOffset2, triangleHeight
                +offsetY+0.5f*fillOffset2);
        innerPath.lineTo(sideLength+offsetX+0.87f*fillOffset3,triangleHeight
                +offsetY+0.5f*fillOffset3);
        innerPath.close();
        canvas.drawPath(innerPath,fillPaint);

        //画text
        canvas.drawText(labelTop, sideLength + offsetX-8*dotRadius, 0 +offsetY+1*dotRadius,textPaint);
        canvas.drawText(labelLeft, 0 +offsetX-8*dotRadius, totalHeight +offsetY+3*dotRadius,textPaint);
        canvas.drawText(labelRight, 2*sideLength+offsetX+3*dotRadius, totalHeight +offsetY+3*dotRadius,textPaint);

    }
}
