/*
 * Shows a bitmap clipped to a rounded rectangle by filling that shape with a paint whose
 * BitmapShader is scaled onto the padded view area. The image setters build the shader only after
 * a layout has fixed that area; before then they set pendingShaderUpdate, and layout builds the
 * shader. requestLayout clears laidOut, so an image set between a layout request and the next
 * layout also waits for that layout. onDraw fills viewRect with this paint using cornerRadius.
 */
package com.mivivel.library;

import android.content.Context;

import com.mivivel.wish.R;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * <p/>
 * 圆角ImageView
 */

public class ImageRoundView extends AppCompatImageView {

    /**
     * 画笔，在Shader中设置了填充方式为Bitmap图像
     */
    private Paint paint;

    /**
     * 裁剪矩形的半径
     */
    private int cornerRadius = 0;

    /**
     * 视图显示区域矩形
     */
    private RectF viewRect;

    /**
     * 图片矩形
     */
    private RectF bitmapRect;

    /**
     * 矩阵，传入BitmapShader以变换图片
     */
    private Matrix matrix;

    /**
     * 图片
     */
    private BitmapDrawable imageDrawable;

    /**
     * Bitmap填充画笔
     */
    private BitmapShader shader;

    /**
     * 是否已经进行过layout
     */
    private boolean laidOut = false;

    /**
     * 是否需要重新设置shader
     */
    private boolean pendingShaderUpdate = false;

    public ImageRoundView(Context context) {
        super(context);
        matrix = new Matrix();
        viewRect = new RectF();
        bitmapRect = new RectF();
        paint = new Paint();
        initPaint();
    }

    public ImageRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the one-argument constructor, this one reads the src and radius attributes; a src
     * that is not a BitmapDrawable is ignored.
     */
    public ImageRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        viewRect = new RectF();
        bitmapRect = new RectF();
        paint = new Paint();
        initPaint();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageViewAttr);

        Drawable drawable = typedArray
                .getDrawable(R.styleable.RoundedImageViewAttr_src);
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                setImageDrawable((BitmapDrawable) drawable);
            }
        }

        //设置圆角半径
        float radius = typedArray.getDimensionPixelSize(R.styleable.RoundedImageViewAttr_radius, 0);
        // getDimensionPixelSize yields whole pixels; zero or a negative value keeps the default
        // radius of 0, which draws square corners.
        if (radius > 0.0f) {
            cornerRadius = (int) radius;
        }

        typedArray.recycle();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Maps the whole bitmap onto viewRect with ScaleToFit.FILL, which scales each axis on its own:
     * a 200x100 bitmap in a 100x100 padded area is scaled 0.5 horizontally and 1 vertically, then
     * shifted by the left and top padding. A null bitmap leaves the previous shader in place.
     */
    public void updateShader() {
        Bitmap bitmap = imageDrawable.getBitmap();
        if (bitmap != null) {
            bitmapRect.set(0, 0,
                    bitmap.getWidth(),
                    bitmap.getHeight());
            matrix.set(null);
            matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.FILL);
            shader = new BitmapShader(imageDrawable.getBitmap(),
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public void invalidate() {
        // Compares the calling thread with the main looper's thread; callers on any other thread
        // get postInvalidate, which schedules the redraw on the main thread.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            super.invalidate();
        } else {
            super.postInvalidate();
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Recomputes the drawing area from the new size minus padding on every layout. A shader
        // that is already built is not rebuilt here unless an update is pending.
        viewRect.set(getPaddingLeft(),
                getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        laidOut = true;

        if (pendingShaderUpdate) updateShader();
        pendingShaderUpdate = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without an image only the ImageView's own drawing happens; with one, the radius is used
        // for both corner axes.
        if (imageDrawable != null) {
            canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        laidOut = false;
    }

    public void setCornerRadius(int cornerRadius) {
        // Redraws only on a change; the setRadius overloads below store the value without
        // requesting a redraw.
        if (this.cornerRadius != cornerRadius) {
            this.cornerRadius = cornerRadius;
            this.invalidate();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageDrawable = new BitmapDrawable(bitmap);

        if (laidOut) {
            updateShader();
        } else {
            pendingShaderUpdate = true;
        }
    }

    public void setImageDrawable(BitmapDrawable drawable) {
        imageDrawable = drawable;
        if (laidOut) {
            updateShader();
        } else {
            pendingShaderUpdate = true;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any other drawable type is dropped, and the current image stays.
        if (drawable instanceof BitmapDrawable) {
            setImageDrawable((BitmapDrawable) drawable);
        }
    }

    public void setRadius(float cornerRadius) {
        this.cornerRadius = (int) cornerRadius;
    }

    public void setRadius(int radius) {
        this.cornerRadius = radius;
    }

    public void setRoundImageResource(int resId) {
        // API 21 and above resolve the drawable against the current theme. The cast throws
        // ClassCastException when the resource is not a bitmap drawable.
        if (Build.VERSION.SDK_INT >= 21) {
            imageDrawable = (BitmapDrawable) getResources().getDrawable(resId, getContext().getTheme());
        } else {
            imageDrawable = (BitmapDrawable) getResources().getDrawable(resId);
        }

        setImageDrawable(imageDrawable);
    }
}
