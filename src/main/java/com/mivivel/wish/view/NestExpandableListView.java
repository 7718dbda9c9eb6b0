/*
 * Expandable list that replaces the height spec with a very large AT_MOST bound. It therefore
 * measures to the height of all its rows, for use inside a scrolling parent.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 嵌套在 ScrollView 中的可展开列表：按全部内容测量高度，不再自己滚动。
 */
public class NestExpandableListView extends ExpandableListView {

    public NestExpandableListView(Context context) {
        super(context);
    }

    public NestExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits a measure spec's size bits, because
        // the top two bits hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
