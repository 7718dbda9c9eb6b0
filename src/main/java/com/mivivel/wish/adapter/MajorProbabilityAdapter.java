/*
 * Shows a list of probability entries as one text row per item, using the item's value or a dash
 * when the value is empty. Items are supplied through setItems. Rows recycle through a holder
 * stored in the view tag.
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
import com.mivivel.wish.model.MajorProbablityItem;

import java.util.List;

/**
 * 专业概率列表适配器
 */
public class MajorProbabilityAdapter extends BaseAdapter {
    private Context context;

    private List<MajorProbablityItem> items;
    private LayoutInflater inflater;

    public MajorProbabilityAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list without notifying; null makes getCount return zero.
     */
    public void setItems(List<MajorProbablityItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProbabilityViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_probability, null);
            holder = new ProbabilityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProbabilityViewHolder) convertView.getTag();
        }
        MajorProbablityItem item = (MajorProbablityItem)getItem(position);
        // A null item leaves the recycled row's earlier text in place; a null or empty value shows
        // "-".
        if (item != null) {
            holder.name.setText(!TextUtils.isEmpty(item.value) ? item.value : "-");
        }
        return convertView;
    }

    /**
     * Caches the single text view with id major_name, found once when the row is inflated.
     */
    static class ProbabilityViewHolder {
        TextView name;

        public ProbabilityViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.major_name);
        }
    }
}
