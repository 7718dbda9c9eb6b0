/*
 * Ties the generic list adapter to BaseAdapterHelper as its holder type, so subclasses do not
 * create holders themselves. Each getViewHolder call passes the context, layout id and position
 * from the base class to BaseAdapterHelper.getHolder.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class HolderBaseAdapter<T> extends BaseListAdapter<T,BaseAdapterHelper> {
    public HolderBaseAdapter(Context context, int layoutId, List<T> list) {
        super(context, layoutId, list);
    }

    @Override
    protected BaseAdapterHelper getViewHolder(int position, View convertView, ViewGroup parent) {
        return BaseAdapterHelper.getHolder(context,convertView,parent,layoutId,position);
    }
}
