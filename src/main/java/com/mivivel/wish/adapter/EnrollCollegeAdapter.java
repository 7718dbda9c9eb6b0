/*
 * Feeds a ListView of admission-college choices from a list of EnrollCollegeItem, with one text
 * row per item. setItems replaces the backing list. getView recycles rows through a holder stored
 * in the view tag and writes each item's name, prefixed with its level in parentheses when a level
 * is present.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.EnrollCollegeItem;

import java.util.List;

/**
 * 录取高校备选适配器
 */

public class EnrollCollegeAdapter extends BaseAdapter {

    /**
     * Null until setItems is called; the count and item lookups treat null as an empty list.
     */
    private List<EnrollCollegeItem> items;

    private Context context;

    public EnrollCollegeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference; the list redraws after the caller calls notifyDataSetChanged.
     */
    public void setItems(List<EnrollCollegeItem> items) {
        this.items = items;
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
        EnrollCollegeHolder holder;
        if (convertView == null) {
            holder = new EnrollCollegeHolder();
            // Inflated without a parent, so the row's layout params come from the ListView's
            // defaults.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_enroll_college, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.major_name);
            convertView.setTag(holder);
        } else {
            holder = (EnrollCollegeHolder) convertView.getTag();
        }

        EnrollCollegeItem item = items.get(position);
        // A null item or an empty name leaves a recycled row's previous text in place. Example:
        // levelName "A" and name "B" show "(A)B".
        if (item != null && !TextUtils.isEmpty(item.name)) {
            if (!TextUtils.isEmpty(item.levelName)) {
                holder.nameView.setText("(" + item.levelName + ")" + item.name);
            } else {
                holder.nameView.setText(item.name);
            }
        }

        return convertView;
    }

    public class EnrollCollegeHolder {
        TextView nameView;
    }
}
