/*
 * Backs a list view that shows majors to choose from. setMajors supplies the list and addMajors
 * appends to it. getView inflates a row or reuses one, taking its MajorViewHolder from the view
 * tag, and fills in the name, enrollment plan and probability. A row whose majorRejected is
 * positive is disabled and shows an icon. getCount reports zero until a list is set.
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

import com.mivivel.wish.R;
import com.mivivel.wish.model.WishMajorItem;

import java.util.List;

public class MajorSelectAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied: setMajors replaces it and addMajors calls addAll on it, so
     * the list given to setMajors must accept additions.
     */
    private List<WishMajorItem> majors;
    private int planType;
    private LayoutInflater inflater;

    public MajorSelectAdapter(Context context, int planType) {
        this.planType = planType;
        inflater = LayoutInflater.from(context);
    }

    public WishMajorItem getMajor(int index) {
        return majors.get(index);
    }

    public void setMajors(List<WishMajorItem> majors) {
        this.majors = majors;
    }

    /**
     * Appends to the list set earlier and ignores a null or empty argument; nothing here notifies
     * the view of the change.
     */
    public void addMajors(List<WishMajorItem> majors) {
        if (majors != null && majors.size() > 0) {
            this.majors.addAll(majors);
        }
    }

    @Override
    public int getCount() {
        // The null check lets the list view ask for a count before setMajors has run.
        return majors == null ? 0 : majors.size();
    }

    @Override
    public Object getItem(int position) {
        return getMajor(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the index rather than the major when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MajorViewHolder holder = null;
        // A fresh row stores its holder as the view tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_major, parent, false);
            holder = new MajorViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MajorViewHolder) convertView.getTag();
        }
        WishMajorItem wishMajor = majors.get(position);

        holder.planLabel.setText(R.string.plan_enroll);
        // A majorRejected of 0 or less keeps the row enabled and the icon gone; a value of 1
        // disables the row and shows the icon.
        convertView.setEnabled(wishMajor.majorRejected <= 0);
        holder.incompatibleIcon.setVisibility(wishMajor.majorRejected <= 0 ? View.GONE : View.VISIBLE);

        // A null or empty name shows "--" instead.
        if (!TextUtils.isEmpty(wishMajor.name)) {
            holder.nameView.setText(wishMajor.name);
        } else {
            holder.nameView.setText("--");
        }
        // set major enrollment plan
        holder.planView.setText(wishMajor.enrollment == null ? "-" : String.valueOf(wishMajor.enrollment));
        // Both fields can be null: probability 85 shows "85%" and null shows "-"; enrollment 30
        // shows "30".
        holder.probabilityView.setText(wishMajor.probability == null ? "-" : wishMajor.probability + "%");
        return convertView;
    }

    /**
     * Caches the row's child views once so each rebind avoids repeated lookups.
     */
    class MajorViewHolder {
        TextView nameView;
        TextView planView;
        TextView planLabel;
        TextView probabilityView;
        ImageView incompatibleIcon;

        public MajorViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.tv_major_name);
            planView = (TextView) convertView.findViewById(R.id.tv_major_plan);
            probabilityView = (TextView) convertView.findViewById(R.id.tv_major_probability);
            planLabel = (TextView) convertView.findViewById(R.id.major_plan_label);
            incompatibleIcon = (ImageView) convertView.findViewById(R.id.iv_incompatible);
        }
    }
}
