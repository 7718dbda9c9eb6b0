/*
 * Shows a list of major plan entries, each row holding a university name, a major name and a logo
 * loaded through Picasso. Callers replace the list with setItems or append to it with addItems.
 * Neither method calls notifyDataSetChanged, so the caller must do that after changing the items.
 * getView reuses row views through a holder kept in the view tag and fills each field from the
 * item at that position.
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
import com.mivivel.wish.model.MajorPlanItem;

import java.util.ArrayList;
import java.util.List;

public class MajorPlanAdapter extends BaseAdapter {
    private Context context;
    private List<MajorPlanItem> items;

    public MajorPlanAdapter(Context context) {
        this.context = context;
    }

    public MajorPlanItem getPlanItem(int index) {
        return items != null ? items.get(index) : null;
    }

    public void setItems(List<MajorPlanItem> items){
        this.items = items;
    }

    /**
     * Creates the list on first use, so appending works even before setItems has been called. A
     * null or empty argument leaves the list unchanged. After setItems(x), appended items go into
     * x itself, because setItems stores the reference.
     */
    public void addItems(List<MajorPlanItem> items){
        if (this.items == null){
            this.items = new ArrayList<MajorPlanItem>();
        }
        if (items != null && items.size()>0) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPlanItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MajorPlanViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new MajorPlanViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_college_plan, null);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.college_logo);
            viewHolder.universityNameView = (TextView) convertView.findViewById(R.id.college_name);
            viewHolder.majorNameView = (TextView) convertView.findViewById(R.id.major_name);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (MajorPlanViewHolder) convertView.getTag();
        }
        // A null entry sets nothing, so the recycled row keeps what the previous item left there.
        MajorPlanItem planItem = items.get(position);
        if (planItem != null){
            // An empty or null name falls back to "--", so a reused row never shows an earlier
            // item's text.
            if (!TextUtils.isEmpty(planItem.universityName)){
                viewHolder.universityNameView.setText(planItem.universityName);
            }else{
                viewHolder.universityNameView.setText("--");
            }
            if (!TextUtils.isEmpty(planItem.majorName)){
                viewHolder.majorNameView.setText(planItem.majorName);
            }else{
                viewHolder.majorNameView.setText("--");
            }
            // The default drawable is also loaded through Picasso rather than set directly. This
            // lets Picasso replace any pending URL load that is still bound to this recycled
            // ImageView.
            if (!TextUtils.isEmpty(planItem.logo)){
                Picasso.with(context).load(planItem.logo).into(viewHolder.logoView);
            }else{
                Picasso.with(context).load(R.drawable.college_default_icon).into(viewHolder.logoView);
            }
        }
        return convertView;
    }

    public class MajorPlanViewHolder{
        ImageView logoView;
        TextView universityNameView;
        TextView majorNameView;
    }
}
