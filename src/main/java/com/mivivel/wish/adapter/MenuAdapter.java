/*
 * A generic menu list that shows each item's display name and marks one selected row with a
 * selected label and a visible check icon. The label is chosen by runtime type: province, college
 * level, plan tag and grade tag items supply their own name field, and plain strings are shown as
 * they are. Selection is a single index, with -1 meaning none. It is set either together with new
 * items or afterwards through setSelectedPosition, which redraws the list.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.CollegeLevelItem;
import com.mivivel.wish.model.CollegePlanTaglItem;
import com.mivivel.wish.model.GradeTagItem;
import com.mivivel.wish.model.ProvinceItem;

import java.util.List;

public class MenuAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> items;
    /**
     * The value -1 matches no position, so every row starts unselected.
     */
    private int selectedPosition = -1;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * A position at or beyond the list size is ignored and the old selection stays, but the list
     * is still redrawn. Negative values pass the check, so -1 clears the selection. For example,
     * with three items, 5 keeps the old index and 2 selects the last row.
     */
    public void setSelectedPosition(int position) {
        if (position < items.size()) {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Stores the selection without setSelectedPosition's size check and without notifying, so the
     * caller triggers the redraw.
     */
    public void setItemsAndSelection(List<T> items, int selection) {
        setItems(items);
        this.selectedPosition = selection;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if (convertView != null) {
            holder = (MenuViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
            holder = new MenuViewHolder(convertView);
            convertView.setTag(holder);
        }
        T item = items.get(position);
        // An item of any other type sets no text, so a recycled row keeps its previous label.
        if (item instanceof ProvinceItem) {
            holder.nameView.setText(((ProvinceItem) item).name);
        } else if (item instanceof CollegeLevelItem) {
            holder.nameView.setText(((CollegeLevelItem) item).levelName);
        } else if (item instanceof CollegePlanTaglItem) {
            holder.nameView.setText(((CollegePlanTaglItem) item).name);
        } else if (item instanceof GradeTagItem) {
            holder.nameView.setText(((GradeTagItem) item).name);
        } else if (item instanceof String) {
            holder.nameView.setText((String) item);
        }
        if (selectedPosition == position) {
            holder.nameView.setSelected(true);
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setSelected(false);
            holder.selectView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class MenuViewHolder {
        private TextView nameView;
        private ImageView selectView;

        public MenuViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.item_name);
            selectView = (ImageView) view.findViewById(R.id.item_select);
        }
    }
}
