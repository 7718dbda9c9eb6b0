/*
 * Callbacks for click, long-click, edit and delete on an entry of an inner list, each identified
 * only by its adapter and the entry's position within that adapter.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.adapter.WishMajorAdapter;

/**
 * 内部列表点击修改删除监听
 */
public interface ChildViewListener {
    public void onChildClick(WishMajorAdapter wishMajorAdapter, int position);

    public void onChildLongClick(WishMajorAdapter wishMajorAdapter, int position);

    public void onChildEdit(WishMajorAdapter wishMajorAdapter, int position);

    public void onChildDelete(WishMajorAdapter wishMajorAdapter, int position);

}
