/*
 * Callback that reports a chosen major item and its list position.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.model.WishMajorItem;

/**
 * 选择专业的监听
 */
public interface WishMajorSelectListener {
    void onMajorSelected(WishMajorItem item, int position);
}
