/*
 * Renders the rows of a wish-college list. Each WishCollegeItem becomes a row showing its
 * position, code and name, or an empty placeholder when it has no university id. Three flags on
 * the adapter shape binding: editable shows the edit controls and disables detail clicks,
 * emptyHighlight draws placeholders on a red background, and mode 1 stars matched colleges. Each
 * bind gives the holder a fresh listener that forwards clicks to the adapter's listener with the
 * college bound at that moment. The overridden base methods route holder creation to
 * createItemHolder and binding to bindItem.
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

import com.mivivel.wish.R;
import com.mivivel.wish.listener.WishCollegeActionListener;
import com.mivivel.wish.model.WishCollegeItem;

/**
 * 愿望院校列表适配器
 */

public class WishCollegeAdapter3 extends com.multirecyclerview.b {

    /**
     * Read when a click arrives, not at bind time, so it can be set after rows are bound as long
     * as it is set before any click.
     */
    private WishCollegeActionListener listener;

    /**
     * Set in the constructor or through setEditable, and applied only to rows bound after the
     * change.
     */
    private boolean editable = false;

    private boolean emptyHighlight = false;

    /**
     * Defaults to -1; only 1 turns on match stars, and every other value clears them.
     */
    private int mode = -1;

    public WishCollegeAdapter3(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected RecyclerView.ViewHolder a(LayoutInflater inflater, ViewGroup parent) {
        return createItemHolder(inflater, parent);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void a(RecyclerView.ViewHolder holder, Object item) {
        // The casts are unchecked: holders come from createItemHolder, and items are expected to
        // be WishCollegeItem or null.
        CollegeViewHolder h = (CollegeViewHolder) holder;
        WishCollegeItem college = (WishCollegeItem) item;
        bindItem(h, college);
    }

    /**
     * 绑定院校数据
     */
    protected void bindItem(CollegeViewHolder holder, final WishCollegeItem college) {
        // 设置序号
        if (college != null) {
            // Shows a one-based number, so index 0 displays "1"; a null college keeps the recycled
            // number.
            holder.positionView.setText(String.valueOf(college.index + 1));
        }

        // 显示标题栏编辑按钮
        if (editable) {
            holder.titleEditorLayout.setVisibility(View.VISIBLE);
        } else {
            holder.titleEditorLayout.setVisibility(View.GONE);
        }

        // A slot counts as empty when the college is null or has no university id. The data and
        // empty layouts are toggled as a pair so a recycled row never shows both.
        if (college == null || TextUtils.isEmpty(college.universityId)) {
            holder.dataLayout.setVisibility(View.GONE);
            holder.emptyLayout.setVisibility(View.VISIBLE);
            // The background is set in both branches so a recycled placeholder drops an old
            // highlight.
            if (emptyHighlight) {
                holder.emptyBackground.setBackgroundResource(R.drawable.red_shape_bg);
            } else {
                holder.emptyBackground.setBackgroundResource(R.color.white);
            }
        } else {
            holder.dataLayout.setVisibility(View.VISIBLE);
            holder.emptyLayout.setVisibility(View.GONE);
            // A missing code or name shows "--" instead of the previous row's text.
            if (!TextUtils.isEmpty(college.code)) {
                holder.codeView.setText(college.code);
            } else {
                holder.codeView.setText("--");
            }

            if (!TextUtils.isEmpty(college.name)) {
                holder.nameView.setText(college.name);
            } else {
                holder.nameView.setText("--");
            }
          /*
          mode 为 1 时标记匹配的高校
           */
            if (mode == 1) {
                if (college.matched) {
                    holder.matchIcon.setBackgroundResource(R.drawable.volunteer_star);
                } else {
                    // Clearing with resource 0 removes a star left on a recycled row.
                    holder.matchIcon.setBackgroundResource(0);
                }
            } else {
                holder.matchIcon.setBackgroundResource(0);
            }


            // 编辑模式不能查看详情
            if (editable) {
                // A disabled detail layout does not fire its click listener, so detail clicks stop
                // while editing.
                holder.detailLayout.setEnabled(false);
                holder.editorLayout.setVisibility(View.VISIBLE);
            } else {
                holder.detailLayout.setEnabled(true);
                holder.editorLayout.setVisibility(View.GONE);
            }
        }
        // 绑定数据
        holder.itemView.setTag(college);
        // The wrapper ignores the item its callbacks receive and always forwards the college
        // captured at this bind, together with the position the holder reports.
        holder.setListener(new WishCollegeActionListener() {
            @Override
            public void onCollegeClick(WishCollegeItem college1, int position) {
                listener.onCollegeClick(college, position);
            }

            @Override
            public void onCollegeLongClick(WishCollegeItem college1, int position) {
                listener.onCollegeLongClick(college, position);
            }

            @Override
            public void onCollegeEdit(WishCollegeItem college1, int position) {
                listener.onCollegeEdit(college, position);
            }

            @Override
            public void onCollegeDelete(WishCollegeItem college1, int position) {
                listener.onCollegeDelete(college, position);
            }
        });
    }

    public void setListener(WishCollegeActionListener listener) {
        this.listener = listener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * A subclass can override this to inflate a different layout while reusing bindItem.
     */
    protected CollegeViewHolder createItemHolder
            (LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_zj_wish_college, parent, false);
        return new CollegeViewHolder(itemView);
    }

    /**
     * Like the other flags, the change shows only on rows bound afterwards.
     */
    public void setEmptyHighlight(boolean emptyHighlight) {
        this.emptyHighlight = emptyHighlight;
    }

    /**
     * Caches every child view of the row once, and acts as the click listener for the whole row,
     * the detail area, the empty placeholder and both edit icons.
     */
    static class CollegeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 序号
        private TextView positionView;

        // 院校代码
        private TextView codeView;

        // 院校名称
        private TextView nameView;

        // 是否匹配
        private ImageView matchIcon;

        // 点击跳转到详情页面
        private LinearLayout detailLayout;

        // 有数据
        private LinearLayout dataLayout;

        // 没有数据
        private RelativeLayout emptyLayout;

        // 没有数据高亮处理
        private RelativeLayout emptyBackground;

        // 标题栏编辑按钮
        private LinearLayout titleEditorLayout;

        // 编辑按钮容器
        private LinearLayout editorLayout;

        // 删除按钮
        private ImageView deleteIcon;

        // 更新按钮
        private ImageView updateIcon;

        // 回调监听
        private WishCollegeActionListener listener;

        CollegeViewHolder(View itemView) {
            super(itemView);
            positionView = (TextView) itemView.findViewById(R.id.tv_college_pos);
            codeView = (TextView) itemView.findViewById(R.id.tv_college_code);
            nameView = (TextView) itemView.findViewById(R.id.tv_college_name);
            matchIcon = (ImageView) itemView.findViewById(R.id.iv_match);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.ll_college_detail);
            dataLayout = (LinearLayout) itemView.findViewById(R.id.ll_have_data);
            emptyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_no_data);
            emptyBackground = (RelativeLayout) itemView.findViewById(R.id.no_data_bg);
            titleEditorLayout = (LinearLayout) itemView.findViewById(R.id.ll_college_title_editor);
            editorLayout = (LinearLayout) itemView.findViewById(R.id.ll_college_editor);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_college_delete);
            updateIcon = (ImageView) itemView.findViewById(R.id.iv_college_update);

            // Every one of these clicks goes to onClick below, which picks the callback by the
            // clicked view's id.
            itemView.setOnClickListener(this);
            detailLayout.setOnClickListener(this);
            emptyLayout.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            updateIcon.setOnClickListener(this);
        }

        public void setListener(WishCollegeActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Clicks before the first bind find no listener and are dropped; after that the
            // listener is the wrapper from the latest bind.
            if (listener != null) {
                // getAdapterPosition can be -1 (NO_POSITION) while the adapter is updating, and
                // that value is forwarded unchanged. The clicked view's tag is also passed, but
                // the wrapper discards it in favour of its captured college.
                switch (v.getId()) {
                    case R.id.rl_no_data:
                        // 点击空白项
                        listener.onCollegeLongClick((WishCollegeItem) v.getTag(), getAdapterPosition());
                        break;

                    case R.id.ll_college_detail:
                        // 单击查看详细信息
                        listener.onCollegeClick((WishCollegeItem) v.getTag(), getAdapterPosition());
                        break;

                    case R.id.iv_college_delete:
                        // 编辑模式下点击删除
                        listener.onCollegeEdit((WishCollegeItem) v.getTag(), getAdapterPosition());
                        break;

                    case R.id.iv_college_update:
                        // 编辑模式下点击更新
                        listener.onCollegeDelete((WishCollegeItem) v.getTag(), getAdapterPosition());
                        break;
                }
            }
        }
    }
}
