/*
 * Reports either a bare selected position, or a chosen major item with its position.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.model.MajorItem;

/**
 * 设置专业的监听
 */
public interface MajorListener {
    public void onPositionSelected(int position);
    public void onMajorSelected(MajorItem item, int position);
}
