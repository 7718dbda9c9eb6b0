/*
 * Click, long-click, edit and delete callbacks for a major entry, each given the item itself and
 * its position in the list.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.model.WishMajorItem;

/**
 * 专业列表点击修改删除监听
 */
public interface WishMajorActionListener {
    public void onMajorClick(WishMajorItem item, int position);
    public void onMajorLongClick(WishMajorItem item, int position);
    public void onMajorEdit(WishMajorItem item, int position);
    public void onMajorDelete(WishMajorItem item, int position);
}
