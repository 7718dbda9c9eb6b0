/*
 * Feeds a RecyclerView with college plan rows showing a logo, name, level, enrollment and an
 * action cell. setMemberInfo decides whether the project is free, based on its charging value.
 * bindHolder uses that, the membership level and the transcript completeness to choose the action
 * cell's text and state. Clicks on a row or its action cell are passed to the CollegePlanListener
 * set through setItemListener, which is attached to each holder at bind time. setPlans and
 * addPlans change the data without notifying the RecyclerView.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.listener.CollegePlanListener;
import com.mivivel.wish.model.CollegePlanItem;
import com.mivivel.wish.model.MemberShip;
import com.mivivel.wish.model.ProjectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 院校方案Adapter
 */
public class CollegePlanAdapter extends RecyclerView.Adapter {
    // data
    private List<CollegePlanItem> plans;

    /**
     * True when the last ProjectItem given to setMemberInfo had charging of 0 or less. It keeps
     * its previous value, initially false, when that item is null.
     */
    private boolean free = false;
    private MemberShip memberShip;
    private ProjectItem projectItem;
    private Context context;
    private int sourceType;

    // listener
    private CollegePlanListener itemListener;

    public CollegePlanAdapter(Context context) {
        this.context = context;
    }

    public CollegePlanViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CollegePlanViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_college_plan, parent, false));
    }

    public CollegePlanItem getPlan(int position) {
        return this.plans.get(position);
    }

    /**
     * Missing text falls back to "--", and a missing logo to the bundled default icon. The holder
     * gets the current listener on every bind, so a listener set later reaches rows as they
     * rebind.
     */
    public void bindHolder(CollegePlanViewHolder holder, int position) {
        holder.setListener(this.itemListener);
        CollegePlanItem plan = plans.get(position);
        if (plan != null) {
            if (!TextUtils.isEmpty(plan.name)) {
                holder.nameView.setText(plan.name);
            } else {
                holder.nameView.setText("--");
            }

            if (!TextUtils.isEmpty(plan.levelName)) {
                holder.levelView.setText(plan.levelName);
            } else {
                holder.levelView.setText("--");
            }

            if (!TextUtils.isEmpty(plan.logo)) {
                Picasso.with(context).load(plan.logo).into(holder.logoView);
            } else {
                Picasso.with(context).load(R.drawable.college_default_icon).into(holder.logoView);
            }

            // A null enrollment shows "-"; otherwise the number is shown as is.
            holder.sortView.setText(plan.enrollment != null ? String.valueOf(plan.enrollment) : "-");

            // Paid projects show the probability only to members of level 2 or higher; free
            // projects skip the membership check. Where shown, a transcriptComplete of 100
            // displays the percentage as a disabled, unchecked cell. For example, a probability of
            // 85 displays "85%". Any other value gives an enabled, checked "查看". Paid projects
            // without a qualifying membership get an enabled, checked "VIP可见".
            if (!this.free) {
                if (memberShip != null && memberShip.level >= 2) {
                    if (plan.transcriptComplete == 100) {
                        holder.actionView.setText(plan.probability != null ? plan.probability + "%" : "-");
                        holder.actionView.setEnabled(false);
                        holder.actionView.setChecked(false);
                    } else {
                        holder.actionView.setText("查看");
                        holder.actionView.setEnabled(true);
                        holder.actionView.setChecked(true);
                    }
                } else {
                    holder.actionView.setText("VIP可见");
                    holder.actionView.setEnabled(true);
                    holder.actionView.setChecked(true);
                }
            } else {
                if (plan.transcriptComplete == 100) {
                    holder.actionView.setText(plan.probability != null ? plan.probability + "%" : "-");
                    holder.actionView.setEnabled(false);
                    holder.actionView.setChecked(false);
                } else {
                    holder.actionView.setText("查看");
                    holder.actionView.setEnabled(true);
                    holder.actionView.setChecked(true);
                }
            }
        }

    }

    public void setItemListener(CollegePlanListener listener) {
        this.itemListener = listener;
    }

    public void setMemberInfo(MemberShip memberShip, ProjectItem projectItem, int sourceType) {
        this.memberShip = memberShip;
        this.projectItem = projectItem;
        this.sourceType = sourceType;
        if (this.projectItem != null) {
            this.free = this.projectItem.charging <= 0;
        }
    }

    public void setPlans(List<CollegePlanItem> plans) {
        this.plans = plans;
    }

    /**
     * Creates the list on first use and ignores null or empty input. Plans are appended after the
     * existing ones.
     */
    public void addPlans(List<CollegePlanItem> plans) {
        if (this.plans == null) {
            this.plans = new ArrayList<CollegePlanItem>();
        }
        if (plans != null && plans.size() > 0) {
            this.plans.addAll(plans);
        }
    }

    @Override
    public int getItemCount() {
        return this.plans != null ? this.plans.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((CollegePlanViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    /**
     * 院校方案ViewHodler
     */
    class CollegePlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CollegePlanListener listener;
        private ImageView logoView;
        private TextView nameView;
        private TextView levelView;
        private TextView sortView;
        private CheckedTextView actionView;

        CollegePlanViewHolder(View view) {
            super(view);

            this.logoView = (ImageView) view.findViewById(R.id.college_logo);
            this.nameView = (TextView) view.findViewById(R.id.college_name);
            this.levelView = (TextView) view.findViewById(R.id.college_level);
            this.actionView = (CheckedTextView) view.findViewById(R.id.college_code);
            this.sortView = (TextView) view.findViewById(R.id.college_sort);

            // The whole row and the action cell share one click handler, told apart by view id.
            view.setOnClickListener(this);
            this.actionView.setOnClickListener(this);
        }

        void setListener(CollegePlanListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Row clicks call onLevelSelected and action-cell clicks call onCollegePlanSelected.
            // Both pass getAdapterPosition() minus one, so adapter position 3 reports index 2, and
            // the action cell also passes the plan at that index.
            if (this.listener != null) {
                switch (view.getId()) {
                    default:
                        this.listener.onLevelSelected(this.getAdapterPosition() - 1);
                        break;
                    case R.id.college_code:
                        this.listener.onCollegePlanSelected(CollegePlanAdapter.this.plans.get(this.getAdapterPosition() - 1), this.getAdapterPosition() - 1);
                        break;
                }
            }
        }
    }

}
