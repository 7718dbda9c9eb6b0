/*
 * Binds predicted-school rows with the school's level and name, its rank and score ranges, the
 * first tag if there is one, and a details link that opens CollegeAnalyseDetailActivity. When an
 * item is not visible, the row shows a price instead of the link text. Its ranges are replaced by
 * a blurred fixed text, and its click also passes the times and vipLevel held by the adapter. The
 * click listeners read those fields when clicked, so the setters take effect on later clicks
 * without rebinding any row.
 */
package com.mivivel.wish.adapter;

import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.MaskFilterSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.CollegeAnalyseDetailActivity;
import com.mivivel.wish.model.PredictSchoolInfo;
import com.mivivel.wish.utils.WishPreferences;

import java.util.List;

public class SearchSchoolAdapter extends BaseQuickAdapter<PredictSchoolInfo.ListBean, BaseViewHolder> {

    /**
     * Sent only in the intent for items that are not visible. It is stored by setTimes.
     */
    private long times;
    private int vipLevel;
    /**
     * Reloaded from WishPreferences on every convert call and used only to choose the name format.
     */
    private int categoryType;

    public SearchSchoolAdapter(int layoutResId, @Nullable List<PredictSchoolInfo.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PredictSchoolInfo.ListBean item) {
        categoryType = WishPreferences.getAreaId(mContext);
       // Area ids 54 and 50 add a second line with the enrollment name. For example, level "A" and
       // name "X" become "(A)X" followed by that line.
       if(categoryType == 54 || categoryType==50){
           helper.setText(R.id.tv_school_name, "(" + item.getLevelName() + ")" + item.getName() + "\n" + item.getUniversityEnrollmentName());
        }else {
           helper.setText(R.id.tv_school_name, "(" + item.getLevelName() + ")" + item.getName());
        }
        helper.setText(R.id.tv_school_details, "预测详解")
                .setText(R.id.tv_predict_rank, item.getPositionRange())
                .setText(R.id.tv_predict_score, item.getScoreRange());

        TextView tvSchoolName = helper.getView(R.id.tv_school_name);
        TextView tvPredictRank = helper.getView(R.id.tv_predict_rank);
        TextView tvPredictScore = helper.getView(R.id.tv_predict_score);

        // This is the default listener. For items that are not visible it is replaced below,
        // because a view keeps only one click listener.
        helper.getView(R.id.tv_school_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CollegeAnalyseDetailActivity.class);
                intent.putExtra("universityId", item.getUniversityId());
                intent.putExtra("refUniversityId", item.getRefUniversityId());
                // Adding "" turns the level into a String extra, so the receiver must read it as a
                // string.
                intent.putExtra("levelId", item.getLevel() + "");
                intent.putExtra("selected", true);
                mContext.startActivity(intent);
            }
        });
        // The tag is appended after setText, so it follows the name. Its two leading spaces
        // separate it from the name text.
        if (item.getTags() != null && item.getTags().size() > 0) {
            String tag = "  " + item.getTags().get(0).getName();
            SpannableString span = new SpannableString(tag);
            span.setSpan(new TextAppearanceSpan(mContext, R.style.TagText), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvSchoolName.append(span);
        }

        if (!item.isVisible()) {
            // The price is rounded up before the cast, so a price of 12.1 shows as 13.
            helper.setText(R.id.tv_school_details, "预测费" + (int) Math.ceil(item.getPrice()) + "元");
            helper.getView(R.id.tv_school_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CollegeAnalyseDetailActivity.class);
                    intent.putExtra("universityId", item.getUniversityId());
                    intent.putExtra("refUniversityId", item.getRefUniversityId());
                    intent.putExtra("levelId", item.getLevel() + "");
                    intent.putExtra("isVip", false);
                    intent.putExtra("times", times);
                    intent.putExtra("vipLevel", vipLevel);
                    intent.putExtra("selected", true);
                    mContext.startActivity(intent);
                }
            });

            // The real ranges set above are overwritten. The span end of 7 equals the text's
            // length, so all of the text is blurred.
            SpannableString span = new SpannableString("550-660");
            MaskFilterSpan blurSpan = new MaskFilterSpan(new BlurMaskFilter(15F, BlurMaskFilter.Blur.NORMAL));
            span.setSpan(blurSpan, 0, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvPredictRank.setText(span);
            tvPredictRank.setAlpha(0.8F);
            tvPredictScore.setText(span);
            tvPredictScore.setAlpha(0.8F);
        } else {
            // Alpha is reset because a recycled row may still carry the 0.8 alpha set while
            // binding an item that was not visible.
            tvPredictRank.setAlpha(1F);
            tvPredictScore.setAlpha(1F);
        }

    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setTimes(long times) {
        this.times = times;
    }
}
