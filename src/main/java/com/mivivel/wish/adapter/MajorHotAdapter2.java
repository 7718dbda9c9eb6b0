/*
 * Lists popular majors, each row showing the major's name and a labelled parent category. The list
 * can be set outright or grown page by page through appendHotMajors. Rows are recycled through a
 * holder that finds its two text views once, in its constructor.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorHotItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门专业适配器
 */
public class MajorHotAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Created once from the context so each new row is inflated without a fresh lookup.
     */
    private LayoutInflater inflater;
    private List<MajorHotItem> hotMajors;

    public MajorHotAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setHotMajors(List<MajorHotItem> hotMajors) {
        this.hotMajors = hotMajors;
    }

    /**
     * Appends in place to the current list, creating an empty ArrayList first if none is set; null
     * or empty input leaves the contents unchanged. Because setHotMajors stores the caller's list,
     * appends go into that same list object, and since nothing is notified here the caller must
     * refresh the view.
     */
    public void appendHotMajors(List<MajorHotItem> items) {
        if (hotMajors == null) {
            hotMajors = new ArrayList<>();
        }
        if (items != null && items.size() > 0) {
            hotMajors.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return hotMajors == null ? 0 : hotMajors.size();
    }

    @Override
    public Object getItem(int position) {
        return hotMajors == null ? null : hotMajors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MajorHotViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_major_item, null);
            holder = new MajorHotViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MajorHotViewHolder) convertView.getTag();
        }
        // getItem could return null only for a null list, and in that case getCount is zero, so no
        // row is requested.
        MajorHotItem item = (MajorHotItem) getItem(position);
        holder.name.setText(item.name);
        // The category line is the fixed prefix followed by parentName; string concatenation
        // prints a null parentName as "null".
        holder.category.setText("专业类：" + item.parentName);
        return convertView;
    }

    static class MajorHotViewHolder {
        TextView name;
        TextView category;

        public MajorHotViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.cate_detail_name);
            category = (TextView) view.findViewById(R.id.cate_name);
        }
    }
}
