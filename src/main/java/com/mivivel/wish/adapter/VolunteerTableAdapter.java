/*
 * Shows the user's saved wish tables in a RecyclerView. The framework callbacks delegate to
 * createItemViewHolder and bindViewHolder. These fill in the name, batch, source, update time and
 * a status badge from each WishPlanItem. A tap on a row goes from its holder to the
 * CountChangeListener with the holder's current adapter position. The setters for items and the
 * listener don't refresh, so the caller must notify the adapter afterwards.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.listener.CountChangeListener;
import com.mivivel.wish.model.WishPlanItem;
import com.mivivel.wish.utils.CommonUtils;

import java.util.List;

/**
 * 志愿表管理的适配器
 */
public class VolunteerTableAdapter extends RecyclerView.Adapter {
    // 上下文
    private Context context;
    // 数据
    private List<WishPlanItem> items;
    // Inflater
    private LayoutInflater inflater;
    // 回调接口
    private CountChangeListener clickListener;

    public VolunteerTableAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public VolunteerTableViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        return new VolunteerTableViewHolder(inflater.inflate(R.layout.item_volunteer_table, parent, false));
    }

    /**
     * Needs setItems first and does no bounds or null check.
     */
    public WishPlanItem getItem(int pos) {
        return items.get(pos);
    }

    public List<WishPlanItem> getItems() {
        return this.items;
    }

    public void bindViewHolder(VolunteerTableViewHolder holder, int position) {
        WishPlanItem item = items.get(position);
        // 设置Tag
        holder.itemView.setTag(items.get(position));
        // 设置回调
        holder.setClickListener(clickListener);
        // 填充数据
        // 名称
        holder.nameText.setText(!TextUtils.isEmpty(item.name) ? item.name : "--");
        // 批次名称
        holder.levelText.setText(!TextUtils.isEmpty(item.levelName) ? item.levelName : "--");
        // 来源
        holder.sourceText.setText(item.source == 1 ? "来自智能化设计" : "来自个性化设计");
        // 更新
        String update = item.status == -1 ?
                "--" : CommonUtils.formatSmartDate(item.lastUpdated);
        // A status of -1 skips date formatting and sets "--". That string is not empty, so the row
        // shows "更新: --". When formatSmartDate returns an empty string, the row shows a bare "--"
        // instead.
        if (!TextUtils.isEmpty(update)) {
            holder.timeText.setText(String.format("更新: %s", update));
        } else {
            holder.timeText.setText("--");
        }
        // 状态
        int status = item.status;
        // Only codes 11, 13, 15, 19 and 29 have badges. Any other code loads a plain color
        // resource, so a reused row never keeps an older badge.
        if (status == 11) {
            // 未审核
            Picasso.with(context).load(R.drawable.shen_he_unready).into(holder.statusIcon);
        } else if (status == 13) {
            // 审核中
            Picasso.with(context).load(R.drawable.shen_he_ing).into(holder.statusIcon);
        } else if (status == 15) {
            // 审核失败
            Picasso.with(context).load(R.drawable.shen_he_failed).into(holder.statusIcon);
        } else if (status == 19) {
            // 审核成功
            Picasso.with(context).load(R.drawable.shen_he_success).into(holder.statusIcon);
        } else if (status == 29) {
            // 参报成功
            Picasso.with(context).load(R.drawable.can_bao_success).into(holder.statusIcon);
        } else {
            // 清空
            Picasso.with(context).load(R.color.b_c_f1f6f8).into(holder.statusIcon);
        }
    }

    public void setOnItemClickListener(CountChangeListener listener) {
        this.clickListener = listener;
    }


    public void setItems(List<WishPlanItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VolunteerTableViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Listens for clicks on the whole row view, not on a child widget.
     */
    class VolunteerTableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 回调方法
        private CountChangeListener clickListener;

        // 组件
        private TextView nameText;
        private TextView levelText;
        private TextView sourceText;
        private TextView timeText;
        private ImageView statusIcon;

        VolunteerTableViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            nameText = view.findViewById(R.id.tv_volunteer_name);
            levelText = view.findViewById(R.id.tv_volunteer_level_name);
            sourceText = view.findViewById(R.id.tv_volunteer_from);
            timeText = view.findViewById(R.id.tv_volunteer_time);
            statusIcon = view.findViewById(R.id.iv_volunteer_status);
        }

        public void setClickListener(CountChangeListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition reflects moves made since binding, and it returns -1
                // (NO_POSITION) while the row is being removed.
                clickListener.onCountChanged(getAdapterPosition());
            }
        }
    }
}
