/*
 * Builds a three-level list of majors. Top-level groups are rows of an outer expandable list. Each
 * child entry is rendered as its own inner ExpandableListView, backed by a MajorCateAdapter that
 * holds only that child. The inner list starts one row tall and is resized to fit its sub-entries
 * when it expands, and shrunk back when it collapses. Clicks on the inner list's children are
 * passed to the registered OnChildMajorClickListener with the outer group position, the outer
 * child position and the inner child position.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业列表
 */
public class NestedMajorAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<MajorItem> majors;
    private OnChildMajorClickListener listener;
    private String majorCodeTip;

    /**
     * Receives clicks from the third level; the arguments are, in order, the outer group, outer
     * child and inner child positions.
     */
    public interface OnChildMajorClickListener {
        void onChildClick2(int parentPosition, int groupPosition, int childPosition);
    }

    public NestedMajorAdapter(Context context) {
        this.context = context;
        this.majors = new ArrayList<>();
        this.majorCodeTip = context.getResources().getString(R.string.major_code_tip);
    }

    /**
     * Sets the list to one row of parent_expandable_list_height and removes the dividers and the
     * default group arrow, so the inner rows sit flush inside the outer list.
     */
    public ExpandableListView createListView() {
        ExpandableListView listView = new ExpandableListView(context);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int)context.getResources().getDimension(R.dimen.parent_expandable_list_height)));
        listView.setDividerHeight(0);
        listView.setChildDivider(null);
        listView.setGroupIndicator(null);
        return listView;
    }

    public MajorItem getGroupItem(int groupPosition) {
        return majors == null ? null : majors.get(groupPosition);
    }

    /**
     * Returns null when the list or the group entry is null; otherwise it indexes the group's
     * subList directly.
     */
    public MajorItem getChildItem(int groupPosition, int childPosition) {
        MajorItem item = null;
        if (majors != null) {
            MajorItem parent = majors.get(groupPosition);
            item = parent == null ? null : parent.subList.get(childPosition);
        }
        return item;
    }

    public void setListener(OnChildMajorClickListener listener) {
        this.listener = listener;
    }

    public void setMajors(List<MajorItem> majors) {
        this.majors = majors;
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
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Builds a new inner list and adapter on every call and ignores convertView, so child rows
        // are never recycled.
        final ExpandableListView listView = createListView();
        final ArrayList<MajorItem> item = new ArrayList<>();
        final MajorItem child = getChildItem(groupPosition, childPosition);
        // The inner adapter receives a one-element list holding just this child.
        item.add(child);
        final MajorCateAdapter adapter2 = new MajorCateAdapter(context, item);
        listView.setAdapter(adapter2);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition1, int childPosition1, long id) {
                if (listener != null) {
                    listener.onChildClick2(groupPosition, childPosition, childPosition1);
                }
                return false;
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: a child with 4 sub-entries expands to (4 + 1) times the row height, one
                // row more than its sub-entries. The dimension is cast to int before multiplying,
                // so rounding happens per row.
                int subNum = child.subList.size();
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (subNum + 1) * (int) context.getResources().getDimension(R.dimen.parent_expandable_list_height));
                listView.setLayoutParams(layoutParams);
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // On collapse the list shrinks back to the single-row height set in
                // createListView.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int)context.getResources().getDimension(R.dimen.parent_expandable_list_height));
                listView.setLayoutParams(layoutParams);
            }
        });
        return listView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (majors != null) {
            MajorItem parent = majors.get(groupPosition);
            // A null group counts as zero children.
            count = parent == null ? 0 : parent.subList.size();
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
        // Only the inflated view is reused; with no holder stored, both views are looked up by id
        // on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.college_major_cate_item, null);
        }
        ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator);
        TextView cateName = (TextView) convertView.findViewById(R.id.major_cate_name);
        cateName.setText(getGroupItem(groupPosition).name);
        if (isExpanded) {
            indicator.setImageResource(R.drawable.college_cate_expand_icon);
        } else {
            indicator.setImageResource(R.drawable.college_cate_noexpand_icon);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes the outer list treat child rows as not selectable; third-level
        // clicks go through each inner list's own child click listener.
        return false;
    }
}
