package com.mivivel.wish.listener;

/**
 * 选择学校的监听
 */
public interface EventListener {
    /**
     * 点击了第 index 个学校
     */
    public void onSchoolClick(int index);
}
