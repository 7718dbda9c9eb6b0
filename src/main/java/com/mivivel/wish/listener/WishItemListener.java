package com.mivivel.wish.listener;

import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.model.WishMajorItem;

/**
 * 专业或者大学被点击的监听
 */
public interface WishItemListener {
    // 点击学校监听
    void onCollegeItemClick(WishCollegeItem item, int position);
    // 点击专业监听
    void onMajorItemClick(WishMajorItem item, int collegePosition, int majorPosition);
}
