/*
 * Callback interface that hands a listener the batch item the user has just switched to.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.model.WishBatchItem;

/**
 * 用户切换批次的监听
 */
public interface BatchChangeListener {
    public void onBatchChanged(WishBatchItem selectedItem);
}
