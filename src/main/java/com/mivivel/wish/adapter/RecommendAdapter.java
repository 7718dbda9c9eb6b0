/*
 * Shows a plain list of recommendation names, one text view per row, with "--" in place of null or
 * empty strings. setItems swaps the list without notifying, so the caller refreshes the view. Row
 * views are reused through a holder kept in the view tag.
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

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list has been set. Otherwise it indexes the list directly, so the index
     * must lie within the list's bounds.
     */
    public String getRecommendName(int index) {
        return items != null ? items.get(index) : null;
    }

    public void setItems(List<String> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getRecommendName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new RecommendViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.enroll_recommend_list_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.recommend_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (RecommendViewHolder) convertView.getTag();
        }
        String item = items.get(position);
        // Either the name or the dash is always set, so a recycled row never keeps the previous
        // name.
        if (item != null && !TextUtils.isEmpty(item)){
            viewHolder.nameView.setText(item);
        }else{
            viewHolder.nameView.setText("--");
        }
        return convertView;
    }

    class RecommendViewHolder{
        TextView nameView;
    }
}
