/*
 * Binds one college's majors as rows. Each row is either a placeholder slot or the major's code,
 * name, probability and match star. The list passed to setMajors is kept by reference and read by
 * position on every bind. A null entry or a null majorId is shown as an empty slot. Taps are sent
 * to a ChildViewListener with the row's current adapter position. The flags fixed at construction
 * choose between edit icons and a tappable detail area, whether per-major positions show, and
 * whether the placeholder hint is visible.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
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
import com.mivivel.wish.listener.ChildViewListener;
import com.mivivel.wish.model.WishMajorItem;

import java.util.List;

public class WishMajorAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;

    private ChildViewListener majorListener;
    private List<WishMajorItem> majors;

    private boolean editable = false;
    private boolean numbered = false;
    /**
     * When false, empty slots keep their space but hide the hint text.
     */
    private boolean showPlaceholder = true;

    /**
     * Package-private; the owning college adapter creates one of these for each bound row.
     */
    WishMajorAdapter(Context context, boolean numbered, boolean editable, boolean showPlaceholder) {
        this.editable = editable;
        this.numbered = numbered;
        this.showPlaceholder = showPlaceholder;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches the view lookups for one major row. Four views share this holder as their click
     * handler.
     */
    class MajorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout haveDataLayout;
        private RelativeLayout noDataLayout;

        private ImageView matchIcon;
        private TextView codeText;
        private TextView nameText;
        private TextView probabilityText;
        private TextView positionText;
        private TextView hintText;

        private LinearLayout detailLayout;
        private LinearLayout editorLayout;

        private ImageView deleteIcon;
        private ImageView updateIcon;

        /**
         * Set again on every bind from the adapter's majorListener.
         */
        private ChildViewListener listener;

        MajorViewHolder(View v) {
            super(v);
            positionText = (TextView) v.findViewById(R.id.tv_major_pos);
            codeText = (TextView) v.findViewById(R.id.tv_major_code);
            nameText = (TextView) v.findViewById(R.id.tv_major_name);
            probabilityText = (TextView) v.findViewById(R.id.tv_major_probability);
            matchIcon = (ImageView) v.findViewById(R.id.iv_match);

            detailLayout = (LinearLayout) v.findViewById(R.id.ll_major_detail);
            editorLayout = (LinearLayout) v.findViewById(R.id.ll_major_editor);

            deleteIcon = (ImageView) v.findViewById(R.id.iv_major_delete);
            updateIcon = (ImageView) v.findViewById(R.id.iv_major_update);

            haveDataLayout = (RelativeLayout) v.findViewById(R.id.rl_have_data);
            noDataLayout = (RelativeLayout) v.findViewById(R.id.rl_no_data);
            hintText = (TextView) v.findViewById(R.id.tv_major_txt);

            // These four views are told apart by id in onClick, and each goes to its own listener
            // method.
            noDataLayout.setOnClickListener(this);
            detailLayout.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            updateIcon.setOnClickListener(this);
        }

        public void setListener(ChildViewListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Until a listener is set, taps are ignored.
            if (listener == null) {
                return;
            }

            // getAdapterPosition is read at tap time, so it reflects the row's current index
            // rather than the one it was bound at.
            switch (v.getId()) {
                case R.id.ll_major_detail:
                    listener.onChildClick(WishMajorAdapter.this, getAdapterPosition());
                    break;
                case R.id.rl_no_data:
                    listener.onChildLongClick(WishMajorAdapter.this, getAdapterPosition());
                    break;
                case R.id.iv_major_delete:
                    listener.onChildEdit(WishMajorAdapter.this, getAdapterPosition());
                    break;
                case R.id.iv_major_update:
                    listener.onChildDelete(WishMajorAdapter.this, getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    public MajorViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_wish_major, parent, false);
        return new MajorViewHolder(view);
    }

    /**
     * Reads majors at pos, so setMajors must have been given a list with more than pos entries. An
     * empty-string majorId is not treated as empty here; only null is.
     */
    public void bindMajor(final MajorViewHolder holder, int pos) {
        // 设置列表项目
        holder.setListener(majorListener);

        // 获取专业
        if (majors.get(pos) == null || majors.get(pos).majorId == null) {
            // 没有数据
            holder.haveDataLayout.setVisibility(View.GONE);
            // The placeholder slot takes the whole row when there is no major.
            holder.noDataLayout.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hint's space, so empty slots are the same height with the hint
            // shown or hidden.
            holder.hintText.setVisibility(showPlaceholder ? View.VISIBLE : View.INVISIBLE);
        } else {
            // 包含数据，则展示专业信息
            holder.haveDataLayout.setVisibility(View.VISIBLE);
            holder.noDataLayout.setVisibility(View.GONE);

            // 判断是否切换编号模式
            if (numbered) {
                // In numbered mode the per-major index is hidden but keeps its space, so columns
                // line up across rows.
                holder.positionText.setVisibility(View.INVISIBLE);
            } else {
                holder.positionText.setVisibility(View.VISIBLE);
                // pos 0 shows "1", pos 2 shows "3".
                holder.positionText.setText(String.valueOf(pos + 1));
            }

            // 设置专业信息
            WishMajorItem majorItem = majors.get(pos);

            // A missing code or name is shown as "--".
            holder.codeText.setText(!TextUtils.isEmpty(majorItem.code) ? majorItem.code : "--");
            holder.nameText.setText(!TextUtils.isEmpty(majorItem.name) ? majorItem.name : "--");
            // "%%" gives a literal percent sign, so a probability that prints as 72 shows "72%". A
            // null probability shows "-".
            holder.probabilityText.setText(majorItem.probability != null ? String.format("%s%%", String.valueOf(majorItem.probability)) : "-");

            // 设置匹配图标
            if (majorItem.matched) {
                // Resource 0 clears the star, so a recycled row does not keep one from an earlier
                // major.
                holder.matchIcon.setBackgroundResource(R.drawable.volunteer_star);
            } else {
                holder.matchIcon.setBackgroundResource(0);
            }

            // In edit mode the detail area ignores taps and the editor icons are shown. Otherwise
            // the reverse holds.
            if (editable) {
                holder.detailLayout.setEnabled(false);
                holder.editorLayout.setVisibility(View.VISIBLE);
            } else {
                holder.detailLayout.setEnabled(true);
                holder.editorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must be set before the first bind, because holders copy it then.
     */
    public void setMajorListener(ChildViewListener majorListener) {
        this.majorListener = majorListener;
    }

    /**
     * Stored by reference with no refresh; the caller must call notifyDataSetChanged.
     */
    public void setMajors(List<WishMajorItem> majors) {
        this.majors = majors;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return majors == null ? 0 : majors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MajorViewHolder.
        bindMajor((MajorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
