/*
 * Single-choice list adapter for picking a city, district or school from one generic list.
 * setSelectedPosition marks one row; getView checks that row's CheckedTextView and gives its
 * status icon the accord_yes background, clearing both on all other rows. The row text is the name
 * field of whichever of the three item types the entry is, and empty for any other type. setItems
 * replaces the list reference and refreshes, but setSelectedPosition does not, so the caller must
 * call notifyDataSetChanged after it.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.CityItem;
import com.mivivel.wish.model.DistrictItem;
import com.mivivel.wish.model.SchoolItem;

import java.util.ArrayList;

/**
 * 城市、区县和学校的选择列表适配器
 */
public class RegionAdapter<T> extends BaseAdapter {
    private ArrayList<T> items;
    private Context context;
    /**
     * -1 matches no position, so no row starts out selected.
     */
    private int selectedPosition = -1;

    RegionAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置选中的位置
     */
    void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegionViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RegionViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_school_content, null);
            viewHolder.nameView = (CheckedTextView) convertView.findViewById(R.id.tv_name);
            viewHolder.statusView = (ImageView) convertView.findViewById(R.id.iv_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RegionViewHolder) convertView.getTag();
        }
        // Both branches set the state explicitly, so a recycled row never keeps an old selection.
        if (selectedPosition == position) {
            viewHolder.nameView.setChecked(true);
            viewHolder.statusView.setBackgroundResource(R.drawable.accord_yes);
        } else {
            viewHolder.nameView.setChecked(false);
            // Resource id 0 removes the background.
            viewHolder.statusView.setBackgroundResource(0);
        }
        T t = items.get(position);
        // T is erased at runtime, so each item's type is tested here; an unknown type shows an
        // empty name.
        if (t instanceof CityItem) {
            viewHolder.nameView.setText(((CityItem) t).name);
        } else if (t instanceof DistrictItem) {
            viewHolder.nameView.setText(((DistrictItem) t).name);
        } else if (t instanceof SchoolItem) {
            viewHolder.nameView.setText(((SchoolItem) t).name);
        } else {
            viewHolder.nameView.setText("");
        }
        return convertView;
    }

    public class RegionViewHolder {
        ImageView statusView;
        CheckedTextView nameView;
    }
}
