/*
 * The same five outer-entry callbacks as the action variant, with an extra int value passed
 * alongside the adapter and position. The meaning of that value is set by whoever fires the
 * callback.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.adapter.WishCollegeAdapter2;

public interface ParentItemValueListener {
    public void onItemClick(WishCollegeAdapter2 adapter, int parentPosition, int value);
    public void onItemLongClick(WishCollegeAdapter2 adapter, int parentPosition, int value);
    public void onItemEdit(WishCollegeAdapter2 adapter, int parentPosition, int value);
    public void onItemDelete(WishCollegeAdapter2 adapter, int parentPosition, int value);
    public void onItemSelect(WishCollegeAdapter2 adapter, int parentPosition, int value);
}
