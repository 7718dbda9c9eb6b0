// Stand-in for MPAndroidChart's chart base (com.github.mikephil.charting): a plain View that keeps
// its data and axes and draws each data set as a simple polyline, or the no-data text.
// Written from the app's calls; no labels, animation or touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Unlike MPAndroidChart, whose charts draw axes, legend, description and value labels and respond
 * to touch, this stub draws only gray lines joining each data set's entries in order, scaled to
 * the data's bounds.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    private T data;
    private String noDataText = "";
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** notifyDataSetChanged */
    public void u() {
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * The border, grid, touch, drag, scale and pinch-zoom setters ignore their argument, where the
     * library stores each flag and acts on it.
     */
    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.GRAY);
        paint.setTextSize(32);
        if (data == null || data.f() == 0) {
            canvas.drawText(noDataText, 16, getHeight() / 2f, paint);
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < data.f(); i++) {
            for (Entry e : data.e(i).getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float w = getWidth() - 32, h = getHeight() - 32;
        float sx = maxX > minX ? w / (maxX - minX) : 0, sy = maxY > minY ? h / (maxY - minY) : 0;
        paint.setStrokeWidth(3);
        for (int i = 0; i < data.f(); i++) {
            DataSet set = data.e(i);
            for (int k = 1; k < set.getValues().size(); k++) {
                Entry a = set.getValues().get(k - 1), b = set.getValues().get(k);
                canvas.drawLine(16 + (a.getX() - minX) * sx, 16 + h - (a.getY() - minY) * sy,
                        16 + (b.getX() - minX) * sx, 16 + h - (b.getY() - minY) * sy, paint);
            }
        }
    }
}
