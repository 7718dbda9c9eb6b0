/*
 * Fills one row per wish of a wish table: a letter label from the row position, the recommended
 * min-max range, and either the chosen university's name or a prompt to pick one. Tapping a row
 * opens SelectSchoolActivity for that wish. The majorCount and levelId given at construction go
 * unchanged with every launch. The current choice goes too when the item is marked selected.
 */
package com.mivivel.wish.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mivivel.wish.R;
import com.mivivel.wish.activity.SelectSchoolActivity;
import com.mivivel.wish.model.WishRankInfo;
import com.mivivel.wish.utils.AppInfo;

/**
 * 志愿表的各个志愿（A、B、C...）：推荐范围和已选学校，点击去选择学校
 */
public class WishRankAdapter extends HolderBaseAdapter<WishRankInfo.DatasBean> {
    /**
     * Only forwarded as the "majorCount" extra; it plays no part in what a row shows.
     */
    private int majorCount;
    private String levelId;

    public WishRankAdapter(Context context, int layoutId, int majorCount, String levelId) {
        super(context, layoutId, null);
        this.majorCount = majorCount;
        this.levelId = levelId;
    }

    @Override
    protected void convert(final BaseAdapterHelper helper, final WishRankInfo.DatasBean item) {
        // The label follows the row position, not the item, so reordering the data relabels the
        // rows.
        helper.setText(R.id.tv_wish_index, "志愿" + AppInfo.indexToLetter(helper.getPosition()));
        helper.setText(R.id.tv_wish_range, "推荐范围 " + item.getMin() + "-" + item.getMax());
        helper.setText(R.id.tv_school_name, item.isIsSelected() ? item.getUniversityName() : "选择学校");
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SelectSchoolActivity 中志愿序号从 1 开始
                Intent intent = new Intent(context, SelectSchoolActivity.class);
                // The position is read at click time. Example: the row at position 2 sends
                // wishIndex 3.
                intent.putExtra("wishIndex", helper.getPosition() + 1);
                intent.putExtra("levelId", levelId);
                intent.putExtra("majorCount", majorCount);
                // For an unselected wish, no universityId or schoolName extras are sent at all.
                if (item.isIsSelected()) {
                    intent.putExtra("universityId", item.getUnversityId());
                    intent.putExtra("schoolName", item.getUniversityName());
                }
                context.startActivity(intent);
            }
        });
    }
}
