// Stand-in for the item binder (obfuscated name b) of the multi-type RecyclerView library
// (com.multirecyclerview): makes and fills the rows of one item class. Written from the app's calls.
package com.multirecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class b {

    /** Makes the holder of a row. */
    protected abstract RecyclerView.ViewHolder a(LayoutInflater inflater, ViewGroup parent);

    /** Fills the row with its item. */
    protected abstract void a(RecyclerView.ViewHolder holder, Object item);
}
