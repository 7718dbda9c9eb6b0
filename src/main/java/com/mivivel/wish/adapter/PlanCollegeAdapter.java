package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.model.WishMajorItem;
import com.mivivel.wish.utils.AppInfo;

import java.util.List;

/**
 * 我的志愿方案：每组一所院校，组内为所填专业
 */
public class PlanCollegeAdapter extends BaseExpandableListAdapter {
    private List<WishCollegeItem> colleges;
    private Context context;

    public PlanCollegeAdapter(List<WishCollegeItem> colleges, Context context, int levelId) {
        this.colleges = colleges;
        this.context = context;
    }

    public void setData(List<WishCollegeItem> colleges) {
        this.colleges = colleges;
    }

    @Override
    public int getGroupCount() {
        return colleges == null ? 0 : colleges.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<WishMajorItem> majors = colleges.get(groupPosition).major;
        return majors == null ? 0 : majors.size();
    }

    @Override
    public WishCollegeItem getGroup(int groupPosition) {
        return colleges.get(groupPosition);
    }

    @Override
    public WishMajorItem getChild(int groupPosition, int childPosition) {
        return colleges.get(groupPosition).major.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_plan_university, parent, false);
            convertView.findViewById(R.id.tv_modify_major).setVisibility(View.GONE);
        }
        WishCollegeItem college = getGroup(groupPosition);
        String name = college.name != null ? college.name : college.universityName;
        ((TextView) convertView.findViewById(R.id.tv_university_name)).setText(
                AppInfo.indexToLetter(college.index) + " " + (name == null ? "待填报" : name));
        ((TextView) convertView.findViewById(R.id.tv_university_probability)).setText(
                college.probability == null ? "" : "录取概率" + college.probability + "%");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_plan_major, parent, false);
        }
        WishMajorItem major = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_major_name)).setText(major.name);
        ((TextView) convertView.findViewById(R.id.tv_major_probability)).setText(
                major.probability == null ? "" : "录取概率" + major.probability + "%");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
