/*
 * Renders the college rows of a wish list. Each row has a header (code, name, admission
 * probability, match star, adjustment choice) and a nested WishMajorAdapter for that college's
 * majors. Four flags fixed at construction set the look. numbered picks number or letter labels,
 * editable swaps the tappable detail area for edit icons and an adjustment toggle, highlighted
 * paints missing data with red_shape_bg, and showPlaceholder is passed down to the majors. Row
 * taps go to a ParentItemActionListener, and taps inside the major list are passed on to a
 * ChildItemActionListener with the college position added. A partial bind with a Boolean payload
 * updates only the adjustment icon and its highlight.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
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
import com.mivivel.wish.listener.ChildItemActionListener;
import com.mivivel.wish.listener.ChildViewListener;
import com.mivivel.wish.listener.ParentItemActionListener;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.model.WishMajorItem;
import com.mivivel.wish.utils.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class WishCollegeAdapter2 extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;

    private ParentItemActionListener collegeListener;
    private ChildItemActionListener majorListener;
    private List<WishCollegeItem> colleges;

    private boolean editable = false;
    private boolean numbered = false;
    /**
     * When true, red_shape_bg marks an empty college slot, a college that does not accept
     * adjustment, and a major list with no real major ids.
     */
    private boolean highlighted = false;
    private boolean showPlaceholder = true;

    /**
     * Package-private, so rows of this type are only built from inside this package. The flags
     * cannot be changed after construction.
     */
    WishCollegeAdapter2(Context context, boolean numbered, boolean editable, boolean highlighted, boolean showPlaceholder) {
        this.context = context;
        this.editable = editable;
        this.numbered = numbered;
        this.highlighted = highlighted;
        this.showPlaceholder = showPlaceholder;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Counts real selections. For example, majors [A with id "x", null, B with id ""] give ["x"],
     * because null entries and empty ids are skipped. The caller must pass a non-null list.
     */
    private List<String> collectMajorIds(List<WishMajorItem> majors) {
        List<String> ids = new ArrayList<>();

        for (int i = 0; i < majors.size(); i++) {
            if (majors.get(i) == null || TextUtils.isEmpty(majors.get(i).majorId)) {
                continue;
            }
            ids.add(majors.get(i).majorId);
        }
        return ids;
    }

    /**
     * Caches every view lookup for one college row. The five tappable areas all share this holder
     * as their click handler.
     */
    class CollegeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout topBar;

        private RecyclerView majorList;
        private TextView positionText;
        private TextView codeText;
        private TextView nameText;
        private TextView probabilityText;
        private TextView adjustText;
        private ImageView matchIcon;

        private LinearLayout detailLayout;
        private LinearLayout haveDataLayout;
        private LinearLayout noDataLayout;
        private LinearLayout titleEditorLayout;
        private LinearLayout editorLayout;
        private LinearLayout adjustLayout;

        private ImageView deleteIcon;
        private ImageView updateIcon;
        private ImageView adjustIcon;

        /**
         * Set again on each bind, from the adapter's collegeListener.
         */
        private ParentItemActionListener listener;

        CollegeViewHolder(View v) {
            super(v);
            topBar = (RelativeLayout) v.findViewById(R.id.rl_top);
            majorList = (RecyclerView) v.findViewById(R.id.recy_wish_major);
            positionText = (TextView) v.findViewById(R.id.tv_college_pos);
            codeText = (TextView) v.findViewById(R.id.tv_college_code);
            nameText = (TextView) v.findViewById(R.id.tv_college_name);
            probabilityText = (TextView) v.findViewById(R.id.tv_college_probability);
            matchIcon = (ImageView) v.findViewById(R.id.iv_match);

            detailLayout = (LinearLayout) v.findViewById(R.id.ll_college_detail);
            haveDataLayout = (LinearLayout) v.findViewById(R.id.ll_have_data);
            noDataLayout = (LinearLayout) v.findViewById(R.id.ll_no_data);
            titleEditorLayout = (LinearLayout) v.findViewById(R.id.ll_college_title_editor);
            editorLayout = (LinearLayout) v.findViewById(R.id.ll_college_editor);
            adjustLayout = (LinearLayout) v.findViewById(R.id.ll_adjust);
            adjustText = (TextView) v.findViewById(R.id.tv_college_adjust);
            adjustIcon = (ImageView) v.findViewById(R.id.iv_college_adjust);

            deleteIcon = (ImageView) v.findViewById(R.id.iv_college_delete);
            updateIcon = (ImageView) v.findViewById(R.id.iv_college_update);

            // Each of these five views is told apart by its id in onClick and sent to its own
            // listener method.
            detailLayout.setOnClickListener(this);
            noDataLayout.setOnClickListener(this);
            adjustLayout.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            updateIcon.setOnClickListener(this);
        }

        public void setListener(ParentItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Until a collegeListener is set, taps on any of the five areas do nothing.
            if (listener == null) {
                return;
            }

            // getAdapterPosition is read at tap time, so it gives the row's current index even if
            // items moved after the bind.
            switch (v.getId()) {
                case R.id.ll_college_detail:
                    listener.onItemClick(WishCollegeAdapter2.this, getAdapterPosition());
                    break;
                case R.id.ll_no_data:
                    listener.onItemLongClick(WishCollegeAdapter2.this, getAdapterPosition());
                    break;
                case R.id.ll_adjust:
                    listener.onItemSelect(WishCollegeAdapter2.this, getAdapterPosition());
                    break;
                case R.id.iv_college_delete:
                    listener.onItemEdit(WishCollegeAdapter2.this, getAdapterPosition());
                    break;
                case R.id.iv_college_update:
                    listener.onItemDelete(WishCollegeAdapter2.this, getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * 创建学校视图
     *
     * @param parent   父视图
     * @param viewType 视图类型
     */
    public CollegeViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View view = inflater.inflate(R.layout.item_wish_college, parent, false);
        return new CollegeViewHolder(view);
    }

    /**
     * 设置学校视图
     *
     * @param holder 学校视图
     * @param pos    学校位置
     */
    public void bindCollege(final CollegeViewHolder holder, int pos) {
        // 设置学校点击事件
        holder.setListener(collegeListener);

        // 设置专业列表
        WishMajorAdapter majorAdapter = new WishMajorAdapter(context, numbered, editable, showPlaceholder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Auto-measure lets the nested list size itself to its rows inside the outer row.
        layoutManager.setAutoMeasureEnabled(true);
        holder.majorList.setLayoutManager(layoutManager);

        holder.majorList.setLongClickable(false);
        // Detaches the old adapter before the new one is set, so the inner list rebinds from the
        // new data.
        holder.majorList.setAdapter(null);
        holder.majorList.setAdapter(majorAdapter);
        // Each child event is passed on with the college's position, read from the holder when the
        // tap happens. majorListener is read at that moment too, so it must be set before any
        // major is tapped.
        majorAdapter.setMajorListener(new ChildViewListener() {
            @Override
            public void onChildClick(WishMajorAdapter adapter, int pos) {
                // 点击专业详情
                majorListener.onChildPositionClick(adapter, holder.getAdapterPosition(), pos);
            }

            @Override
            public void onChildLongClick(WishMajorAdapter adapter, int pos) {
                // 点击空白专业
                majorListener.onChildClick(WishCollegeAdapter2.this, adapter, holder.getAdapterPosition(), pos);
            }

            @Override
            public void onChildEdit(WishMajorAdapter adapter, int pos) {
                // 点击删除专业图标
                majorListener.onChildLongClick(WishCollegeAdapter2.this, adapter, holder.getAdapterPosition(), pos);
            }

            @Override
            public void onChildDelete(WishMajorAdapter adapter, int pos) {
                // 点击更新专业图标
                majorListener.onChildEdit(WishCollegeAdapter2.this, adapter, holder.getAdapterPosition(), pos);
            }
        });


        // 切换编号模式
        if (numbered) {
            // pos 0 shows "1". In this mode the adjustment row is hidden.
            holder.positionText.setText(String.valueOf(pos + 1));
            holder.adjustLayout.setVisibility(View.GONE);
        } else {
            holder.adjustLayout.setVisibility(View.VISIBLE);
            // In letter mode the label comes from AppInfo.indexToLetter, and the adjustment row is
            // shown.
            holder.positionText.setText(AppInfo.indexToLetter(pos));
        }

        // 准备编辑器
        if (editable) {
            // The title editor appears only in editable mode.
            holder.titleEditorLayout.setVisibility(View.VISIBLE);
        } else {
            holder.titleEditorLayout.setVisibility(View.GONE);
        }

        // The entry may be null; a null entry is shown as an empty slot below.
        WishCollegeItem collegeItem = colleges.get(pos);

        // 增加高亮标记
        if (collegeItem != null && collegeItem.isCheckServer) {
            // A college flagged isCheckServer gets a red top bar. Resource 0 removes the
            // background, so a recycled row loses an older highlight.
            holder.topBar.setBackgroundResource(R.drawable.red_shape_bg);
        } else {
            holder.topBar.setBackgroundResource(0);
        }

        // 判断是否有数据
        if (collegeItem == null || TextUtils.isEmpty(collegeItem.universityId)) {
            // 没有数据
            holder.haveDataLayout.setVisibility(View.GONE);
            // A null entry or an empty universityId counts as an empty slot.
            holder.noDataLayout.setVisibility(View.VISIBLE);
            if (highlighted) {
                // Empty slots are marked only when highlighting is on.
                holder.noDataLayout.setBackgroundResource(R.drawable.red_shape_bg);
            } else {
                holder.noDataLayout.setBackgroundResource(0);
            }
        } else {
            // 包含数据，则展示学校信息
            holder.haveDataLayout.setVisibility(View.VISIBLE);
            holder.noDataLayout.setVisibility(View.GONE);

            // 设置专业信息
            if (collegeItem.major != null && collegeItem.major.size() > 0) {
                // The header fields below are filled only when the college has at least one major
                // entry, placeholders included.
                majorAdapter.setMajors(collegeItem.major);
                // The adapter was attached before its data arrived, so it must be notified here.
                majorAdapter.notifyDataSetChanged();

                // 设置学校信息
                holder.codeText.setText(!TextUtils.isEmpty(collegeItem.code) ? collegeItem.code : "--");
                // A missing code or name is shown as "--".
                holder.nameText.setText(!TextUtils.isEmpty(collegeItem.name) ? collegeItem.name : "--");

                // 设置匹配图标
                if (collegeItem.matched) {
                    holder.matchIcon.setBackgroundResource(R.drawable.volunteer_star);
                } else {
                    holder.matchIcon.setBackgroundResource(0);
                }

                // 设置录取概率
                if (collegeItem.probability != null) {
                    // "%%" prints a literal percent sign, so a probability that prints as 85 shows
                    // "85%". A null probability shows "-".
                    holder.probabilityText.setText(String.format("%s%%", String.valueOf(collegeItem.probability)));
                } else {
                    holder.probabilityText.setText("-");
                }

                if (editable) {
                    // In edit mode the detail area stops taking taps, and the adjustment row
                    // becomes a toggle whose icon shows obeyDispensing.
                    holder.detailLayout.setEnabled(false);
                    holder.adjustLayout.setEnabled(true);
                    holder.editorLayout.setVisibility(View.VISIBLE);
                    holder.adjustIcon.setVisibility(View.VISIBLE);
                    holder.adjustIcon.setBackgroundResource(collegeItem.obeyDispensing ? R.drawable.accord_yes : R.drawable.small_empty_oval);
                    holder.adjustText.setText("是否服从专业调剂");
                } else {
                    // In view mode the detail area is tappable, and the adjustment choice is shown
                    // as text only.
                    holder.detailLayout.setEnabled(true);
                    holder.adjustLayout.setEnabled(false);
                    holder.editorLayout.setVisibility(View.GONE);
                    holder.adjustIcon.setVisibility(View.GONE);
                    holder.adjustText.setText(collegeItem.obeyDispensing ? "服从专业调剂" : "不服从专业调剂");
                }

                // 设置高亮
                if (highlighted) {
                    // Only a college that does not accept adjustment is marked.
                    holder.adjustLayout.setBackgroundResource(collegeItem.obeyDispensing ? 0 : R.drawable.red_shape_bg);
                } else {
                    holder.adjustLayout.setBackgroundResource(0);
                }

                // 设置高亮
                if (highlighted) {
                    // 判断是否有高亮，无包含专业信息时提升高亮
                    if (collectMajorIds(collegeItem.major).size() == 0) {
                        // For example, majors [null, an entry with an empty id] give an empty id
                        // list, so the list is painted. One real id clears the mark.
                        holder.majorList.setBackgroundResource(R.drawable.red_shape_bg);
                    } else {
                        holder.majorList.setBackgroundResource(0);
                    }
                } else {
                    holder.majorList.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * With no payloads this does a full bind. Otherwise payload 0 must be a non-null Boolean
     * holding the new obeyDispensing value: a null throws when unboxed, another type throws
     * ClassCastException, and later payloads are ignored.
     */
    public void bindCollegePayload(final CollegeViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindCollege(holder, position);
        } else {
            boolean obeyDispensing = (boolean) (Boolean) payloads.get(0);

            // Only the adjustment icon and its highlight change. Text, the major list and the
            // other flags keep what the last full bind set.
            holder.adjustIcon.setBackgroundResource(obeyDispensing ? R.drawable.accord_yes : R.drawable.small_empty_oval);

            // 设置高亮
            if (highlighted) {
                holder.adjustLayout.setBackgroundResource(obeyDispensing ? 0 : R.drawable.red_shape_bg);
            } else {
                holder.adjustLayout.setBackgroundResource(0);
            }
        }
    }

    public void setCollegeListener(ParentItemActionListener collegeListener) {
        this.collegeListener = collegeListener;
    }

    /**
     * Package-private. It must be set before majors are tapped, because the child relay calls it
     * without a null check.
     */
    void setMajorListener(ChildItemActionListener majorListener) {
        this.majorListener = majorListener;
    }

    /**
     * Stored by reference with no refresh; the caller must notify.
     */
    public void setColleges(List<WishCollegeItem> colleges) {
        this.colleges = colleges;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return colleges == null ? 0 : colleges.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCollege((CollegeViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Because of this override, RecyclerView binds through the payload path, which falls back
        // to bindCollege when there are no payloads.
        bindCollegePayload((CollegeViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so viewType is passed through and then ignored.
        return createHolder(parent, viewType);
    }
}
