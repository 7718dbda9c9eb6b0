/*
 * Callback that reports a selected position as a plain int.
 */
package com.mivivel.wish.listener;

/**
 * 设置位置选中的监听
 */
public interface PositionListener {
    public void onPositionSelected(int position);
}
