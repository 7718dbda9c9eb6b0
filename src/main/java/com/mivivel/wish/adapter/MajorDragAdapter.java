/*
 * Shows a reorderable drag list of chosen majors, one row per MajorBean with its code, name and
 * admission probability. Binding writes the texts and wires a modify icon. The icon opens
 * MajorListActivity through the hosting WishModifyActivity, passing the row position, the
 * fragment's level and university ids, and the ids of every major already in the list. The result
 * returns to the fragment under request code 1001. Row ids come from each bean's move index, which
 * the drag list uses to track rows.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.woxthebox.draglistview.DragItemAdapter;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.MajorListActivity;
import com.mivivel.wish.activity.WishModifyActivity;
import com.mivivel.wish.fragment.WishModifyFragment;
import com.mivivel.wish.model.wishForm.MajorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业列表Item
 */

public class MajorDragAdapter extends DragItemAdapter {

    /**
     * Supplies the level and university ids put in the intent, and receives the picker's result.
     */
    WishModifyFragment fragment;

    private Context context;
    private int itemLayoutId;
    private int dragHandleId;
    private boolean dragOnLongPress;
    /**
     * Set through setLimit and read only inside the click handler.
     */
    private int limit;

    public MajorDragAdapter(Context context, WishModifyFragment fragment, int layoutId, int grabHandleId, boolean dragOnLongPress, List<MajorBean> item) {
        this.context = context;
        this.fragment = fragment;
        this.itemLayoutId = layoutId;
        this.dragHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        setItemList(item);
    }

    /**
     * Walks the current item list in its on-screen order and skips beans with an empty major id;
     * for example, ids "a", "" and "b" give ["a", "b"].
     */
    private ArrayList<String> getSelectedMajorIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (MajorBean majorBean : (List<MajorBean>) mItemList) {
            if (!TextUtils.isEmpty(majorBean.getMajorId())) {
                ids.add(majorBean.getMajorId());
            }
        }

        return ids;
    }

    public MajorViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new MajorViewHolder(view);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void bindHolder(final MajorViewHolder holder, final int position) {
        // Runs the base binding first so the drag library can set up the holder before the texts
        // are filled.
        super.onBindViewHolder(holder, position);
        // Each text is a prefix followed by the value; for example, a probability of 85 shows
        // "录取概率85%".
        holder.codeView.setText("专业代码" + ((MajorBean) getItemList().get(position)).getCode());
        holder.nameView.setText(((MajorBean) getItemList().get(position)).getName());
        holder.percentView.setText("录取概率" + ((MajorBean) getItemList().get(position)).getProbability() + "%");
        // Tagging the row with its bean lets code that holds only the view recover the item.
        holder.itemView.setTag(getItemList().get(position));
        holder.modifyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is cast here to launch the picker, so it must be the
                // WishModifyActivity itself.
                WishModifyActivity activity = (WishModifyActivity) context;
                Intent intent = new Intent(activity, MajorListActivity.class);
                // This is the row's current position at the time of the click.
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("levelId", fragment.getLevelId());
                intent.putExtra("refUniversityId", fragment.getRelationshipId());
                intent.putExtra("universityId", fragment.getUniversityId2());

                if (limit > getItemCount()) {
                    int size2 = limit - getItemCount();
                }
                intent.putExtra("limitSize", 1);
                // Sends the ids of all majors currently in the list, in their on-screen order.
                intent.putStringArrayListExtra("selectedMajors", getSelectedMajorIds());
                // Starting through the activity on behalf of the fragment routes the result to the
                // fragment's onActivityResult with request code 1001.
                activity.startActivityFromFragment(fragment, intent, 1001);
            }
        });
    }


    @Override
    public long getUniqueItemId(int position) {
        // The drag list treats this as the row's unique id, so each bean's move index needs to
        // differ from the others'.
        MajorBean majorBean = (MajorBean) mItemList.get(position);
        return majorBean.getMoveIndex();
    }

    /**
     * Both bind overloads forward to bindHolder, so binding is the same whichever signature the
     * framework calls.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MajorViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder((MajorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class MajorViewHolder extends DragItemAdapter.ViewHolder {

        TextView codeView;
        TextView nameView;
        TextView percentView;
        ImageView modifyIcon;

        MajorViewHolder(final View itemView) {
            // The handle id and long-press flag given to the adapter decide how this row starts a
            // drag.
            super(itemView, dragHandleId, dragOnLongPress);
            codeView = (TextView) itemView.findViewById(R.id.tv_major_code);
            nameView = (TextView) itemView.findViewById(R.id.tv_major_name);
            percentView = (TextView) itemView.findViewById(R.id.tv_major_persent);
            modifyIcon = (ImageView) itemView.findViewById(R.id.iv_major_modify);
        }

        @Override
        public void onItemClicked(View view) {
            Toast.makeText(view.getContext(), "Item clicked", Toast.LENGTH_SHORT).show();
        }
    }
}
