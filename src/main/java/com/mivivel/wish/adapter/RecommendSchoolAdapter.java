/*
 * Supplies a ListView with recommended-school rows showing a logo, name and enrollment count.
 * setSchools replaces the list and addSchools appends to it; neither notifies the view. Rows are
 * recycled through a holder kept in each view's tag.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.model.RecommendSchoolInfo;

import java.util.List;

/**
 * 推荐学校Adapter
 */
public class RecommendSchoolAdapter extends BaseAdapter {
    private List<RecommendSchoolInfo.ResultBean.ListBean> schools;
    private Context context;

    public RecommendSchoolAdapter(Context context) {
        this.context = context;
    }

    public void setSchools(List<RecommendSchoolInfo.ResultBean.ListBean> schools) {
        this.schools = schools;
    }

    public void addSchools(List<RecommendSchoolInfo.ResultBean.ListBean> schools) {
        if (schools != null && schools.size() > 0) {
            // Null or empty input is ignored. Other input is appended to the list from setSchools,
            // which must have been called first.
            this.schools.addAll(schools);
        }
    }

    @Override
    public int getCount() {
        return schools != null ? schools.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return schools != null ? schools.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendSchoolViewHolder holder;
        if (convertView == null) {
            holder = new RecommendSchoolViewHolder();
            // Inflates without a parent, so the row's layout parameters come from the ListView
            // rather than the layout's root.
            convertView = LayoutInflater.from(context).inflate(R.layout.college_list_item, null);
            holder.logoView = (ImageView) convertView.findViewById(R.id.college_logo);
            holder.nameView = (TextView) convertView.findViewById(R.id.college_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.college_address);
            holder.codeView = (TextView) convertView.findViewById(R.id.college_code);
            holder.sortView = (TextView) convertView.findViewById(R.id.college_sort);

            convertView.setTag(holder);
        } else {
            holder = (RecommendSchoolViewHolder) convertView.getTag();
        }

        RecommendSchoolInfo.ResultBean.ListBean school = schools.get(position);
        if (school != null) {
            if (!TextUtils.isEmpty(school.getName())) {
                holder.nameView.setText(school.getName());
            } else {
                holder.nameView.setText("");
            }

            // Without a logo, any pending Picasso load for this recycled ImageView is cancelled
            // and the image cleared. This keeps a previous school's logo from appearing on this
            // row.
            if (!TextUtils.isEmpty(school.getLogo())) {
                Picasso.with(context).load(school.getLogo()).into(holder.logoView);
            } else {
                Picasso.with(context).cancelRequest(holder.logoView);
                holder.logoView.setImageDrawable(null);
            }

            // An enrollment of 0 or less shows the null_hint string instead of a number.
            if (school.getEnrollment() <= 0) {
                holder.sortView.setText(context.getString(R.string.null_hint));
            } else {
                holder.sortView.setText(school.getEnrollment() + "");
            }

        }
        return convertView;
    }

    public class RecommendSchoolViewHolder {
        /**
         * The address and code views are looked up but never filled by getView.
         */
        ImageView logoView;
        TextView nameView;
        TextView addressView;
        TextView codeView;
        TextView sortView;
    }
}
