/*
 * Callbacks, by list position, for a major being checked or removed.
 */
package com.mivivel.wish.listener;

import android.widget.CompoundButton;

/**
 * 勾选/移除专业的监听
 */
public interface MajorCheckListener {
    public void onMajorChecked(int position, CompoundButton checkBox);
    public void onMajorRemoved(int position);
}
