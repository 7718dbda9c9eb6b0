/*
 * Stand-alone activity version of the same two-way choice. It receives its plan parameters as
 * intent extras instead of reading them from a host. When a row is tapped, it records the style,
 * swaps the icons, flattens the college, area and major id lists in preItem into comma-separated
 * strings, and launches the plan activity. It then finishes itself and logs which row was chosen
 * as an analytics event. The stored area id, read in onCreate, picks between the two plan
 * activities.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.SelectPreItem;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;

/**
 * 选择报考意向
 */
public class SelectBaokaoPreActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView scoreIcon;
    private ImageView preIcon;

    /**
     * Set to 1 or 2 in onClick just before startPlanActivity, which copies it into the "style"
     * extra.
     */
    private int style = 1;
    private int type;
    private int designType;
    private int wishFrom;
    private String batchIds;
    private int planType;
    private ArrayList<BatchItem> batchList;
    /**
     * Null when the launching intent carried no "preItem"; the college, area and major strings are
     * then all empty.
     */
    private SelectPreItem preItem;
    private boolean isVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_baokao_pre);
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title))
                .setText(getString(R.string.bao_kao_pre));

        RelativeLayout scoreLayout = (RelativeLayout) findViewById(R.id.rl_score);
        scoreIcon = (ImageView) findViewById(R.id.iv_score);

        RelativeLayout preLayout = (RelativeLayout) findViewById(R.id.rl_pre);
        preIcon = (ImageView) findViewById(R.id.iv_pre);

        scoreLayout.setOnClickListener(this);
        preLayout.setOnClickListener(this);

        // An area id of 50 routes to VolunteerZJPlanActivity; any other value goes to
        // VolunteerPlanActivity.
        planType = WishPreferences.getAreaId(this);
        Intent intent = getIntent();
        // Missing int extras default to 0 and the boolean to false; batchIds and batchList stay
        // null when absent and are forwarded as null.
        wishFrom = intent.getIntExtra("wishFrom", 0);
        type = intent.getIntExtra("type", 0);
        designType = intent.getIntExtra("designType", 0);
        batchIds = intent.getStringExtra("batchIds");
        batchList = intent.getParcelableArrayListExtra("batchlist");
        preItem = intent.getParcelableExtra("preItem");
        isVip = intent.getBooleanExtra("isVIP", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back: {
                // Finishing without starting anything sends the user back with no style chosen.
                finish();
            }
            break;
            case R.id.rl_score: {
                style = 1;
                scoreIcon.setBackgroundResource(R.drawable.adjust_yes);
                preIcon.setBackgroundResource(R.drawable.empty_circle);
                // startPlanActivity calls finish(), but finish() only schedules the close and
                // returns, so the analytics event below is still sent.
                startPlanActivity();
                AVAnalytics.onEvent(SelectBaokaoPreActivity.this,
                        "3SelectBaoKaoStyle", "score");
            }
            break;
            case R.id.rl_pre: {
                style = 2;
                scoreIcon.setBackgroundResource(R.drawable.empty_circle);
                preIcon.setBackgroundResource(R.drawable.adjust_yes);
                startPlanActivity();
                AVAnalytics.onEvent(SelectBaokaoPreActivity.this,
                        "3SelectBaoKaoStyle", "preference");
            }
            break;
        }
    }

    private void startPlanActivity() {
        // The builders start empty, so a null preItem or a null or empty list produces an empty
        // string extra rather than null.
        StringBuilder collegeBuilder = new StringBuilder();
        StringBuilder areaBuilder = new StringBuilder();
        StringBuilder majorBuilder = new StringBuilder();
        if (null != preItem) {
            ArrayList<String> collegeIdSelect = preItem.collegeIdSelect;
            ArrayList<String> areaIdSelect = preItem.areaIdSelect;
            ArrayList<String> majorIdSelect = preItem.majorIdSelect;
            // The size check keeps deleteCharAt from running on an empty builder. For ["3","7"]
            // the loop builds "3,7," and deleting the last char leaves "3,7".
            if (null != collegeIdSelect && collegeIdSelect.size() > 0) {
                for (String s : collegeIdSelect) {
                    collegeBuilder.append(s).append(",");
                }
                collegeBuilder.deleteCharAt(collegeBuilder.length() - 1);
            }
            if (null != areaIdSelect && areaIdSelect.size() > 0) {
                for (String s : areaIdSelect) {
                    areaBuilder.append(s).append(",");
                }
                areaBuilder.deleteCharAt(areaBuilder.length() - 1);
            }
            if (null != majorIdSelect && majorIdSelect.size() > 0) {
                for (String s : majorIdSelect) {
                    majorBuilder.append(s).append(",");
                }
                majorBuilder.deleteCharAt(majorBuilder.length() - 1);
            }
        }
        // preItem is also forwarded whole as a parcelable, merged into the intent's extras by
        // putExtras further down; a null preItem is stored as null.
        Bundle bundle = new Bundle();
        bundle.putParcelable("preItem", preItem);

        Intent intent;
        if (planType == 50) {
            intent = new Intent(SelectBaokaoPreActivity.this,
                    VolunteerZJPlanActivity.class);
        } else {
            intent = new Intent(SelectBaokaoPreActivity.this,
                    VolunteerPlanActivity.class);
        }
        // The receiving activity gets the same isVIP flag this one was launched with, defaulting
        // to false.
        intent.putExtra("isVIP", isVip);
        intent.putExtra("type", type);
        intent.putExtra("designType", designType);
        intent.putExtra("wishFrom", wishFrom);
        // String.valueOf on the builder yields its current contents, such as "3,7" or "".
        intent.putExtra("collegeData", String.valueOf(collegeBuilder));
        intent.putExtra("areaData", String.valueOf(areaBuilder));
        intent.putExtra("majorData", String.valueOf(majorBuilder));
        intent.putExtra("style", style);
        intent.putExtra("batchIds", batchIds);
        intent.putParcelableArrayListExtra("batchlist", batchList);
        intent.putExtras(bundle);
        // Finishing removes this screen from the back stack, so back from the plan screen skips
        // it.
        startActivity(intent);
        finish();
    }
}
