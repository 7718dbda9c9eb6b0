// Stand-in for ItemViewBinder of the multi-type RecyclerView library (com.multirecyclerview): the
// item binder under its long member names. Written from the app's calls.
package com.multirecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class ItemViewBinder extends b {

    protected abstract RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, Object item);

    @Override
    protected final RecyclerView.ViewHolder a(LayoutInflater inflater, ViewGroup parent) {
        return inflateHolder(inflater, parent);
    }

    @Override
    protected final void a(RecyclerView.ViewHolder holder, Object item) {
        bindItem(holder, item);
    }
}
