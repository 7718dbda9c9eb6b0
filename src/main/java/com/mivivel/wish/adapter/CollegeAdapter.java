/*
 * Feeds a list of colleges into a list view and inflates one row per college that shows the
 * college's name. The list is supplied by setColleges after construction. Until then the adapter
 * reports zero rows. Rows are recycled through a view holder kept in each row's tag.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.CollegeItem;

import java.util.List;

/**
 * 学校适配器
 */
public class CollegeAdapter extends BaseAdapter {
    private Context context;

    private List<CollegeItem> colleges;

    public CollegeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list reference as given and does not notify, so the caller must refresh
     * the list view after replacing it.
     */
    public void setColleges(List<CollegeItem> colleges) {
        this.colleges = colleges;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view asks for no row views before setColleges
        // is called.
        return colleges != null ? colleges.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return colleges != null ? colleges.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollegeViewHolder holder;
        // Only a fresh row is inflated and has its text views looked up; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new CollegeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.major_college_list_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.college_name);
            holder.major = (TextView) convertView.findViewById(R.id.college_major);
            convertView.setTag(holder);
        } else {
            holder = (CollegeViewHolder)convertView.getTag();
        }
        CollegeItem item = colleges.get(position);
        holder.name.setText(item.name);
        return convertView;
    }

    public class CollegeViewHolder {
        TextView name;
        TextView major;
    }
}
