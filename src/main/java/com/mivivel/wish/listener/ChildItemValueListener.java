/*
 * The same set of nested-item callbacks as the action variant, except that every method also
 * carries an int value alongside the two positions. What that value means is decided by whoever
 * fires the callback.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.adapter.WishCollegeAdapter2;
import com.mivivel.wish.adapter.WishMajorAdapter;

public interface ChildItemValueListener {
    public void onChildClick(WishCollegeAdapter2 parentAdapter, WishMajorAdapter childAdapter, int parentPosition, int childPosition, int value);
    public void onChildPositionClick(WishMajorAdapter childAdapter, int parentPosition, int childPosition, int value);
    public void onChildLongClick(WishCollegeAdapter2 parentAdapter, WishMajorAdapter childAdapter, int parentPosition, int childPosition, int value);
    public void onChildEdit(WishCollegeAdapter2 parentAdapter, WishMajorAdapter childAdapter, int parentPosition, int childPosition, int value);
}
