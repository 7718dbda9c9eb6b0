/*
 * Presents a two-level list of majors in an expandable list view. Each top-level MajorItem is a
 * group, and the entries of its subList are that group's children. Group rows show the name with
 * the child count in parentheses and an expand or collapse icon, while child rows show only the
 * name. Group rows and child rows each recycle through their own holder stored in the view tag.
 * The data list starts empty and is replaced wholesale by setMajors.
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
import com.mivivel.wish.model.MajorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 院校专业可折叠列表
 */
public class MajorExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<MajorItem> majors;

    public MajorExpandableAdapter(Context context) {
        this.context = context;
        this.majors = new ArrayList<>();
    }

    /**
     * Returns null only when the list itself was set to null; an out-of-range position still
     * throws from List.get.
     */
    public MajorItem getGroupItem(int groupPosition) {
        return majors == null ? null : majors.get(groupPosition);
    }

    /**
     * Returns null when the list or the group entry is null; otherwise it indexes the group's
     * subList directly by childPosition.
     */
    public MajorItem getChildItem(int groupPosition, int childPosition) {
        MajorItem item = null;
        if (majors != null) {
            MajorItem parent = majors.get(groupPosition);
            item = parent == null ? null : parent.subList.get(childPosition);
        }
        return item;
    }

    /**
     * Replaces the list reference without notifying; passing null makes getGroupCount report zero
     * groups.
     */
    public void setMajors(List<MajorItem> majors) {
        this.majors = majors;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so every group reuses ids 0, 1, 2 and so on,
        // and hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MajorChildViewHolder childViewHolder;
        // Inflate and look up the name view only for a fresh row; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            childViewHolder = new MajorChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.college_major_item, null);
            childViewHolder.name = (TextView) convertView.findViewById(R.id.major_name);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (MajorChildViewHolder) convertView.getTag();
        }
        MajorItem child = getChildItem(groupPosition, childPosition);
        // With no child or no name, the recycled row's previous text is cleared.
        if (child != null && !TextUtils.isEmpty(child.name)) {
            childViewHolder.name.setText(child.name);
        } else {
            childViewHolder.name.setText("");
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (majors != null) {
            MajorItem parent = majors.get(groupPosition);
            // A null group or a null subList counts as zero children, so the list view requests no
            // child rows for that group.
            count = parent == null || parent.subList == null ? 0 : parent.subList.size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return majors == null ? 0 : majors.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MajorGroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.college_major_cate_item, null);
            groupViewHolder = new MajorGroupViewHolder();
            groupViewHolder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
            groupViewHolder.name = (TextView) convertView.findViewById(R.id.major_cate_name);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (MajorGroupViewHolder) convertView.getTag();
        }
        MajorItem group = getGroupItem(groupPosition);
        // Example: a group named X with three sub-majors shows "X(3)", and a null subList shows
        // "X(0)"; a missing group or an empty name clears the recycled text.
        if (group != null && !TextUtils.isEmpty(group.name)) {
            if (group.subList != null) {
                groupViewHolder.name.setText(group.name + "(" + group.subList.size() + ")");
            } else {
                groupViewHolder.name.setText(group.name + "(0)");
            }
        } else {
            groupViewHolder.name.setText("");
        }

        // The icon is set on every bind because a recycled row otherwise keeps the icon of the
        // group it last showed.
        if (isExpanded) {
            groupViewHolder.indicator.setImageResource(R.drawable.college_cate_expand_icon);
        } else {
            groupViewHolder.indicator.setImageResource(R.drawable.college_cate_noexpand_icon);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the expandable list view dispatch clicks on child rows.
        return true;
    }

    private static class MajorGroupViewHolder {
        ImageView indicator;
        TextView name;
    }

    private static class MajorChildViewHolder {
        TextView name;
    }
}
