/*
 * Binds a list of college entries into rows that show the code, name, a pass/fail result, the
 * adjustment choice and a nested list of majors. When a college has data, its row pairs it by
 * index with a SuggestionItem. Each bind builds a fresh WishMajorAdapter2 for the row's inner
 * RecyclerView and gives it that suggestion and the college's majors. Major clicks from the inner
 * list go back through the shared WishItemListener. Call setColleges and setSuggestions before the
 * list is bound; neither setter refreshes the view. The numbered flag, fixed at construction,
 * picks between 1-based numbers with the adjustment row hidden and AppInfo.indexToLetter labels
 * with it shown.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.listener.WishItemListener;
import com.mivivel.wish.listener.WishMajorSelectListener;
import com.mivivel.wish.model.SuggestionItem;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.model.WishMajorItem;
import com.mivivel.wish.utils.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class BaokaoCollegeAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    private List<WishCollegeItem> colleges;
    private ArrayList<SuggestionItem> suggestions;
    private WishItemListener listener;
    /**
     * Fixed for the adapter's lifetime. It is also passed to every WishMajorAdapter2 this adapter
     * creates.
     */
    private boolean numbered = false;

    public BaokaoCollegeAdapter(Context context, boolean numbered) {
        this.context = context;
        this.numbered = numbered;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind only sets text and state.
     * Only the recommend check is wired for clicks.
     */
    class BaokaoCollegeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout adjustLayout;

        private RecyclerView majorList;
        private CheckedTextView recommendCheck;
        private TextView positionText;

        private TextView codeText;
        private TextView nameText;
        private TextView resultText;
        private TextView adjustText;

        /**
         * Set again on every bind, so a recycled row uses the adapter's current listener rather
         * than the one it had when it was first bound.
         */
        private WishItemListener listener;


        BaokaoCollegeViewHolder(View v) {
            super(v);
            majorList = (RecyclerView) v.findViewById(R.id.recy_wish_major);
            positionText = (TextView) v.findViewById(R.id.tv_college_pos);
            codeText = (TextView) v.findViewById(R.id.tv_college_code);
            nameText = (TextView) v.findViewById(R.id.tv_college_name);
            adjustText = (TextView) v.findViewById(R.id.tv_college_adjust);
            resultText = (TextView) v.findViewById(R.id.tv_college_result);
            recommendCheck = (CheckedTextView) v.findViewById(R.id.tv_college_recomm);
            adjustLayout = (LinearLayout) v.findViewById(R.id.ll_adjust);

            recommendCheck.setOnClickListener(this);
        }

        public void setListener(WishItemListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Until a listener is set, taps on the recommend check are ignored.
            if (listener == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.tv_college_recomm:
                    listener.onCollegeItemClick(colleges.get(getAdapterPosition() - 2), getAdapterPosition() - 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only so the layout params are applied.
     */
    public BaokaoCollegeViewHolder createHolder(ViewGroup parent, int viewType) {
        return new BaokaoCollegeViewHolder(inflater.inflate(R.layout.item_baokao_college, parent, false));
    }

    public void bindCollege(final BaokaoCollegeViewHolder holder, int pos) {
        // 设置学校点击事件
        holder.setListener(listener);

        // 设置专业列表
        WishMajorAdapter2 majorAdapter = new WishMajorAdapter2(context, numbered, false);
        // A new major adapter is made on every bind, so no majors or suggestion from the row's
        // previous college carry over to a recycled holder.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Auto-measure lets the nested list take the height of its content inside the outer row.
        layoutManager.setAutoMeasureEnabled(true);
        holder.majorList.setLayoutManager(layoutManager);

        holder.majorList.setLongClickable(false);
        // Clears the old adapter before the new one is attached, so the inner list starts from the
        // new adapter's data.
        holder.majorList.setAdapter(null);
        holder.majorList.setAdapter(majorAdapter);

        // 切换编号模式
        if (numbered) {
            // For example, pos 0 shows "1" and pos 4 shows "5".
            holder.positionText.setText(String.valueOf(pos + 1));
            holder.adjustLayout.setVisibility(View.GONE);
        } else {
            holder.adjustLayout.setVisibility(View.VISIBLE);
            holder.positionText.setText(AppInfo.indexToLetter(pos));
        }

        // The entry may be null; a null entry falls through to the all-dash branch below.
        WishCollegeItem collegeItem = colleges.get(pos);

        // 设置专业信息
        if (collegeItem != null && !TextUtils.isEmpty(collegeItem.universityId) && collegeItem.major != null && collegeItem.major.size() > 0) {
            // This is read only for colleges with a universityId and at least one major, so the
            // suggestion list needs an entry at every such index.
            SuggestionItem item = suggestions.get(pos);

            // A code of 1 marks the college as not passing. The major list then hides per-major
            // results, and the check becomes an enabled, checked "查看" button. Any other code marks
            // a pass, with the button disabled.
            if (item.code == 1) {
                // 展示查看按钮
                majorAdapter.setShowResult(false);
                holder.resultText.setText("不通过");
                holder.recommendCheck.setText("查看");
                holder.recommendCheck.setEnabled(true);
                holder.recommendCheck.setChecked(true);
            } else {
                // 不展示查看按钮
                majorAdapter.setShowResult(true);
                holder.resultText.setText("通过");
                holder.recommendCheck.setText("-");
                holder.recommendCheck.setEnabled(false);
                holder.recommendCheck.setChecked(false);
            }

            // 设置建议信息
            majorAdapter.setSuggestion(item);
            majorAdapter.setMajors(collegeItem.major);
            // The adapter was attached before it had data, so it has to be notified once its
            // majors are set.
            majorAdapter.notifyDataSetChanged();

            // 设置学校信息
            if (!TextUtils.isEmpty(collegeItem.code)) {
                holder.codeText.setText(collegeItem.code);
            } else {
                holder.codeText.setText("-");
            }

            if (!TextUtils.isEmpty(collegeItem.name)) {
                holder.nameText.setText(collegeItem.name);
            } else {
                holder.nameText.setText("-");
            }

            // 设置调剂状态
            holder.adjustText.setText(collegeItem.obeyDispensing ? "服从专业调剂" : "不服从专业调剂");
        } else {
            // Used for a null entry, a missing universityId or an empty major list. The inner
            // adapter never gets majors or a suggestion in this case.
            holder.codeText.setText("-");
            holder.nameText.setText("-");
            holder.resultText.setText("-");
            holder.adjustText.setText("-");
            holder.recommendCheck.setText("-");
            holder.recommendCheck.setEnabled(false);
            holder.recommendCheck.setChecked(false);
        }

        // Registered in both branches. The callback reads the adapter's listener field when the
        // click happens, not at bind time, so a listener set later is still reached.
        majorAdapter.setItemClickListener(new WishMajorSelectListener() {
            @Override
            public void onMajorSelected(WishMajorItem item, int pos) {
                listener.onMajorItemClick(item, holder.getAdapterPosition() - 2, pos);
            }
        });
    }


    public void setListener(WishItemListener listener) {
        this.listener = listener;
    }

    /**
     * Stored by reference with no refresh. The caller must call notifyDataSetChanged.
     */
    public void setSuggestions(ArrayList<SuggestionItem> suggestions) {
        this.suggestions = suggestions;
    }

    /**
     * Stored by reference with no refresh, as for setSuggestions.
     */
    public void setColleges(List<WishCollegeItem> colleges) {
        this.colleges = colleges;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return colleges == null ? 0 : colleges.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BaokaoCollegeViewHolder.
        bindCollege((BaokaoCollegeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is the view type despite its name. createHolder ignores it, since
        // there is only one row layout.
        return createHolder(parent, position);
    }
}
