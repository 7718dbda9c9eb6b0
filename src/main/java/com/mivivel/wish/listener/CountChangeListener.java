/*
 * Callback that reports a new count as a plain int.
 */
package com.mivivel.wish.listener;

public interface CountChangeListener {
    public void onCountChanged(int count);
}
