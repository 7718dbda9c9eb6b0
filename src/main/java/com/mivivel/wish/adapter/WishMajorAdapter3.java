/*
 * Binds wish-major entries as one item type in a multi-type RecyclerView. A row is shown either
 * filled, with code, name, probability and match star, or as an empty placeholder. Edit mode swaps
 * the clickable detail area for edit controls, and fillType decides whether the match star can
 * appear. Each bind installs a fresh per-row listener on the holder, which forwards row actions to
 * itemListener with the item from that bind and the adapter position.
 */
package com.mivivel.wish.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.multirecyclerview.ItemViewBinder;
import com.mivivel.wish.R;
import com.mivivel.wish.listener.WishMajorActionListener;
import com.mivivel.wish.model.WishMajorItem;

/**
 * 志愿专业适配器
 */
public class WishMajorAdapter3 extends ItemViewBinder {

    /**
     * The forwarding listener calls this without a null check, so it must be set before any row
     * can be clicked.
     */
    private WishMajorActionListener itemListener;
    private boolean editable = false;
    private boolean highlightEmpty = false; // 空专业是否高亮显示
    /**
     * -1 by default; only the value 1 lets the match star appear.
     */
    private int fillType = -1;

    public WishMajorAdapter3(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected RecyclerView.ViewHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item) {
        bindMajor((WishMajorViewHolder) holder, (WishMajorItem) item);
    }

    protected void bindMajor(WishMajorViewHolder holder, final WishMajorItem majorItem) {
        // A row counts as filled only when majorId is non-empty. Otherwise the placeholder is
        // shown, and the filled views keep whatever a recycled holder last displayed.
        if (!TextUtils.isEmpty(majorItem.majorId)) {
            // isCheckServer rows get the red outline; resetting the background to 0 otherwise
            // clears it on recycled holders.
            if (majorItem.isCheckServer) {
                holder.haveDataLayout.setBackgroundResource(R.drawable.red_shape_bg);
            } else {
                holder.haveDataLayout.setBackgroundResource(0);
            }
            holder.haveDataLayout.setVisibility(View.VISIBLE);
            holder.noDataLayout.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the space of the position text reserved in the
            // layout.
            holder.positionText.setVisibility(View.INVISIBLE);
            holder.codeText.setText(!TextUtils.isEmpty(majorItem.code) ? majorItem.code : "--");
            holder.nameText.setText(!TextUtils.isEmpty(majorItem.name) ? majorItem.name : "--");
            // Example: a probability whose string form is 85 renders as "85%", since %% in the
            // format is a literal percent sign; a null probability shows "-".
            holder.probabilityText.setText(majorItem.probability != null ? String.format("%s%%", String.valueOf(majorItem.probability)) : "-");
            if (fillType == 1) {
                if (majorItem.matched) {
                    holder.matchIcon.setBackgroundResource(R.drawable.volunteer_star);
                } else {
                    holder.matchIcon.setBackgroundResource(0);
                }
            } else {
                holder.matchIcon.setBackgroundResource(0);
            }
            // In edit mode the detail area is disabled, so taps on it no longer reach onClick, and
            // the editor controls are shown instead.
            if (editable) {
                holder.detailLayout.setEnabled(false);
                holder.editorLayout.setVisibility(View.VISIBLE);
            } else {
                holder.detailLayout.setEnabled(true);
                holder.editorLayout.setVisibility(View.GONE);
            }
        } else {
            holder.haveDataLayout.setVisibility(View.GONE);
            holder.noDataLayout.setVisibility(View.VISIBLE);
            // Empty rows get the red outline when highlightEmpty is set, or a white background
            // otherwise.
            if (highlightEmpty) {
                holder.noDataLayout.setBackgroundResource(R.drawable.red_shape_bg);
            } else {
                holder.noDataLayout.setBackgroundResource(R.color.white);
            }
        }
        holder.itemView.setTag(majorItem);
        // Each bind creates a new listener that captures this bind's majorItem, so the item the
        // holder passes in is ignored and the bound item is forwarded instead.
        holder.setListener(new WishMajorActionListener() {
            @Override
            public void onMajorClick(WishMajorItem item, int pos) {
                itemListener.onMajorClick(majorItem, pos);
            }

            @Override
            public void onMajorLongClick(WishMajorItem item, int pos) {
                itemListener.onMajorLongClick(majorItem, pos);
            }

            @Override
            public void onMajorEdit(WishMajorItem item, int pos) {
                itemListener.onMajorEdit(majorItem, pos);
            }

            @Override
            public void onMajorDelete(WishMajorItem item, int pos) {
                itemListener.onMajorDelete(majorItem, pos);
            }
        });
    }

    public void setItemListener(WishMajorActionListener listener) {
        this.itemListener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    protected WishMajorViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_zj_wish_major, parent, false);
        return new WishMajorViewHolder(view);
    }

    public void setHighlightEmpty(boolean highlightEmpty) {
        this.highlightEmpty = highlightEmpty;
    }

    static class WishMajorViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private TextView positionText;
        private TextView codeText;
        private TextView nameText;
        private TextView probabilityText;
        private ImageView matchIcon;

        private LinearLayout detailLayout;
        private LinearLayout editorLayout;

        private ImageView deleteButton;
        private ImageView updateButton;

        private RelativeLayout haveDataLayout;
        private RelativeLayout noDataLayout;

        private WishMajorActionListener listener;

        WishMajorViewHolder(View itemView) {
            super(itemView);
            positionText = (TextView) itemView.findViewById(R.id.tv_major_pos);
            codeText = (TextView) itemView.findViewById(R.id.tv_major_code);
            nameText = (TextView) itemView.findViewById(R.id.tv_major_name);
            probabilityText = (TextView) itemView.findViewById(R.id.tv_major_probability);
            matchIcon = (ImageView) itemView.findViewById(R.id.iv_match);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.ll_major_detail);
            editorLayout = (LinearLayout) itemView.findViewById(R.id.ll_major_editor);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_major_delete);
            updateButton = (ImageView) itemView.findViewById(R.id.iv_major_update);
            haveDataLayout = (RelativeLayout) itemView.findViewById(R.id.rl_have_data);
            noDataLayout = (RelativeLayout) itemView.findViewById(R.id.rl_no_data);
            // All four clickable parts share this holder's single onClick, which dispatches by
            // view id.
            noDataLayout.setOnClickListener(this);
            detailLayout.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            updateButton.setOnClickListener(this);
        }

        /**
         * Replaced on every bind by the forwarding listener built in bindMajor.
         */
        void setListener(WishMajorActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Each case passes getAdapterPosition, which is RecyclerView.NO_POSITION (-1) while
            // the item is being removed or before the holder is laid out.
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.rl_no_data: // 没有数据
                        listener.onMajorLongClick((WishMajorItem) v.getTag(), getAdapterPosition());
                        break;
                    case R.id.ll_major_detail: // 获取详情
                        listener.onMajorClick((WishMajorItem) v.getTag(), getAdapterPosition());
                        break;
                    case R.id.iv_major_delete: // 删除
                        listener.onMajorEdit((WishMajorItem) v.getTag(), getAdapterPosition());
                        break;
                    case R.id.iv_major_update: // 修改
                        listener.onMajorDelete((WishMajorItem) v.getTag(), getAdapterPosition());
                        break;
                }
            }
        }
    }
}
