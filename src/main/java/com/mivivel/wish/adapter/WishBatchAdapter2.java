/*
 * Adapter for wish batch rows. The two a(...) overrides pass work to createViewHolder and
 * bindItem, casting each item to WishBatchItem. Each row shows the batch's levelName, hides the
 * ll_pre layout, and shows an export view only while showExport is true. A row click goes from the
 * holder to a listener made per bind, which forwards to the adapter's itemClickListener; an export
 * click goes straight to exportClickListener.
 */
package com.mivivel.wish.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.listener.BatchChangeListener;
import com.mivivel.wish.listener.BatchSelectListener;
import com.mivivel.wish.model.WishBatchItem;

public class WishBatchAdapter2 extends com.multirecyclerview.b {
    private BatchSelectListener itemClickListener;
    private BatchChangeListener exportClickListener;
    private SparseBooleanArray checkedStates;
    private boolean exportEnabled = false;
    private boolean showExport = true;

    public WishBatchAdapter2(SparseBooleanArray checkedStates) {
        this.checkedStates = checkedStates;
    }

    @Override
    protected RecyclerView.ViewHolder a(LayoutInflater inflater,
                                            ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void a(RecyclerView.ViewHolder viewHolder,
                                     Object item) {
        // The item must be a WishBatchItem, or this cast throws.
        bindItem((WishBatchViewHolder) viewHolder, (WishBatchItem) item);
    }

    public void setCheckedStates(SparseBooleanArray checkedStates) {
        this.checkedStates = checkedStates;
    }

    protected void bindItem(WishBatchViewHolder holder, final WishBatchItem batch) {
        holder.nameView.setText(batch.levelName);
        holder.preLayout.setVisibility(View.GONE);
        // The tag holds the batch, and the holder's onClick reads it back.
        holder.itemView.setTag(batch);

        holder.exportView.setClickable(true);
        // Read at bind time, so rows must be rebound before a change made with setShowExport
        // shows.
        holder.exportView.setVisibility(showExport ? View.VISIBLE : View.GONE);
        // A new listener per bind captures this row's batch; exportClickListener is read at click
        // time, so it may be set after binding.
        holder.exportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exportClickListener != null) {
                    exportClickListener.onBatchChanged(batch);
                }
            }
        });

        // The wrapper ignores the item passed in and forwards the captured batch with the holder's
        // position. It calls itemClickListener directly, so that listener must be set before any
        // row is clicked.
        holder.setItemClickListener(new BatchSelectListener() {
            @Override
            public void onBatchSelected(WishBatchItem item, int position) {
                itemClickListener.onBatchSelected(batch, position);
            }
        });
    }

    public void setItemClickListener(BatchSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setExportClickListener(BatchChangeListener exportClickListener) {
        this.exportClickListener = exportClickListener;
    }

    public void setShowExport(boolean showExport) {
        this.showExport = showExport;
    }

    protected WishBatchViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_zj_wish_batch, parent, false);
        return new WishBatchViewHolder(itemView);
    }

    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
    }

    static class WishBatchViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private ImageView logoView;
        private TextView nameView;
        private LinearLayout preLayout;
        private TextView exportView;

        private BatchSelectListener itemClickListener;

        WishBatchViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_batch_name);
            logoView = (ImageView) itemView.findViewById(R.id.iv_batch);
            preLayout = (LinearLayout) itemView.findViewById(R.id.ll_pre);
            exportView = (TextView) itemView.findViewById(R.id.tv_export_plan_table);

            // Only the whole row is wired here; the export view gets its listener in bindItem.
            itemView.setOnClickListener(this);
        }

        void setItemClickListener(BatchSelectListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // Sends the batch tagged in bindItem along with the current adapter position.
            if (itemClickListener != null) {
                itemClickListener.onBatchSelected((WishBatchItem) view.getTag(), getAdapterPosition());
            }
        }
    }
}
