/*
 * Callback that receives a chosen batch item together with its position in the list.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.model.WishBatchItem;

public interface BatchSelectListener {
    public void onBatchSelected(WishBatchItem wishBatchItem, int position);
}
