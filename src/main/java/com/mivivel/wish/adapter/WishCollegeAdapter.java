/*
 * ListView adapter for the colleges of one wish. Each row shows an advice-grade badge, the college
 * logo from a URL or a default icon, the name, the enrollment plan and the admission probability.
 * Data comes from setItems and addItems, and neither refreshes the list. Inflated rows are reused
 * through a holder kept in the view's tag. Every field is rewritten on each bind so that a reused
 * row shows nothing from its previous item.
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
import com.mivivel.wish.model.WishCollegeItem;

import java.util.List;

/**
 * 志愿的院校列表适配器
 */
public class WishCollegeAdapter extends BaseAdapter {
    // 上下文
    private Context context;
    private int mode;
    // 数据
    private List<WishCollegeItem> items;
    // inflater
    private LayoutInflater inflater;

    public WishCollegeAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<WishCollegeItem> items) {
        this.items = items;
    }

    /**
     * Appends to the current list in place. setItems must have supplied a modifiable list first.
     * Null or empty input is ignored.
     */
    public void addItems(List<WishCollegeItem> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a boxed 0 rather than null when no list is set.
        return items == null ? 0 : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WishCollegeViewHolder holder;
        if (convertView == null) {
            // Inflates against the parent without attaching, as a ListView requires.
            convertView = inflater.inflate(R.layout.item_select_school, parent, false);
            holder = new WishCollegeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WishCollegeViewHolder) convertView.getTag();
        }
        WishCollegeItem item = items.get(position);
        // 文本设置
        holder.planLabel.setText(R.string.plan_enroll);
        // 图片设置
        Integer adviceType = item.adviceType;
        // Codes 1 to 4 and -1 load their badges through Picasso. Any other non-null code cancels a
        // pending load for this image and shows a plain color. Null cancels the load and clears
        // the image. The cancel stops a slow load started for the row's previous item from landing
        // on this item.
        if (adviceType != null) {
            switch (adviceType) {
                case 1:
                    Picasso.with(context).load(R.drawable.grade_one).into(holder.gradeImage);
                    break;
                case 2:
                    Picasso.with(context).load(R.drawable.grade_two).into(holder.gradeImage);
                    break;
                case 3:
                    Picasso.with(context).load(R.drawable.grade_three).into(holder.gradeImage);
                    break;
                case 4:
                    Picasso.with(context).load(R.drawable.grade_four).into(holder.gradeImage);
                    break;
                case -1:
                    Picasso.with(context).load(R.drawable.grade_five).into(holder.gradeImage);
                    break;
                default:
                    Picasso.with(context).cancelRequest(holder.gradeImage);
                    holder.gradeImage.setImageResource(R.color.b_c_f1f6f8);
                    break;
            }
        } else {
            Picasso.with(context).cancelRequest(holder.gradeImage);
            holder.gradeImage.setImageDrawable(null);
        }
        // 设置院校的logo
        if (!TextUtils.isEmpty(item.logo)) {
            Picasso.with(context).load(item.logo).into(holder.logoImage);
        } else {
            Picasso.with(context).load(R.drawable.college_default_icon).into(holder.logoImage);
        }
        // 设置院校名
        if (!TextUtils.isEmpty(item.name)) {
            holder.nameText.setText(item.name);
        } else {
            holder.nameText.setText("-");
        }
        // 计划数
        holder.planText.setText(item.enrollment != null ? String.valueOf(item.enrollment) : "-");
        // 概率
        holder.chanceText.setText(item.probability != null ? (item.probability + "%") : "-");
        return convertView;
    }

    /**
     * Caches the six child views once per inflated row.
     */
    class WishCollegeViewHolder {
        ImageView gradeImage;
        ImageView logoImage;
        TextView planText;
        TextView nameText;
        TextView chanceText;
        TextView planLabel;

        public WishCollegeViewHolder(View view) {
            gradeImage = (ImageView) view.findViewById(R.id.iv_college_grade);
            logoImage = (ImageView) view.findViewById(R.id.iv_college_logo);
            planText = (TextView) view.findViewById(R.id.tv_college_plan);
            nameText = (TextView) view.findViewById(R.id.tv_college_name);
            chanceText = (TextView) view.findViewById(R.id.tv_college_chance);
            planLabel = (TextView) view.findViewById(R.id.college_plan_label);
        }
    }
}
