/*
 * Drives a RecyclerView of selectable majors. Each row shows the name, enrollment plan,
 * probability and tuition, with a checkbox and an expandable detail panel. Checked rows are kept
 * in a position-keyed map capped at maxSelection. Every change pushes the whole map to the hosting
 * MajorListActivity, so the context passed in must be that activity. One row at a time is tracked
 * as expanded through expandedPosition: clicking a row's expand area first resets the tracked
 * row's arrow, then either clears the tracking when the same row was clicked or marks the clicked
 * row as expanded.
 */
package com.mivivel.wish.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.activity.MajorListActivity;
import com.mivivel.wish.model.MajorListInfo;
import com.mivivel.wish.utils.TipUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

public class ModifyMajorAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * Starts as an empty list so getItemCount works before setMajors is first called.
     */
    private List<MajorListInfo.MajorsBean> majors = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Holds -1 when no row is tracked; otherwise it holds the adapter position of the single
     * tracked row.
     */
    private int expandedPosition = -1;
    private static final DecimalFormat decimalFormat = new DecimalFormat("####");

    /**
     * Keys are adapter positions, not major ids, so the selection stays tied to row positions and
     * is not remapped when setMajors installs a different list.
     */
    private Map<Integer, MajorListInfo.MajorsBean> selectedMajors = new HashMap<>();

    /**
     * Upper bound on the map size, checked in onCheckedChanged before a new entry is added.
     */
    private int maxSelection;

    public ModifyMajorAdapter(RecyclerView recyclerView, Context context, int maxSelection) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.maxSelection = maxSelection;
    }

    /**
     * Inflates with the parent and attachToRoot false, so the row gets the RecyclerView's layout
     * params without being attached here.
     */
    public ModifyMajorViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_modify_major_list, parent, false);
        return new ModifyMajorViewHolder(itemView);
    }

    public void bindViewHolder(ModifyMajorViewHolder holder, int position) {
        holder.bindMajor(position);
    }

    public void setMajors(List<MajorListInfo.MajorsBean> majors) {
        this.majors = majors;
    }

    @Override
    public int getItemCount() {
        return majors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ModifyMajorViewHolder viewHolder = (ModifyMajorViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Each holder listens to its checkbox, to clicks on the expand container and to expansion
     * animation updates.
     */
    public class ModifyMajorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener, ExpandableLayout.OnExpansionUpdateListener {
        private ExpandableLayout expandableLayout;
        private CheckBox checkBox;
        private ImageView expandButton;
        private LinearLayout expandContainer;


        private TextView nameText;
        private TextView planText;
        private TextView percentText;
        private TextView priceText;

        /**
         * Set on every bind; the check and click handlers use this value rather than
         * getAdapterPosition.
         */
        private int position;

        public ModifyMajorViewHolder(View itemView) {
            super(itemView);
            expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
            // The overshoot interpolator makes the panel run slightly past its final size before
            // settling.
            expandableLayout.setInterpolator(new OvershootInterpolator());
            expandableLayout.setOnExpansionUpdateListener(this);
            checkBox = (CheckBox) itemView.findViewById(R.id.major_checkbox);
            expandButton = (ImageView) itemView.findViewById(R.id.expand_button);
            expandContainer = (LinearLayout) itemView.findViewById(R.id.ll_expand);

            nameText = (TextView) itemView.findViewById(R.id.tv_major_name);
            planText = (TextView) itemView.findViewById(R.id.tv_major_plan);
            percentText = (TextView) itemView.findViewById(R.id.tv_major_percent);
            priceText = (TextView) itemView.findViewById(R.id.tv_major_price);

            checkBox.setOnCheckedChangeListener(this);
            expandContainer.setOnClickListener(this);
        }

        @Override
        public void onExpansionUpdate(float fraction, int state) {
            Log.d("ExpandableLayout", "State: " + state);
            // Runs on every animation step, scrolling the list toward this row so the changing
            // panel stays in view.
            recyclerView.smoothScrollToPosition(getAdapterPosition());
        }

        public void bindMajor(int position) {
            this.position = position;
            MajorListInfo.MajorsBean major = majors.get(position);

            nameText.setText(major.getShortName());
            planText.setText("计划招生:" + major.getEnrollment());
            percentText.setText("录取概率:" + major.getProbability());
            priceText.setText("学费:" + major.getTuition());

            // Restore this row's checked state without triggering the check handler.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedMajors.containsKey(position));
            checkBox.setOnCheckedChangeListener(this);

            // Resets the arrow and panel so a recycled row does not carry over another row's
            // expanded look; expandedPosition itself is not reset here.
            expandButton.animate().cancel();
            expandButton.setRotation(0);
            expandButton.setSelected(false);
            expandableLayout.b(false);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This cast requires the adapter's context to be a MajorListActivity, or it throws
            // ClassCastException.
            MajorListActivity holderActivity = (MajorListActivity) context;
            if (isChecked) {
                // Example: with maxSelection 3 and three entries in the map, checking a fourth
                // shows a toast and unchecks the box. That setChecked(false) re-enters this
                // handler with isChecked false, where removing the absent key does nothing, and
                // the map is reported again.
                if(selectedMajors.entrySet().size() == maxSelection) {
                    TipUtils.showToast((Activity) context,"超过限制个数");
                    buttonView.setChecked(false);
                } else {
                    selectedMajors.put(position, majors.get(position));
                }
            } else {
                selectedMajors.remove(position);
            }
            // Called after every change, including a rejected one, and it passes the live map
            // rather than a copy.
            holderActivity.updateSelection(selectedMajors);
        }

        @Override
        public void onClick(View v) {
            // Looks up the holder of the tracked row; it is null when expandedPosition is -1 or
            // that row is off screen, and then only the tracking below changes.
            ModifyMajorViewHolder holder = (ModifyMajorViewHolder)recyclerView.findViewHolderForAdapterPosition(expandedPosition);
            if (holder != null) {
                holder.expandButton.animate().setDuration(300).rotation(0).start();
                holder.expandButton.setSelected(false);
                holder.expandableLayout.c();
            }

            // Clicking the tracked row again only clears the tracking after the block above resets
            // its arrow; any other row gets its arrow rotated to 90 degrees and becomes the
            // tracked row.
            if (position == expandedPosition) {
                expandedPosition = -1;
            } else {
                expandButton.animate().setDuration(300).rotation(90).start();
                expandButton.setSelected(true);
                expandableLayout.b();
                expandedPosition = position;
            }
        }
    }
}
