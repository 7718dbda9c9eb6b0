/*
 * Draws a radar-style hexagon chart: a regular hexagon outline with three diagonals through its
 * centre, a translucent polygon whose six corners sit along the spokes at distances set by ratio1
 * to ratio6, and a code plus name label beside each corner. animateRatios turns six score/total
 * pairs into percentages and then triggers a redraw, and onDraw rebuilds both paths from those
 * percentages on each call. Geometry sizes are multiples of scale and label offsets multiples of
 * density, both set once in initPaints from the constructors.
 */
package com.mivivel.wish.view;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.mivivel.wish.utils.DensityUtils;

public class SixBorderView extends View {
    private Paint borderPaint;
    private Paint fillPaint;
    private Paint linePaint;
    private float originX;
    private float originY;
    public Path outerPath;//外边六边形
    public Path innerPath;//内边
    private Paint labelPaint;
    private Paint subLabelPaint;
    private float scale;

    /**
     * Each ratio is a percentage of the hexagon radius, 0 at the centre and 100 at a corner;
     * ratio1 to ratio6 go clockwise from the left corner: left, upper left, upper right, right,
     * lower right, lower left.
     */
    private float ratio1 = 00;
    private float ratio2 = 00;
    private float ratio3 = 00;
    private float ratio4 = 00;
    private float ratio5 = 00;
    private float ratio6 = 00;
    private float density;

    private String labelE = "E型";
    private String labelC = "C型";
    private String labelR = "R型";
    private String labelI = "I型";
    private String labelA = "A型";
    private String labelS = "S型";
    private String labelEnterprise = "企业型";
    private String labelConventional= "常规型";
    private String labelRealistic = "现实型";
    private String labelInvestigative = "研究型";
    private String labelArtistic = "艺术型";
    private String labelSocial = "社会型";

    public SixBorderView(Context context) {
        super(context);
        initPaints(context);
    }

    public SixBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public SixBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SixBorderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    //设置数据
    public void animateRatios(float _enterprise,float _enterprise_n,float _conventional,float _conventional_n,
                              float _realistic,float _realistic_n,float _investigative,float _investigative_n,
                              float _artistic,float _artistic_n,float _social,float _social_n){
        // Each value becomes 100*score/total, so 6 of 12 gives 50; a zero total makes the float
        // division yield Infinity or NaN rather than throw. On API 14 and up the six ratios rise
        // together from 0 to their targets over 800 ms; below that they are set at once.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            ValueAnimator animator = ValueAnimator.ofFloat(0,100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The animator runs 0 to 100, so dividing by 100 gives a 0 to 1 fraction;
                    // FloatEvaluator returns 0 + fraction*(target - 0), so a target of 50 reads 25
                    // at fraction 0.5, and invalidate after all six are set redraws each frame.
                    float fraction = (float) valueAnimator.getAnimatedValue() / 100;
                    FloatEvaluator evaluator = new FloatEvaluator();
                    ratio1 = evaluator.evaluate(fraction,0,100*_enterprise/_enterprise_n);
                    ratio2 = evaluator.evaluate(fraction,0,100*_conventional/_conventional_n);
                    ratio3 = evaluator.evaluate(fraction,0,100*_realistic/_realistic_n);
                    ratio4 = evaluator.evaluate(fraction,0,100*_investigative/_investigative_n);
                    ratio5 = evaluator.evaluate(fraction,0,100*_artistic/_artistic_n);
                    ratio6 = evaluator.evaluate(fraction,0,100*_social/_social_n);
                    invalidate();
                }
            });
            animator.setDuration(800).start();
        }else{
            ratio1 = 100*_enterprise/_enterprise_n;
            ratio2 = 100*_conventional/_conventional_n;
            ratio3 = 100*_realistic/_realistic_n;
            ratio4 = 100*_investigative/_investigative_n;
            ratio5 = 100*_artistic/_artistic_n;
            ratio6 = 100*_social/_social_n;
            invalidate();
        }

    }
    public void initPaints(Context context){
        // dp2px returns an int here (label_sp takes its result), so scale is a whole number of
        // pixels per hexagon unit; if it returns 2, the hexagon spans 400 px by about 346 px.
        // originX and originY leave room for the left and top labels.
        scale = DensityUtils.dp2px(context,0.8f);
        originX = DensityUtils.dp2px(context,50);
        originY =DensityUtils.dp2px(context,50);

        density = DensityUtils.dp2px(context,1);

        //text sizes
        int label_sp = DensityUtils.dp2px(context,14);
        int sublabel_sp = DensityUtils.dp2px(context,13);
        //border paint
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#1587DF"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#aa5fcff7"));
        fillPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#1587DF"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);

        outerPath = new Path();
        innerPath = new Path();

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(label_sp);
        labelPaint.setColor(Color.parseColor("#393939"));
        Rect rect = new Rect();
        labelPaint.getTextBounds(labelC,0,labelC.length(),rect);

        subLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subLabelPaint.setTextSize(sublabel_sp);
        subLabelPaint.setColor(Color.parseColor("#888888"));
        Rect sub_rect = new Rect();
        subLabelPaint.getTextBounds(labelConventional,0,labelConventional.length(),sub_rect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //draw the hexagon border
        outerPath.reset();
        innerPath.reset();
        // The hexagon has side 100 in scaled units: corners at x 0, 50, 150, 200 and y 0, 86.603
        // (100·sin60°), 173.205, so the centre is (100, 86.603) and each corner lies 100 units
        // from it.
        outerPath.moveTo(originX+0,originY+scale*86.603f);
        outerPath.lineTo(originX+scale*50,originY+0);
        outerPath.lineTo(originX+scale*150,originY+0);
        outerPath.lineTo(originX+scale*200,originY+scale*86.603f);
        outerPath.lineTo(originX+scale*150,originY+scale*173.205f);
        outerPath.lineTo(originX+scale*50,originY+scale*173.205f);
        outerPath.close();
        canvas.drawPath(outerPath,borderPaint);

        // Three diagonals join opposite corners through the centre and form the six spokes the
        // fill points move along.
        canvas.drawLine(originX+0,originY+scale*86.603f,originX+scale*200,originY+scale*86.603f,linePaint);
        canvas.drawLine(originX+scale*50,originY+0,originX+scale*150,originY+scale*173.205f,linePaint);
        canvas.drawLine(originX+scale*150,originY+0,originX+scale*50,originY+scale*173.205f,linePaint);

        //draw the fill
        innerPath.moveTo(originX+scale*100-ratio1*scale,originY+scale*86.603f);
        innerPath.lineTo(originX+scale*100-0.5f*ratio2*scale,originY
                +scale*86.603f-0.866f*ratio2*scale);
        innerPath.lineTo(originX+scale*100+0.5f*scale*ratio3,originY
                +scale*86.603f-0.866f*scale*ratio3);
        innerPath.lineTo(originX+scale*100+ratio4*scale,originY+scale*86.603f);
        innerPath.lineTo(originX+scale*100+0.5f*scale*ratio5,originY
                +scale*86.603f+0.866f*scale*ratio5);
        innerPath.lineTo(originX+scale*100-0.5f*scale*ratio6,originY
                +scale*86.603f+0.866f*scale*ratio6);
        innerPath.close();
        // The fill is drawn after the outline and spokes with alpha 0xaa, so those lines show
        // through it.
        canvas.drawPath(innerPath,fillPaint);

        //draw the labels
        canvas.drawText(labelE,originX-42*density,originY
                +scale*86.603f-3*density,labelPaint);
        canvas.drawText(labelEnterprise,originX-42*density,originY
                +scale*86.603f+11*density,subLabelPaint);
        canvas.drawText(labelC,originX+scale*50-46*density,originY-9*density,labelPaint);
        canvas.drawText(labelConventional,originX+scale*50-46*density,originY+6*density,subLabelPaint);
        canvas.drawText(labelR,originX+scale*150+8*density,originY-9*density,labelPaint);
        canvas.drawText(labelRealistic,originX+scale*150+8*density,originY+6*density,subLabelPaint);
        canvas.drawText(labelI,originX+scale*200+6*density,originY
                +scale*86.603f-3*density,labelPaint);
        canvas.drawText(labelInvestigative,originX+scale*200+6*density,originY
                +scale*86.603f+11*density,subLabelPaint);
        canvas.drawText(labelA,originX+scale*150,originY
                +scale*173.205f+18*density,labelPaint);
        canvas.drawText(labelArtistic,originX+scale*150,originY
                +scale*173.205f+32*density,subLabelPaint);
        canvas.drawText(labelS,originX+scale*50-24*density,originY
                +scale*173.205f+18*density,labelPaint);
        canvas.drawText(labelSocial,originX+scale*50-24*density,originY
                +scale*173.205f+32*density,subLabelPaint);

    }
}
