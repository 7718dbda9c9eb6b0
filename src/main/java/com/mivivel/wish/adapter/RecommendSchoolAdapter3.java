/*
 * Binds recommended schools through HolderBaseAdapter's convert hook. It fills the name, the
 * admission probability and the plan count into each row. When a listener is set, it also attaches
 * a row click that reports the row position to the listener.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.view.View;

import com.mivivel.wish.R;
import com.mivivel.wish.listener.EventListener;
import com.mivivel.wish.model.RecommendSchoolInfo;

import java.util.List;

/**
 * The caller supplies the row layout and data list. This class fills three text fields per
 * row.
 */
public class RecommendSchoolAdapter3 extends HolderBaseAdapter<RecommendSchoolInfo.ResultBean.ListBean> {

    private EventListener listener;

    /**
     * The untyped list goes straight to the base class, which owns the data and the row layout.
     */
    public RecommendSchoolAdapter3(Context context, int layoutResId, List data) {
        super(context, layoutResId, data);
    }

    /**
     * 设置后点击一行即选中该学校
     */
    public void setOnItemSelectListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, RecommendSchoolInfo.ResultBean.ListBean item) {
        helper.setText(R.id.tv_school_name, item.getName());
        // A probability of 35 is shown as "录取概率35%", and an enrollment of 120 as "计划数120".
        helper.setText(R.id.tv_school_percent, "录取概率" + item.getProbability() + "%");
        helper.setText(R.id.tv_school_plan, "计划数" + item.getEnrollment());
        // The listener is read only when a row is bound, so rows bound before it was set get no
        // click handler until they are bound again.
        if (listener != null) {
            // The position is fixed when the row is bound and is the value passed to
            // onSchoolClick.
            final int position = helper.getPosition();
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSchoolClick(position);
                }
            });
        }
    }
}
