/*
 * Load-more list that turns on nested scrolling in both constructors. This lets it take part in a
 * nested-scrolling parent's scroll handling instead of scrolling on its own.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

/**
 * 弹出面板里的可加载更多列表：开启嵌套滚动，列表自己滚动而不是拖动面板。
 */
public class DialogListview extends XListView {

    public DialogListview(Context context) {
        super(context);
        ViewCompat.setNestedScrollingEnabled(this, true);
    }

    public DialogListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setNestedScrollingEnabled(this, true);
    }
}
