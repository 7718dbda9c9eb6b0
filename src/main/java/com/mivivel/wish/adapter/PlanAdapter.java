package com.mivivel.wish.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.activity.SelectMajorListActivity;
import com.mivivel.wish.model.wishForm.MajorBean;
import com.mivivel.wish.model.wishForm.UniversityBean;
import com.mivivel.wish.utils.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能志愿方案：每组一所院校（可修改专业），组内为所填专业
 */
public class PlanAdapter extends BaseExpandableListAdapter {
    private List<UniversityBean> universities;
    private Context context;

    public PlanAdapter(List<UniversityBean> universities, Context context) {
        this.universities = universities;
        this.context = context;
    }

    public void setUniversities(List<UniversityBean> universities) {
        this.universities = universities;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return universities == null ? 0 : universities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<MajorBean> majors = universities.get(groupPosition).getMajor();
        return majors == null ? 0 : majors.size();
    }

    @Override
    public UniversityBean getGroup(int groupPosition) {
        return universities.get(groupPosition);
    }

    @Override
    public MajorBean getChild(int groupPosition, int childPosition) {
        return universities.get(groupPosition).getMajor().get(childPosition);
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_plan_university, parent, false);
        }
        final UniversityBean university = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_university_name)).setText(
                AppInfo.indexToLetter(groupPosition) + " " + (university.getName() == null ? "待填报" : university.getName()));
        ((TextView) convertView.findViewById(R.id.tv_university_probability)).setText("录取概率" + university.getProbability() + "%");
        View modifyView = convertView.findViewById(R.id.tv_modify_major);
        // 已填学校才能修改专业；选好后 SelectMajorListActivity 改内存中的方案并回到本页
        modifyView.setVisibility(university.getUniversityId() == null ? View.GONE : View.VISIBLE);
        modifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectMajorListActivity.class);
                intent.putExtra("universityId", university.getUniversityId());
                intent.putExtra("refUniversityId", university.getUniversityRelationshipId());
                intent.putExtra("wishIndex", groupPosition);
                intent.putExtra("isChangeSchool", false);
                if (university.getMajor() != null) {
                    intent.putExtra("majorList", new ArrayList<>(university.getMajor()));
                    ArrayList<String> majorIds = new ArrayList<>();
                    for (MajorBean major : university.getMajor()) {
                        majorIds.add(major.getMajorId());
                    }
                    intent.putStringArrayListExtra("majorIds", majorIds);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_plan_major, parent, false);
        }
        MajorBean major = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_major_name)).setText(major.getName());
        ((TextView) convertView.findViewById(R.id.tv_major_probability)).setText("录取概率" + major.getProbability() + "%");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
