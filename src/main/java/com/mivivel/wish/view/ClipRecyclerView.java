/*
 * A RecyclerView that turns off clipToPadding after super, in both constructors. This overrides
 * any clipToPadding set in the layout XML.
 */
package com.mivivel.wish.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 志愿表批次列表：内容可以画进内边距里（不按 padding 裁剪）。
 */
public class ClipRecyclerView extends RecyclerView {

    public ClipRecyclerView(Context context) {
        super(context);
        setClipToPadding(false);
    }

    public ClipRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }
}
