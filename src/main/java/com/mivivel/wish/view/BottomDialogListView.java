package com.mivivel.wish.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 底部弹出面板里的列表：开启嵌套滚动，列表自己滚动而不是拖动面板。
 */
public class BottomDialogListView extends ListView {

    public BottomDialogListView(Context context) {
        super(context);
        ViewCompat.setNestedScrollingEnabled(this, true);
    }

    public BottomDialogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setNestedScrollingEnabled(this, true);
    }
}
