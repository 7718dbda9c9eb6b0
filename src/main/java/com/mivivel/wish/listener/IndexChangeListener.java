/*
 * Callback that reports a newly selected index as a plain int.
 */
package com.mivivel.wish.listener;

public interface IndexChangeListener {
    public void onIndexChanged(int index);
}
