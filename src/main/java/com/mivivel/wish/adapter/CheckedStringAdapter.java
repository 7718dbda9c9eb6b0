/*
 * Binds a list of strings to rows that each show one checkable text view, reading each row's
 * checked flag by position from a SparseBooleanArray. The string list is fixed at construction,
 * but the check states can be swapped later through setCheckedStates, which redraws the list. Row
 * views are recycled through a holder kept in the view's tag.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.mivivel.wish.R;

import java.util.List;

public class CheckedStringAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> items;
    /**
     * Keyed by row position. A position missing from the array reads as unchecked, because
     * SparseBooleanArray.get returns false for absent keys.
     */
    private SparseBooleanArray checkedStates;

    public CheckedStringAdapter(Context context, List<String> items, SparseBooleanArray states) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.checkedStates = states;
    }

    /**
     * Replaces the whole state array rather than merging into it, then notifies so that visible
     * rows rebind with the new flags.
     */
    public void setCheckedStates(SparseBooleanArray states) {
        this.checkedStates = states;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedViewHolder viewHolder;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_pop_view,null);
            viewHolder = new CheckedViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (CheckedViewHolder) convertView.getTag();
        }
        viewHolder.contentView.setText(items.get(position));
        viewHolder.contentView.setChecked(checkedStates.get(position));

        return convertView;
    }

    class CheckedViewHolder{
        CheckedTextView contentView;

        public CheckedViewHolder(View view) {
            this.contentView = (CheckedTextView) view.findViewById(R.id.tv_content);
        }
    }
}
