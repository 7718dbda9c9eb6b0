/*
 * RecyclerView adapter for a college's table of major plans, with an optional header at position
 * 0. When headerView is non-null, position 0 is view type 0 and wraps that header, and data rows
 * shift down by one; otherwise every row is type 1. bindViewHolder fills each data row from
 * majors, including a probability cell whose state depends on two flags and on how complete the
 * transcript is, and routes clicks to a MajorListener. The setters only store values, so the
 * caller must notify the adapter after changing them.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.listener.MajorListener;
import com.mivivel.wish.model.MajorItem;

import java.util.List;

/**
 * 招生专业和专业计划的适配器
 */
public class MajorPlanAdapter2 extends RecyclerView.Adapter {
    /**
     * Handed to each holder at bind time, so a new listener reaches rows as they are rebound.
     */
    private MajorListener listener;
    private List<MajorItem> majors;
    private View headerView;    // 头部视图
    private Context context;
    private SparseBooleanArray checkedStates;
    private boolean probabilityViewable = false;    // true, 录取概率可直接显示
    private boolean probabilityHidden = true;       // true, 录取概率隐藏
    private boolean showCourse = false;              // 显示专业所需课程要求

    public MajorPlanAdapter2(Context context, SparseBooleanArray checkedStates) {
        this.context = context;
        this.checkedStates = checkedStates;
    }

    public MajorPlanViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the single headerView instance; view type 0 occurs only when a
        // header is set.
        if (headerView != null && viewType == 0) {
            return new MajorPlanViewHolder(headerView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_college_plan_detail, parent, false);
            return new MajorPlanViewHolder(itemView);
        }
    }

    public void setCheckedStates(SparseBooleanArray checkedStates) {
        this.checkedStates = checkedStates;
    }

    public void bindViewHolder(MajorPlanViewHolder holder, int position) {
        // Header rows have nothing to bind, and their holder skips the view lookups.
        if (getItemViewType(position) != 0) {
            int index;
            // Subtracts the header slot. Example: with a header, adapter position 3 reads majors
            // index 2.
            if (headerView != null) {
                index = position - 1;
            } else {
                index = position;
            }
            holder.setListener(listener);
            MajorItem major = majors.get(index);


            // In hidden mode the probability cell is never clickable. It shows the percentage, or
            // "-" when probability is null, once transcriptComplete is at least 100; otherwise it
            // shows "?" in the checked style.
            if (probabilityHidden) {
                // 成绩单完整时显示录取概率
                if (major.transcriptComplete >= 100) {
                    holder.probabilityView.setEnabled(false);
                    holder.probabilityView.setChecked(false);

                    if (major.probability == null) {
                        holder.probabilityView.setText("-");
                    } else {
                        holder.probabilityView.setText(major.probability + "%");
                    }
                } else {
                    holder.probabilityView.setEnabled(false);
                    holder.probabilityView.setChecked(true);

                    holder.probabilityView.setText("?");
                }
            } else {
                // When not hidden and not yet viewable, every row shows an enabled 查看 cell. Once
                // viewable, complete transcripts show the value, and incomplete ones keep the
                // enabled 查看 cell. Example: viewable with transcriptComplete 80 gives an enabled
                // 查看.
                if (!probabilityViewable) {
                    holder.probabilityView.setEnabled(true);
                    holder.probabilityView.setChecked(true);
                    holder.probabilityView.setText("查看");
                } else {
                    // 成绩单完整时显示录取概率
                    if (major.transcriptComplete >= 100) {
                        holder.probabilityView.setEnabled(false);
                        holder.probabilityView.setChecked(false);

                        if (major.probability == null) {
                            holder.probabilityView.setText("-");
                        } else {
                            holder.probabilityView.setText(major.probability + "%");
                        }
                    } else {
                        holder.probabilityView.setEnabled(true);
                        holder.probabilityView.setChecked(true);

                        holder.probabilityView.setText("查看");
                    }
                }
            }

            if (!TextUtils.isEmpty(major.name)) {
                // A name longer than 9 characters shows its first 9 characters plus "...", and
                // detailView is made visible. Example: a 12-character name shows 9 characters,
                // then "...".
                if (major.name.length() > 9) {
                    String name = major.name.substring(0, 9);
                    holder.nameView.setText(String.format("%s...", name));

                    holder.detailView.setVisibility(View.VISIBLE);
                } else {
                    holder.nameView.setText(major.name);

                    holder.detailView.setVisibility(View.GONE);
                }
            } else {
                holder.nameView.setText("-");

                holder.detailView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(major.code)) {
                holder.codeView.setText(major.code);
            } else {
                holder.codeView.setText("-");
            }
            if (!TextUtils.isEmpty(major.enrollment)) {
                holder.planNumView.setText(major.enrollment);
            } else {
                holder.planNumView.setText("-");
            }
            if (!TextUtils.isEmpty(major.schoolSystem)) {
                holder.studyYearView.setText(major.schoolSystem);
            } else {
                holder.studyYearView.setText("-");
            }
            if (!TextUtils.isEmpty(major.tuition)) {
                holder.studyMoneyView.setText(major.tuition);
            } else {
                holder.studyMoneyView.setText("-");
            }
            if (!TextUtils.isEmpty(major.languageRequirement)) {
                holder.languageView.setText(major.languageRequirement);
            } else {
                holder.languageView.setText("-");
            }
            // detailView always gets the full name, but the step above makes it visible only when
            // the name was cut.
            if (!TextUtils.isEmpty(major.name)) {
                holder.detailView.setText(major.name);
            } else {
                holder.detailView.setText("-");
            }

            // The course requirement view appears only when showCourse is set, and shows "-" for
            // an empty requirement.
            if (showCourse) {
                holder.ownView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(major.majorCourseRequirement)) {
                    holder.ownView.setText(major.majorCourseRequirement);
                } else {
                    holder.ownView.setText("-");
                }
            } else {
                holder.ownView.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(MajorListener listener) {
        this.listener = listener;
    }

    public void setMajors(List<MajorItem> majors) {
        this.majors = majors;
    }

    public void setShowCourse(boolean showCourse) {
        this.showCourse = showCourse;
    }

    public void setProbabilityViewable(boolean probabilityViewable) {
        this.probabilityViewable = probabilityViewable;
    }

    public void setProbabilityHidden(boolean probabilityHidden) {
        this.probabilityHidden = probabilityHidden;
    }

    @Override
    public int getItemCount() {
        if (headerView != null) {
            // The header counts as one row even when no majors are loaded.
            return majors == null ? 1 : majors.size() + 1;
        } else {
            return majors == null ? 0 : majors.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is only the header; every data row is type 1.
        return (headerView != null && position == 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MajorPlanViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    class MajorPlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView codeView;
        private TextView nameView;
        private CheckedTextView probabilityView;
        private TextView planNumView;
        private TextView studyYearView;
        private TextView studyMoneyView;
        private TextView languageView;
        private TextView detailView;
        private TextView ownView;

        private MajorListener listener;

        MajorPlanViewHolder(View itemView) {
            super(itemView);
            // The header view is not the row layout, so the child lookups and click wiring are
            // skipped for it.
            if (itemView != headerView) {
                codeView = (TextView) itemView.findViewById(R.id.tv_code);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                probabilityView = (CheckedTextView) itemView.findViewById(R.id.tv_probability);
                planNumView = (TextView) itemView.findViewById(R.id.tv_plan_num);
                studyYearView = (TextView) itemView.findViewById(R.id.tv_study_year);
                studyMoneyView = (TextView) itemView.findViewById(R.id.tv_study_money);
                languageView = (TextView) itemView.findViewById(R.id.tv_language);
                detailView = (TextView) itemView.findViewById(R.id.tv_detail);
                ownView = (TextView) itemView.findViewById(R.id.tv_own);

                itemView.setOnClickListener(this);
                // Both the whole row and the probability cell call onClick, and the clicked view's
                // id picks the branch. A cell disabled in bindViewHolder delivers no clicks, so
                // only an enabled 查看 cell reaches onMajorSelected.
                probabilityView.setOnClickListener(this);
            }
        }

        void setListener(MajorListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped when no listener had been set at the last bind.
            if (listener != null) {
                switch (view.getId()) {
                    case R.id.tv_probability:
                        listener.onMajorSelected(majors.get(getAdapterPosition()), getAdapterPosition());
                        break;
                    default:
                        listener.onPositionSelected(getAdapterPosition());
                        break;
                }
            }
        }
    }
}
