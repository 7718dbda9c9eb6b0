/*
 * Callbacks for actions on an inner item nested inside an outer list. Every method gets the inner
 * adapter and both the outer and inner positions, so the receiver can find the exact entry. Every
 * method except the position-click one also gets the outer adapter.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.adapter.WishCollegeAdapter2;
import com.mivivel.wish.adapter.WishMajorAdapter;

public interface ChildItemActionListener {
    public void onChildClick(WishCollegeAdapter2 parentAdapter, WishMajorAdapter childAdapter, int parentPosition, int childPosition);
    public void onChildPositionClick(WishMajorAdapter childAdapter, int parentPosition, int childPosition);
    public void onChildLongClick(WishCollegeAdapter2 parentAdapter, WishMajorAdapter childAdapter, int parentPosition, int childPosition);
    public void onChildEdit(WishCollegeAdapter2 parentAdapter, WishMajorAdapter childAdapter, int parentPosition, int childPosition);
}
