/*
 * Click, long-click, edit, delete and select callbacks for an outer list entry, each passed the
 * outer adapter and the entry's position so the receiver can look the entry up.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.adapter.WishCollegeAdapter2;

public interface ParentItemActionListener {
    public void onItemClick(WishCollegeAdapter2 adapter, int parentPosition);
    public void onItemLongClick(WishCollegeAdapter2 adapter, int parentPosition);
    public void onItemEdit(WishCollegeAdapter2 adapter, int parentPosition);
    public void onItemDelete(WishCollegeAdapter2 adapter, int parentPosition);
    public void onItemSelect(WishCollegeAdapter2 adapter, int parentPosition);
}
