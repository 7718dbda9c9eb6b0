/*
 * ListView adapter for college rows backed by a list the caller hands in. setColleges keeps the
 * given reference rather than copying it, and neither setter calls notifyDataSetChanged, so the
 * caller must. getView inflates college_list_item for a new row, caches its five views in a
 * CollegeViewHolder tag, and then fills name, logo, city, type name and rank. It writes an empty
 * or placeholder value for each missing field, so a recycled row never shows an earlier college's
 * data.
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
import com.mivivel.wish.model.CollegeItem;

import java.util.List;

/**
 * 院校列表适配器
 */
public class CollegeListAdapter extends BaseAdapter {
    private Context context;
    private List<CollegeItem> colleges;

    public CollegeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only the reference is stored; changes made to that list show after the next
     * notifyDataSetChanged.
     */
    public void setColleges(List<CollegeItem> colleges) {
        this.colleges = colleges;
    }

    public void addColleges(List<CollegeItem> colleges) {
        // Null or empty input is ignored; new entries are appended to the list given to
        // setColleges.
        if (colleges != null && colleges.size() > 0) {
            this.colleges.addAll(colleges);
        }
    }

    @Override
    public int getCount() {
        // There are zero rows until setColleges supplies a list.
        return colleges != null ? colleges.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return colleges != null ? colleges.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollegeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CollegeViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.college_list_item, null);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.college_logo);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.college_name);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.college_address);
            viewHolder.codeView = (TextView) convertView.findViewById(R.id.college_code);
            viewHolder.sortView = (TextView) convertView.findViewById(R.id.college_sort);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CollegeViewHolder) convertView.getTag();
        }
        CollegeItem college = colleges.get(position);
        if (college != null) {
            if (!TextUtils.isEmpty(college.name)) {
                viewHolder.nameView.setText(college.name);
            } else {
                viewHolder.nameView.setText("");
            }
            if (!TextUtils.isEmpty(college.logo)) {
                Picasso.with(context).load(college.logo).into(viewHolder.logoView);
            } else {
                // Cancels any pending load for this reused ImageView, so an earlier college's logo
                // can't arrive after the view is cleared.
                Picasso.with(context).cancelRequest(viewHolder.logoView);
                viewHolder.logoView.setImageDrawable(null);
            }
            if (!TextUtils.isEmpty(college.city)) {
                viewHolder.addressView.setText(college.city);
            } else {
                viewHolder.addressView.setText("");
            }
            if (!TextUtils.isEmpty(college.universityTypeName)) {
                viewHolder.codeView.setText(college.universityTypeName);
            } else {
                viewHolder.codeView.setText("");
            }
            // A rank of zero or less shows the null_hint string. Example: rank 12 shows "12",
            // while rank 0 shows the hint.
            if (college.generalRank <= 0) {
                viewHolder.sortView.setText(context.getString(R.string.null_hint));
            } else {
                viewHolder.sortView.setText(college.generalRank + "");
            }
        }
        return convertView;
    }

    /**
     * Holds a row's views so findViewById runs only when that row is first inflated.
     */
    public class CollegeViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView addressView;
        TextView codeView;
        TextView sortView;
    }
}
