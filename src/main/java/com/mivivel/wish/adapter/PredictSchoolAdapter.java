/*
 * Binds each PredictSchoolInfo.ListBean to a recycled row, showing the school name, an optional
 * major, predicted rank and score ranges, and a button that opens CollegeAnalyseDetailActivity for
 * that university and level. For items whose isVisible is false, the row shows a price rounded up
 * and a blurred five-character name, and the button's intent also carries isVip false. Alpha, text
 * and listeners are set again on every bind, so a recycled view keeps nothing from an earlier
 * item.
 */
package com.mivivel.wish.adapter;

import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.MaskFilterSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.CollegeAnalyseDetailActivity;
import com.mivivel.wish.model.PredictSchoolInfo;

import java.util.List;

public class PredictSchoolAdapter extends BaseQuickAdapter<PredictSchoolInfo.ListBean, BaseViewHolder> {
    public PredictSchoolAdapter(int layoutResId, @Nullable List<PredictSchoolInfo.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PredictSchoolInfo.ListBean item) {
        // With an enrollment name, that name takes the school line and the item's own name moves
        // to the major line. Otherwise the major line is hidden.
        if (item.getUniversityEnrollmentName() != null) {
            helper.setVisible(R.id.tv_major_name, true);
            helper.setText(R.id.tv_school_name, item.getUniversityEnrollmentName())
                    .setText(R.id.tv_major_name, item.getName());
        } else {
            helper.setVisible(R.id.tv_major_name, false);
            helper.setText(R.id.tv_school_name, item.getName());
        }

        helper.setText(R.id.tv_predict_rank, item.getPositionRange())
                .setText(R.id.tv_predict_score, item.getScoreRange())
                .setText(R.id.tv_school_details, "预测详解");
        TextView schoolName = helper.getView(R.id.tv_school_name);
        // The alpha is reset because a recycled view may still be at 0.8 from a hidden item.
        schoolName.setAlpha(1f);

        // Hidden items replace this listener below with one that adds isVip false.
        helper.getView(R.id.tv_school_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CollegeAnalyseDetailActivity.class);
                intent.putExtra("universityId", item.getUniversityId());
                intent.putExtra("refUniversityId", item.getRefUniversityId());
                // The level is sent as a string; for example, level 2 becomes "2".
                intent.putExtra("levelId", item.getLevel() + "");
                intent.putExtra("selected", true);
                mContext.startActivity(intent);
            }
        });
        String tag = "";
        // Only the first tag is used, and only for visible items. It is appended after the name
        // with two leading spaces. As a result, tag stays empty for hidden items.
        if (item.getTags() != null && item.getTags().size() > 0 && item.isVisible()) {
            tag = "  " + item.getTags().get(0).getName();    //高亮标签名
            SpannableString spanString = new SpannableString(tag);
            TextAppearanceSpan span = new TextAppearanceSpan(mContext, R.style.TagText);
            spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            schoolName.append(spanString);
        }
        if (!item.isVisible()) {
            // The price is rounded up. For example, 9.2 shows as 预测费10元.
            helper.setText(R.id.tv_school_details, "预测费" + (int) Math.ceil(item.getPrice()) + "元");
            helper.getView(R.id.tv_school_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CollegeAnalyseDetailActivity.class);
                    intent.putExtra("universityId", item.getUniversityId());
                    intent.putExtra("refUniversityId", item.getRefUniversityId());
                    intent.putExtra("levelId", item.getLevel() + "");
                    intent.putExtra("selected", true);
                    intent.putExtra("isVip", false);
                    mContext.startActivity(intent);
                }
            });
            String txt = "贵州科技大" + tag;
            SpannableString spanString = new SpannableString(txt);

            // 添加模糊效果
            BlurMaskFilter span = new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL);
            // Characters 0 to 4, the whole fixed name, get a blur of radius 15.
            spanString.setSpan(new MaskFilterSpan(span), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            TextAppearanceSpan span1 = new TextAppearanceSpan(mContext, R.style.TagText);
            // With tag always empty here, this span covers zero characters.
            spanString.setSpan(span1, 5, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            schoolName.setText(spanString);
            // Hidden rows stay dimmed at 0.8 until the view is bound again.
            schoolName.setAlpha(0.8f);
        }
    }
}
