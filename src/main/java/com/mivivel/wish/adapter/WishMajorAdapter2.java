/*
 * RecyclerView adapter for the majors of one wish entry, one row per list slot. A slot whose item
 * is null or has an empty majorId shows the no-data layout in place of the data layout. Filled
 * rows show a 1-based position unless hidePosition is set, then the code and name with "-" for
 * empty values, and a result and recommendation pair chosen from showResult, hidePosition and the
 * SuggestionItem. Clicks on the recommendation cell reach WishMajorSelectListener.onMajorSelected
 * with that row's item.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.listener.WishMajorSelectListener;
import com.mivivel.wish.model.SuggestionItem;
import com.mivivel.wish.model.WishMajorItem;

import java.util.List;

/**
 * 志愿的专业适配器
 */
class WishMajorAdapter2 extends RecyclerView.Adapter {
    private List<WishMajorItem> majors;
    private boolean showResult = false;     // 是否显示处理结果
    private boolean hidePosition = false;   // 是否隐藏志愿位置
    private SuggestionItem suggestion;
    private LayoutInflater inflater;
    private WishMajorSelectListener itemClickListener;

    /**
     * The flags come from the constructor, and one inflater is built from the context and reused
     * for every row.
     */
    WishMajorAdapter2(Context context, boolean hidePosition, boolean showResult) {
        this.showResult = showResult;
        this.hidePosition = hidePosition;
        inflater = LayoutInflater.from(context);
    }

    public WishMajorViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_baokao_major, parent, false);
        return new WishMajorViewHolder(itemView);
    }

    public void bindViewHolder(WishMajorViewHolder holder, int position) {
        // Set on every bind, so a replaced listener also reaches recycled holders.
        holder.setItemClickListener(itemClickListener);
        // An empty slot is a null item or one without a majorId; it gets the no-data layout, and
        // every other field is skipped.
        if (majors.get(position) != null && !TextUtils.isEmpty(majors.get(position).majorId)) {
            holder.haveDataLayout.setVisibility(View.VISIBLE);
            holder.noDataLayout.setVisibility(View.GONE);

            if (hidePosition) {
                // INVISIBLE keeps the position column's space in the layout, which GONE would not.
                holder.posView.setVisibility(View.INVISIBLE);
            } else {
                holder.posView.setVisibility(View.VISIBLE);
                // Positions are shown 1-based: index 0 shows "1".
                holder.posView.setText(String.valueOf(position + 1));
            }

            WishMajorItem major = majors.get(position);
            if (!TextUtils.isEmpty(major.code)) {
                holder.codeView.setText(major.code);
            } else {
                holder.codeView.setText("-");
            }

            if (!TextUtils.isEmpty(major.name)) {
                holder.nameView.setText(major.name);
            } else {
                holder.nameView.setText("-");
            }

            // With showResult and hidePosition, only the row at suggestion.majorIndex gets an
            // enabled, checked 查看 cell and 不通过, while every other row gets 通过. With showResult
            // alone, every row shows 通过. Without showResult, suggestion.code 0 gives 通过, and any
            // other code leaves the result as "-". suggestion must be set before any row binds,
            // since this branch reads it on every filled row.
            if (showResult) {
                if (hidePosition) {
                    // Example: with majorIndex 2, position 2 shows 查看 and 不通过, while positions 0,
                    // 1 and 3 show "-" and 通过.
                    if (suggestion.majorIndex == position) {
                        holder.recommView.setChecked(true);
                        holder.recommView.setText("查看");
                        holder.recommView.setEnabled(true);
                        holder.resultView.setText("不通过");
                    } else {
                        holder.recommView.setChecked(false);
                        holder.recommView.setText("-");
                        holder.recommView.setEnabled(false);
                        holder.resultView.setText("通过");
                    }
                } else {
                    holder.recommView.setChecked(false);
                    holder.recommView.setText("-");
                    holder.recommView.setEnabled(false);
                    holder.resultView.setText("通过");
                }
            } else {
                if (suggestion.code == 0) {
                    holder.recommView.setChecked(false);
                    holder.recommView.setText("-");
                    holder.recommView.setEnabled(false);
                    holder.resultView.setText("通过");
                } else {
                    holder.recommView.setChecked(false);
                    holder.recommView.setText("-");
                    holder.recommView.setEnabled(false);
                    holder.resultView.setText("-");
                }
            }
        } else {
            holder.haveDataLayout.setVisibility(View.GONE);
            holder.noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setItemClickListener(WishMajorSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    void setSuggestion(SuggestionItem suggestion) {
        this.suggestion = suggestion;
    }

    public void setMajors(List<WishMajorItem> majors) {
        this.majors = majors;
    }

    void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    @Override
    public int getItemCount() {
        // There are zero rows until setMajors supplies a list.
        return majors == null ? 0 : majors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((WishMajorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    class WishMajorViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private TextView posView;
        private TextView codeView;
        private TextView nameView;
        private TextView resultView;
        private CheckedTextView recommView;
        private RelativeLayout haveDataLayout;
        private RelativeLayout noDataLayout;

        private WishMajorSelectListener itemClickListener;

        WishMajorViewHolder(View itemView) {
            super(itemView);
            posView = (TextView) itemView.findViewById(R.id.tv_major_pos);
            codeView = (TextView) itemView.findViewById(R.id.tv_major_code);
            nameView = (TextView) itemView.findViewById(R.id.tv_major_name);
            resultView = (TextView) itemView.findViewById(R.id.tv_major_result);
            recommView = (CheckedTextView) itemView.findViewById(R.id.tv_major_recomm);
            haveDataLayout = (RelativeLayout) itemView.findViewById(R.id.rl_have_data);
            noDataLayout = (RelativeLayout) itemView.findViewById(R.id.rl_no_data);

            // Both views call onClick, but only the recommendation cell's id is handled, so a
            // click on the no-data layout does nothing.
            noDataLayout.setOnClickListener(this);
            recommView.setOnClickListener(this);
        }

        public void setItemClickListener(WishMajorSelectListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                switch (view.getId()) {
                    case R.id.tv_major_recomm:
                        // A disabled recommendation cell delivers no clicks, so this runs only for
                        // the enabled 查看 row.
                        itemClickListener.onMajorSelected(majors.get(getAdapterPosition()), getAdapterPosition());
                        break;
                }
            }
        }
    }
}
