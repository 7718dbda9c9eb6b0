/*
 * Backs a two-level expandable list of major categories. Each MajorItem group shows a name and an
 * expand indicator, and the entries of its subList are the child rows. Groups and children are
 * addressed by list index: getGroupItem and getChildItem do the lookups that getGroup, getChild
 * and the view methods share. The list is given once in the constructor and read in place.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorItem;

import java.util.ArrayList;

/**
 * 专业分类适配器
 */

public class MajorCateAdapter extends BaseExpandableListAdapter {


    /**
     * Read directly; a null list yields zero groups.
     */
    private ArrayList<MajorItem> items;
    private Context context;

    private String tipText;

    public MajorCateAdapter(Context context, ArrayList<MajorItem> items) {
        this.context = context;
        this.items = items;
        // Loaded from resources at construction, so the context must be non-null here.
        this.tipText = context.getResources().getString(R.string.major_code_tip);
    }

    public MajorItem getGroupItem(int position) {
        return items == null ? null : items.get(position);
    }

    public MajorItem getChildItem(int groupPosition, int childPosition) {
        MajorItem item = null;
        if (items != null) {
            MajorItem group = items.get(groupPosition);
            // A null group yields a null child; otherwise the index goes straight into the group's
            // subList.
            item = group == null ? null : group.subList.get(childPosition);
        }

        return item;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and are unique only within a group; hasStableIds reports false
        // to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Only a missing view is inflated; no holder is kept, so the name view is found again on
        // every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.college_major_cate_item_third, null);
        }

        TextView nameView = (TextView) convertView.findViewById(R.id.major_name);
        MajorItem item = getChildItem(groupPosition, childPosition);
        // A null child leaves the recycled view's old name.
        if (item != null) {
            nameView.setText(item.name);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 获取当前父组下的子元素个数
        int count = 0;
        if (items != null) {
            MajorItem item = items.get(groupPosition);
            // Counts the entries in the group's subList; a null group counts as zero children.
            count = item == null ? 0 : item.subList.size();
        }

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // 获取组的个数
        return items != null ? items.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.college_major_cate_item_second, null);
        }

        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        TextView majorName = (TextView) convertView.findViewById(R.id.major_cate_name);

        // The group item is dereferenced directly, so every group index passed here needs a
        // non-null entry.
        majorName.setText(getGroupItem(groupPosition).name);

        // 根据是否展开来设置ImageView的图片
        if (isExpanded) {
            // The icon is reset on every bind so a recycled view shows the current expand state.
            indicator.setImageResource(R.drawable.college_cate_expand_icon);
        } else {
            indicator.setImageResource(R.drawable.college_cate_noexpand_icon);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // 组和子元素的ID是否稳定
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // 子元素是否可以被选中
        return true;
    }
}
