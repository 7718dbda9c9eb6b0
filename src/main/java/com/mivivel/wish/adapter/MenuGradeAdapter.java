/*
 * Backs a grade menu list with one row per grade tag and keeps a checked flag per row index. The
 * constructor seeds the flag map with false for every index. setCheckedPosition rewrites every
 * flag so at most one is true, then refreshes. getView reads the flag for its row to set the
 * text's checked state and the icon's visibility. Inflated rows are reused through a holder kept
 * in the view's tag.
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
import com.mivivel.wish.model.GradeTagItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 年级菜单的适配器
 */
public class MenuGradeAdapter extends BaseAdapter {
    private Context context;
    // 数据
    private List<GradeTagItem> items;
    // 选中状态
    private volatile Map<Integer, Boolean> checkedStates = new HashMap<>();

    /**
     * A null or empty list leaves items null, so getCount returns 0 and no flags are stored; a
     * list of 3 gets keys 0, 1 and 2, all false.
     */
    public MenuGradeAdapter(Context context, List<GradeTagItem> items) {
        this.context = context;
        // 清除选择项
        checkedStates.clear();
        // 初始化数据
        if (items != null && items.size() > 0) {
            this.items = items;
            for (int i = 0; i < items.size(); ++i) {
                checkedStates.put(i, false);
            }
        } else {
            this.items = null;
        }
    }

    /**
     * 设置选择项
     *
     * @param position 需要选择的下标
     */
    public void setCheckedPosition(int position) {
        // Needs a non-empty list from the constructor, because items.size() is read here. A
        // position at or past the size leaves every flag unchanged. A negative position still runs
        // the loop, so -1 sets every flag false. The list refreshes in every case.
        if (position < items.size()) {
            for (int i = 0; i < checkedStates.size(); ++i) {
                checkedStates.put(i, i == position);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuGradeViewHolder holder;
        if (convertView != null) {
            holder = (MenuGradeViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_grade_item, null);
            holder = new MenuGradeViewHolder(convertView);
            convertView.setTag(holder);
        }
        // 设置文本
        GradeTagItem item = items.get(position);
        holder.nameText.setText(item.name);
        // 设置状态
        if (checkedStates.get(position) != null && checkedStates.get(position)) {
            holder.nameText.setChecked(true);
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setChecked(false);
            // INVISIBLE keeps the icon's space, so unchecked rows keep the same layout as the
            // checked one.
            holder.statusIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Looks up the two child views once per inflated row so that reused rows skip findViewById.
     */
    class MenuGradeViewHolder {
        private CheckedTextView nameText;
        private ImageView statusIcon;

        public MenuGradeViewHolder(View view) {
            nameText = (CheckedTextView) view.findViewById(R.id.item_name);
            statusIcon = (ImageView) view.findViewById(R.id.iv_status);
        }
    }
}
