/*
 * Backs a two-level expandable list of popular majors. Each MajorHotItem group shows a name and an
 * expand indicator, and each entry in its subList becomes a child row showing a major name and its
 * parent name. Lookups go through getGroupItem and getChildItem, and both kinds of row are
 * recycled with holders stored in the view tag. setGroups replaces the data, and counting treats a
 * null list, group or subList as zero.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorHotItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业热招
 */

public class MajorHotAdapter extends BaseExpandableListAdapter {

    private List<MajorHotItem> groups;

    private Context context;

    public MajorHotAdapter(Context context) {
        this.context = context;
        // Starts empty, so the list shows nothing and does no null lookups before setGroups is
        // called.
        groups = new ArrayList<>();
    }

    public MajorHotItem getGroupItem(int position) {
        return groups == null ? null : groups.get(position);
    }

    /**
     * Indexes straight into the group's subList; the list view asks only for child positions below
     * getChildrenCount, which keeps the index in range.
     */
    public MajorHotItem getChildItem(int groupPosition, int childPosition) {
        MajorHotItem item = null;
        if (groups != null) {
            MajorHotItem group = groups.get(groupPosition);
            item = group == null ? null : group.subList.get(childPosition);
        }

        return item;
    }

    /**
     * Replaces the reference only; the list view redraws after notifyDataSetChanged.
     */
    public void setGroups(List<MajorHotItem> groups) {
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            // Inflated without a parent, leaving the layout params to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.advice_major_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.major_name);
            holder.parentNameView = (TextView) convertView.findViewById(R.id.major_parent);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // A null child skips both setters, so a recycled row keeps its earlier texts.
        MajorHotItem majorItem = getChildItem(groupPosition, childPosition);
        // Name and parent name are set independently. An empty value clears that view's text.
        if (majorItem != null) {
            if (!TextUtils.isEmpty(majorItem.name)) {
                holder.nameView.setText(majorItem.name);
            } else {
                holder.nameView.setText("");
            }

            if (!TextUtils.isEmpty(majorItem.parentName)) {
                holder.parentNameView.setText(majorItem.parentName);
            } else {
                holder.parentNameView.setText("");
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // 获取当前父组下的子元素个数
        int count = 0;
        if (groups != null) {
            MajorHotItem item = groups.get(groupPosition);
            // A group with no subList counts as having no children.
            count = item == null || item.subList == null ? 0 : item.subList.size();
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
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Group rows use their own layout and holder class, kept apart from child rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.advice_major_cate_item, null);
            holder = new GroupViewHolder();
            holder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
            holder.nameView = (TextView) convertView.findViewById(R.id.major_cate_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        MajorHotItem groupItem = getGroupItem(groupPosition);
        // A null group leaves the existing text; an empty name clears it.
        if (groupItem != null && !TextUtils.isEmpty(groupItem.name)) {
            holder.nameView.setText(groupItem.name);
        } else if (groupItem != null) {
            holder.nameView.setText("");
        }

        // 根据是否展开来设置ImageView的图片
        if (isExpanded) {
            // Set on every bind so a recycled header matches its current expand state.
            holder.indicator.setImageResource(R.drawable.college_cate_expand_icon);
        } else {
            holder.indicator.setImageResource(R.drawable.college_cate_noexpand_icon);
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

    /**
     * Caches the two child text views, found once at inflation.
     */
    private static class ChildViewHolder {
        TextView nameView;
        TextView parentNameView;
    }

    private static class GroupViewHolder {
        ImageView indicator;
        TextView nameView;
    }
}
