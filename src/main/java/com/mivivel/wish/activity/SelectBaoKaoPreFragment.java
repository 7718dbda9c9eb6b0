/*
 * Shows two choices inside a PreferenceSetActivity host and, when either row is tapped, launches
 * the plan screen with everything the host has collected. Tapping a row records style 1 or 2,
 * moves the check icon to that row, then reads the college, area, major and batch data through the
 * host's getters. It forwards that data unchanged as intent extras and finishes the host. The host
 * is captured in onAttach, and the area id read in onCreateView decides which plan activity opens.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;

public class SelectBaoKaoPreFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout scoreLayout;
    private RelativeLayout preLayout;

    private ImageView scoreIcon;
    private ImageView preIcon;

    /**
     * Starts at 1, but each click case overwrites it before startPlanActivity reads it, so the
     * extra always matches the row tapped.
     */
    private int style = 1;

    private PreferenceSetActivity activity;
    private TextView oneMiddleText;
    private TextView twoMiddleText;

    /**
     * When this equals 50, VolunteerZJPlanActivity opens instead of VolunteerPlanActivity.
     */
    private int planType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // every getter and startActivity call below goes through this reference.
        activity = (PreferenceSetActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_baokao_pre, null);
        scoreLayout = (RelativeLayout) view.findViewById(R.id.rl_score);
        scoreIcon = (ImageView) view.findViewById(R.id.iv_score);
        oneMiddleText = (TextView) view.findViewById(R.id.tv_one_middle);

        preLayout = (RelativeLayout) view.findViewById(R.id.rl_pre);
        preIcon = (ImageView) view.findViewById(R.id.iv_pre);
        twoMiddleText = (TextView) view.findViewById(R.id.tv_two_middle);

        scoreLayout.setOnClickListener(this);
        preLayout.setOnClickListener(this);

        // The two descriptions differ only in their first and second segments; buildPreferenceText
        // gives the second and third segments separate colors.
        Spanned oneSpanned = buildPreferenceText("分尽其用，适合对专业、城市、学校类型", "#1587DF",
                "意向要求不高", "#818181", "的学生");
        Spanned twoSpanned = buildPreferenceText("意向明确，适合对专业、城市、学校类型", "#1587DF",
                "意向要求较高", "#818181", "的学生");
        oneMiddleText.setText(oneSpanned);
        twoMiddleText.setText(twoSpanned);

        // Read once when the view is created, not at click time, so the target activity is fixed
        // from this point.
        planType = WishPreferences.getAreaId(activity);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.rl_score:
                style = 1;
                scoreIcon.setBackgroundResource(R.drawable.adjust_yes);
                preIcon.setBackgroundResource(R.drawable.empty_circle);
                startPlanActivity();
                break;
            case R.id.rl_pre:
                style = 2;
                scoreIcon.setBackgroundResource(R.drawable.empty_circle);
                preIcon.setBackgroundResource(R.drawable.adjust_yes);
                startPlanActivity();
                break;
        }
    }

    /**
     * Every value comes from the host's current state at click time. Finishing the host afterwards
     * takes it and this fragment off the back stack, so back from the plan screen does not return
     * here.
     */
    private void startPlanActivity() {
        String collegeData = activity.getCollegeIds();
        String areaData = activity.getAreaIds();
        int type = activity.getType();
        int designType = activity.getDesignType();
        int wishFrom = activity.getWishFrom();
        String batchIds = activity.getBatchIds();
        String majorData = activity.getMajorIds();
        ArrayList<BatchItem> mBatchList = activity.getBatchList();
        Intent intent;
        if (planType == 50) {
            intent = new Intent(activity, VolunteerZJPlanActivity.class);
        } else {
            intent = new Intent(activity, VolunteerPlanActivity.class);
        }
        intent.putExtra("type", type);
        intent.putExtra("designType", designType);
        intent.putExtra("wishFrom", wishFrom);
        intent.putExtra("collegeData", collegeData);
        intent.putExtra("areaData", areaData);
        intent.putExtra("majorData", majorData);
        intent.putExtra("style", style);
        intent.putExtra("batchIds", batchIds);
        intent.putParcelableArrayListExtra("batchlist", mBatchList);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The first text stays uncolored, oneColor applies to twoText and twoColor to threeText. For
     * example ("A", "#1587DF", "B", "#818181", "C") yields the markup A<font
     * color='#1587DF'>B</font><font color='#818181'>C</font>, which Html.fromHtml turns into
     * styled spans.
     */
    public Spanned buildPreferenceText(String oneText, String oneColor, String twoText, String twoColor, String threeText) {
        return Html.fromHtml(oneText
                + "<font color='" + oneColor + "'>" + twoText
                + "</font>"
                + "<font color='" + twoColor + "'>" + threeText + "</font>");
    }

}
