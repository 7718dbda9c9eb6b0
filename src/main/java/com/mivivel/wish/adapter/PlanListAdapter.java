package com.mivivel.wish.adapter;

import android.content.Context;

import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorListInfo;

/**
 * 院校招生计划列表，每行显示专业名称、计划数和学费
 */
public class PlanListAdapter extends HolderBaseAdapter<MajorListInfo.MajorsBean> {

    public PlanListAdapter(Context context, int layoutId, String universityId, String levelId) {
        super(context, layoutId, null);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, MajorListInfo.MajorsBean item) {
        helper.setText(R.id.tv_major_name, item.getName());
        helper.setText(R.id.tv_major_plan, "计划数" + item.getEnrollment());
        helper.setText(R.id.tv_major_tuition, "学费" + (item.getTuition() == null ? "--" : item.getTuition()));
    }
}
