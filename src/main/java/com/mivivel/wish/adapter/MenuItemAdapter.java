/*
 * Generic single-choice menu list. The caller supplies data through setItems or setItemsAndSelect,
 * and getView chooses each row's text by the runtime type of its element. getView highlights the
 * row whose index equals selectedPosition, which starts at -1, so no row is highlighted at first.
 * Only setSelectedPosition calls notifyDataSetChanged. After setItems or setItemsAndSelect the
 * caller must refresh the list.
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
import com.mivivel.wish.model.CollegeTagItem;
import com.mivivel.wish.model.CollegeTypeItem;
import com.mivivel.wish.model.NationItem;
import com.mivivel.wish.model.ProvinceItem;

import java.util.List;

/**
 * 菜单项的适配器
 */
public class MenuItemAdapter<T> extends BaseAdapter {
    private Context context;
    // 数据
    private List<T> items;
    // 当前选择项
    private int selectedPosition = -1;

    /**
     * Items stay null until a setter runs, and getCount reports 0 until then.
     */
    public MenuItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * 根据position设置选择项
     *
     * @param position 选择的位置下标
     */
    public void setSelectedPosition(int position) {
        // Needs items to be set first. An index at or past the size is ignored, while a negative
        // index is stored, so -1 clears the highlight. The list refreshes either way.
        if (position < items.size()) {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Stores the selection without a bounds check and without a refresh, unlike
     * setSelectedPosition.
     */
    public void setItemsAndSelect(List<T> items, int selectedPosition) {
        setItems(items);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null when no list is set. Otherwise it returns the element itself, typed as T.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemViewHolder holder;
        if (convertView != null) {
            holder = (MenuItemViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
            holder = new MenuItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        // 根据元素类型的不同，设置内容
        T model = items.get(position);
        // Only these four model types and String set the text. For any other type, the reused row
        // keeps its previous text.
        if (model instanceof ProvinceItem) {
            holder.nameText.setText(((ProvinceItem) model).name);
        } else if (model instanceof NationItem) {
            holder.nameText.setText(((NationItem) model).nation);
        } else if (model instanceof CollegeTagItem) {
            holder.nameText.setText(((CollegeTagItem) model).name);
        } else if (model instanceof CollegeTypeItem) {
            holder.nameText.setText(((CollegeTypeItem) model).name);
        } else if (model instanceof String) {
            holder.nameText.setText((String) model);
        }
        // 设置选择状态
        if (selectedPosition == position) {
            holder.nameText.setSelected(true);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setSelected(false);
            holder.selectedIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the name text and the selection icon once per inflated row.
     */
    class MenuItemViewHolder {
        private TextView nameText;
        private ImageView selectedIcon;

        public MenuItemViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.item_name);
            selectedIcon = (ImageView) view.findViewById(R.id.item_select);
        }
    }
}
