/*
 * Two callbacks: one reports a chosen level as a bare int, the other a chosen plan item with its
 * list position.
 */
package com.mivivel.wish.listener;

import com.mivivel.wish.model.CollegePlanItem;

/**
 * 选择院校计划里选择院校的回调
 */
public interface CollegePlanListener {
    public void onLevelSelected(int level);
    public void onCollegePlanSelected(CollegePlanItem item, int position);
}
