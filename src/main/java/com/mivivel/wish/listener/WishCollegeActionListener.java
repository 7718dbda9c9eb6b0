/*
 * Click, long-click, edit and delete callbacks for a college entry, each given the item itself and
 * its position in the list.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.model.WishCollegeItem;

/**
 * 院校列表点击修改删除监听
 */
public interface WishCollegeActionListener {
    public void onCollegeClick(WishCollegeItem item, int position);
    public void onCollegeLongClick(WishCollegeItem item, int position);
    public void onCollegeEdit(WishCollegeItem item, int position);
    public void onCollegeDelete(WishCollegeItem item, int position);
}
