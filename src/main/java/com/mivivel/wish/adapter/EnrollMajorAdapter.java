/*
 * Feeds a ListView of admission-major choices from EnrollCollegeMajorItem values, showing each
 * item's value as a single line of text. Rows use the college row layout and are recycled through
 * a holder stored in the view tag. setItems swaps the list, and the count treats a null list as
 * empty.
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
import com.mivivel.wish.model.EnrollCollegeMajorItem;

import java.util.List;

/**
 * 录取专业备选适配器
 */

public class EnrollMajorAdapter extends BaseAdapter {

    private List<EnrollCollegeMajorItem> items;

    private Context context;

    public EnrollMajorAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<EnrollCollegeMajorItem> items) {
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
        EnrollMajorHolder holder;
        if (convertView == null) {
            holder = new EnrollMajorHolder();
            // Reuses the enroll-college row layout, so the text view is looked up by the same
            // major_name id.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_enroll_college, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.major_name);
            convertView.setTag(holder);
        } else {
            holder = (EnrollMajorHolder) convertView.getTag();
        }

        EnrollCollegeMajorItem item = items.get(position);
        // A null item or an empty value keeps whatever text a recycled row already had.
        if (item != null && !TextUtils.isEmpty(item.value)) {
            holder.nameView.setText(item.value);
        }

        return convertView;
    }

    public class EnrollMajorHolder {
        TextView nameView;
    }
}
