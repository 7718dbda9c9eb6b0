// Stand-in for ItemViewMode (obfuscated name a) of CircleRecyclerView (me.khrystal.library.widget):
// how a row is drawn by its distance from the list's centre. Written from the app's calls.
package me.khrystal.library.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface a {

    /** Draws the child for where it stands in the list. */
    void a(View child, RecyclerView parent);
}
