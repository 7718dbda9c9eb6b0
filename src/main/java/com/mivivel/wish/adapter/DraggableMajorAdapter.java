package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;
import com.mivivel.wish.R;
import com.mivivel.wish.listener.MajorCheckListener;
import com.mivivel.wish.model.wishForm.MajorBean;

import java.util.List;

/**
 * 已选的志愿专业，可拖拽排序，点"移除"退回推荐列表
 */
public class DraggableMajorAdapter extends DragItemAdapter<MajorBean, DraggableMajorAdapter.MajorViewHolder> {
    private int itemLayoutId;
    private int dragHandleId;
    private boolean dragOnLongPress;
    private MajorCheckListener listener;

    public DraggableMajorAdapter(Context context, int layoutId, int grabHandleId, boolean dragOnLongPress, List<MajorBean> items) {
        this.itemLayoutId = layoutId;
        this.dragHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        setItemList(items);
    }

    public void setListener(MajorCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public MajorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new MajorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MajorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.nameView.setText(mItemList.get(position).getName());
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMajorRemoved(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * 拖拽用的编号：同一个专业对象在移动中保持不变
     */
    @Override
    public long getUniqueItemId(int position) {
        return System.identityHashCode(mItemList.get(position));
    }

    class MajorViewHolder extends DragItemAdapter.ViewHolder {
        TextView nameView;
        TextView removeView;

        MajorViewHolder(View itemView) {
            super(itemView, dragHandleId, dragOnLongPress);
            nameView = (TextView) itemView.findViewById(R.id.tv_major_name);
            removeView = (TextView) itemView.findViewById(R.id.tv_major_remove);
            itemView.findViewById(R.id.cb_major_check).setVisibility(View.GONE);
        }
    }
}
