// Stand-in for Z_TYPE of ZLoading (com.zyao89.view.zloading): the kinds of loading animation. Written
// from the app's calls.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    DOUBLE_CIRCLE
}
