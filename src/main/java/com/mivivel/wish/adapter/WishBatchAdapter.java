/*
 * Shows the wish-filling batches. Each row contains a nested RecyclerView of colleges that is
 * driven by a new WishCollegeAdapter2 on every bind. The display flags are read only at bind time
 * and passed to that adapter, so changing a flag takes effect only after a rebind. The nested
 * adapter's college and major events are forwarded to ParentItemValueListener and
 * ChildItemValueListener with the batch's current adapter position in front, so callers get batch,
 * college and major indices together. Row taps go to the PositionListener, and export taps go to
 * the IndexChangeListener.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.listener.ChildItemActionListener;
import com.mivivel.wish.listener.ChildItemValueListener;
import com.mivivel.wish.listener.IndexChangeListener;
import com.mivivel.wish.listener.ParentItemActionListener;
import com.mivivel.wish.listener.ParentItemValueListener;
import com.mivivel.wish.listener.PositionListener;
import com.mivivel.wish.model.WishBatchItem;

import java.util.List;

/**
 * 显示志愿填报的批次;该对象作为UI View与后台数据的中介
 */
public class WishBatchAdapter extends RecyclerView.Adapter {
    // 上下文
    private Context context;
    // 批次的监听器
    private PositionListener batchListener;
    // 导出表格监听器
    private IndexChangeListener exportListener;
    // 数据
    private List<WishBatchItem> items;
    // 选中状态
    private SparseBooleanArray selectedStates;
    // inflater
    private LayoutInflater inflater;
    // 父项详细信息和方法监听器
    private ParentItemValueListener actionListener;
    // 子项详细信息和方法的监听器
    private ChildItemValueListener itemActionListener;
    // 是否隐藏导出
    private boolean hideExport = false;
    // 是否显示排名
    private boolean showRank = false;
    // 是否显示计划数
    private boolean showEnrollment = false;
    // 是否显示录取概率
    private boolean showAdmissionChance = true;
    // 是否显示预填报
    private boolean showPreLayout = false;

    public WishBatchAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 创建ViewHolder
     *
     * @param parent   需要填报的父布局
     * @param itemType 子item的种类
     */
    public WishBatchViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        // Inflates with the parent but attachToRoot false, so the RecyclerView keeps control of
        // attaching the row.
        return new WishBatchViewHolder(inflater.inflate(R.layout.item_wish_batch, parent, false));
    }

    public void setSelectedStates(SparseBooleanArray selectedStates) {
        this.selectedStates = selectedStates;
    }

    /**
     * 绑定ViewHolder
     *
     * @param holder   ViewHolder
     * @param position 元素的位置
     */
    public void bindViewHolder(WishBatchViewHolder holder, int position) {
        // Needs setItems first; there is no null or bounds check.
        WishBatchItem item = items.get(position);
        // 设置名字
        holder.nameText.setText(!TextUtils.isEmpty(item.levelName) ? item.levelName : context.getString(R.string.none));
        // 设置预填报布局
        holder.preLayout.setVisibility(showPreLayout ? View.VISIBLE : View.GONE);
        // 设置每个Item的属性，自动增长，并禁止长按
        LinearLayoutManager manager = new LinearLayoutManager(context);
        // Auto-measure lets the nested list take the height of its content inside the outer row.
        manager.setAutoMeasureEnabled(true);
        WishCollegeAdapter2 collegeAdapter = new WishCollegeAdapter2(context, showRank, hideExport, showEnrollment, showAdmissionChance);
        holder.collegeList.setLayoutManager(manager);
        holder.collegeList.setLongClickable(false);
        // Detaches the college adapter from this holder's earlier bind before the new one is
        // attached.
        holder.collegeList.setAdapter(null);
        holder.collegeList.setAdapter(collegeAdapter);
        // 设置数据，以及刷新
        collegeAdapter.setColleges(item.university);
        collegeAdapter.notifyDataSetChanged();
        // 是否显示导出
        holder.exportText.setClickable(true);
        holder.exportText.setVisibility(hideExport ? View.GONE : View.VISIBLE);
        // This handler captures the position from bind time. The college and major callbacks below
        // read holder.getAdapterPosition() when the event fires instead.
        holder.exportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exportListener != null) {
                    exportListener.onIndexChanged(position);
                }
            }
        });
        // 设置Item的点击事件
        holder.setClickListener(batchListener);
        // 设置院校监听事件
        collegeAdapter.setCollegeListener(new ParentItemActionListener() {
            @Override
            public void onItemClick(WishCollegeAdapter2 adapter, int colPosition) {
                actionListener.onItemClick(adapter, holder.getAdapterPosition(), colPosition);
            }

            @Override
            public void onItemLongClick(WishCollegeAdapter2 adapter, int colPosition) {
                actionListener.onItemLongClick(adapter, holder.getAdapterPosition(), colPosition);
            }

            @Override
            public void onItemEdit(WishCollegeAdapter2 adapter, int colPosition) {
                actionListener.onItemEdit(adapter, holder.getAdapterPosition(), colPosition);
            }

            @Override
            public void onItemDelete(WishCollegeAdapter2 adapter, int colPosition) {
                actionListener.onItemDelete(adapter, holder.getAdapterPosition(), colPosition);
            }

            @Override
            public void onItemSelect(WishCollegeAdapter2 adapter, int colPosition) {
                actionListener.onItemSelect(adapter, holder.getAdapterPosition(), colPosition);
            }
        });
        // 设置院校专业监听
        collegeAdapter.setMajorListener(new ChildItemActionListener() {
            @Override
            public void onChildClick(WishCollegeAdapter2 adapter, WishMajorAdapter majorAdapter, int colPos, int majPos) {
                itemActionListener.onChildClick(adapter, majorAdapter, holder.getAdapterPosition(), colPos, majPos);
            }

            @Override
            public void onChildPositionClick(WishMajorAdapter majorAdapter, int colPos, int majPos) {
                itemActionListener.onChildPositionClick(majorAdapter, holder.getAdapterPosition(), colPos, majPos);
            }

            @Override
            public void onChildLongClick(WishCollegeAdapter2 adapter, WishMajorAdapter majorAdapter, int colPos, int majPos) {
                itemActionListener.onChildLongClick(adapter, majorAdapter, holder.getAdapterPosition(), colPos, majPos);
            }

            @Override
            public void onChildEdit(WishCollegeAdapter2 adapter, WishMajorAdapter majorAdapter, int colPos, int majPos) {
                itemActionListener.onChildEdit(adapter, majorAdapter, holder.getAdapterPosition(), colPos, majPos);
            }
        });
    }

    public void setBatchClickListener(PositionListener listener) {
        this.batchListener = listener;
    }

    public void setExportListener(IndexChangeListener listener) {
        this.exportListener = listener;
    }

    public void setActionListener(ParentItemValueListener listener) {
        actionListener = listener;
    }

    public void setItemActionListener(ChildItemValueListener listener) {
        this.itemActionListener = listener;
    }

    /**
     * Neither the list nor any flag setter below calls notifyDataSetChanged.
     */
    public void setItems(List<WishBatchItem> items) {
        this.items = items;
    }

    /**
     * Hides the export button and is also passed to every college adapter created afterwards.
     */
    public void setHideExport(boolean hideExport) {
        this.hideExport = hideExport;
    }

    public void setShowRank(boolean showRank) {
        this.showRank = showRank;
    }

    public void setShowEnrollment(boolean showEnrollment) {
        this.showEnrollment = showEnrollment;
    }

    public void setShowAdmissionChance(boolean showAdmissionChance) {
        this.showAdmissionChance = showAdmissionChance;
    }

    public void setShowPreLayout(boolean showPreLayout) {
        this.showPreLayout = showPreLayout;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((WishBatchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Holds the views of one batch row and sends taps on the whole row to the batch
     * PositionListener.
     */
    class WishBatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 图片和文本
        private TextView nameText;
        private ImageView batchIcon;
        // 院校列表界面
        private RecyclerView collegeList;
        // 预填报的元素
        private LinearLayout preLayout;
        // 导出按钮
        private TextView exportText;
        // 回调接口
        private PositionListener clickListener;

        WishBatchViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.tv_batch_name);
            this.batchIcon = view.findViewById(R.id.iv_batch);
            this.collegeList = view.findViewById(R.id.recy_wish_college);
            this.preLayout = view.findViewById(R.id.ll_pre);
            this.exportText = view.findViewById(R.id.tv_export_plan_table);
            view.setOnClickListener(this);
        }

        public void setClickListener(PositionListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Reports the current position, which is -1 (NO_POSITION) if the row is being
                // removed.
                clickListener.onPositionSelected(getAdapterPosition());
            }
        }
    }
}
