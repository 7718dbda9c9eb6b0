/*
 * Shows a list of recommended colleges for one application slot, fetched from the server and
 * filtered against colleges the caller already picked. onCreate reads levelId, universityIndex,
 * the advice message and the chosen collegeIds from the launching Intent. Only when
 * universityIndex was supplied does it build the adapter and call loadRecommendedColleges. That
 * method posts the indexes with the stored sn header, parses the result into WishCollegeInfo,
 * removes already chosen items and hands the rest to CollegeAdapter. The adapter's row count then
 * decides whether the empty view is shown, and without a stored sn the screen opens LoginActivity
 * and closes itself instead.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishCollegeInfo;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

public class BaoKaoRecommCollegeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout noDataView;
    private CollegeAdapter adapter;

    /**
     * Both indexes come from Intent extras, with -1 meaning the extra was absent; they are posted
     * as strings, so universityIndex 3 is sent as "3".
     */
    private int levelId;
    private int universityIndex;
    /**
     * Colleges already chosen, passed in as a parcelable list; each one is removed from the
     * server's recommendations before display.
     */
    private ArrayList<WishCollegeItem> collegeIds;

    /**
     * Only the given text sits inside the font tag, so the fixed prefix keeps the view's default
     * color and just the text is drawn in the color, for example #818181 grey.
     */
    private Spanned buildAdviceText(String color, String text) {
        return Html.fromHtml("填报评语: <font color='" + color + "'>" + text + "</font>");
    }

    private void loadRecommendedColleges() {
        String sn = WishPreferences.getSn();
        // An empty or missing sn means there is no login session, so the user is sent to
        // LoginActivity and this screen finishes without sending any request.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("levelId", String.valueOf(levelId));
            map.put("universityIndex", String.valueOf(universityIndex));

            // Form-encoded POST; the sn header carries the session and custom-agent carries the
            // app details that AppInfo builds.
            HttpUtils.post()
                    .url("https://api.service.example/api/2.0/apply4college/audit/plan/recommend/university.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(map)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(ResultInfo resultInfo, int i) {
                            // Only status 1 with a result body counts as success; status 0 shows
                            // the server's msg, and any other status changes nothing, leaving the
                            // list as it was.
                            if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                                // The result is turned back into a string with toString and parsed
                                // again into the typed model.
                                WishCollegeInfo data = JSONObject.parseObject(resultInfo.result.toString(), WishCollegeInfo.class);
                                if (data != null && data.list != null && data.list.size() > 0) {
                                    // LinkedHashSet keeps the server's order while dropping
                                    // duplicates, so matching here and in the removal loop relies
                                    // on how WishCollegeItem defines equality; a college listed
                                    // twice is shown once.
                                    Set<WishCollegeItem> collegeSet = new LinkedHashSet<>();
                                    List<WishCollegeItem> collegeList = new ArrayList<>();
                                    collegeSet.addAll(data.list);
                                    // Leave out colleges that were already chosen
                                    for (WishCollegeItem collegeId : collegeIds) {
                                        collegeSet.remove(collegeId);
                                    }
                                    // The set is copied into a list because the adapter looks rows
                                    // up by position.
                                    collegeList.addAll(collegeSet);
                                    adapter.setItems(collegeList);
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (resultInfo != null && resultInfo.status == 0) {
                                TipUtils.showToast(BaoKaoRecommCollegeActivity.this, resultInfo.msg);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // handleError reports whether it already dealt with the exception;
                            // only when it did not is the generic other_error toast shown.
                            if (!NetworkErrorHandler.handleError(BaoKaoRecommCollegeActivity.this, e)) {
                                TipUtils.showToast(BaoKaoRecommCollegeActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onBefore(Request request, int i) {
                            showLoading();
                        }

                        @Override
                        public void onAfter(int i) {
                            // Pairs with showLoading in onBefore. The empty view appears whenever
                            // the adapter has no rows, for example when every recommended college
                            // was already in collegeIds or the returned list was empty.
                            hideLoading();
                            if (adapter.getCount() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it just closes the screen.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baokao_recomm_college);
        ImageView backView = (ImageView) findViewById(R.id.action_back);
        backView.setOnClickListener(this);
        TextView actionTitleView = (TextView) findViewById(R.id.action_title);
        actionTitleView.setText("院校推荐");
        TextView adviceView = (TextView) findViewById(R.id.tv_advice);
        XListView collegeListView = (XListView) findViewById(R.id.college_list);
        noDataView = (LinearLayout) findViewById(R.id.no_data);

        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        // The -1 defaults mark missing extras; universityIndex is the only one checked before
        // loading.
        levelId = intent.getIntExtra("levelId", -1);
        collegeIds = intent.getParcelableArrayListExtra("collegeIds");
        universityIndex = intent.getIntExtra("universityIndex", -1);

        // Without universityIndex no adapter is created and nothing is fetched, so the list stays
        // empty.
        if (universityIndex != -1) {
            // A missing message still shows the prefix, followed by a fixed placeholder.
            if (!TextUtils.isEmpty(message)) {
                adviceView.setText(buildAdviceText("#818181", message));
            } else {
                adviceView.setText(buildAdviceText("#818181", "无"));
            }

            // Pull to refresh and load more are turned off because the whole list arrives in one
            // request.
            collegeListView.setPullRefreshEnable(false);
            collegeListView.setPullLoadEnable(false);
            // planYear 1 selects the plan_2017 label in every row; 1 is the only value passed
            // here.
            adapter = new CollegeAdapter(this, 1);
            collegeListView.setAdapter(adapter);

            loadRecommendedColleges();
        }
    }

    /**
     * Holds the filtered list given by loadRecommendedColleges and binds each college to a
     * recycled item_select_school row.
     */
    private class CollegeAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private int planYear;
        private List<WishCollegeItem> items;

        CollegeAdapter(Context context, int planYear) {
            this.context = context;
            this.planYear = planYear;
            this.inflater = LayoutInflater.from(this.context);
        }

        public void setItems(List<WishCollegeItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // With no list set, it returns the boxed value 0 instead of an item.
            return items == null ? 0 : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CollegeViewHolder viewHolder;
            // View holder pattern: child views are looked up once when a row is inflated, and
            // recycled rows reuse them through the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_school, parent, false);
                viewHolder = new CollegeViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CollegeViewHolder) convertView.getTag();
            }

            WishCollegeItem item = items.get(position);
            if (planYear == 1) {
                viewHolder.planLabelView.setText(R.string.plan_2017);
            } else {
                viewHolder.planLabelView.setText(R.string.plan_2016);
            }

            // Advice types 1 to 4 and -1 each map to a grade drawable; a null or any other value
            // loads nothing into gradeView.
            if (item.universityAdviceType != null) {
                switch (item.universityAdviceType) {
                    case 1:
                        Picasso.with(context).load(R.drawable.grade_one).into(viewHolder.gradeView);
                        break;
                    case 2:
                        Picasso.with(context).load(R.drawable.grade_two).into(viewHolder.gradeView);
                        break;
                    case 3:
                        Picasso.with(context).load(R.drawable.grade_three).into(viewHolder.gradeView);
                        break;
                    case 4:
                        Picasso.with(context).load(R.drawable.grade_four).into(viewHolder.gradeView);
                        break;
                    case -1:
                        Picasso.with(context).load(R.drawable.grade_five).into(viewHolder.gradeView);
                        break;
                }
            }
            if (!TextUtils.isEmpty(item.logo)) {
                Picasso.with(context).load(item.logo).into(viewHolder.logoView);
            } else {
                // Cancelling first stops a pending load started for this row's previous college
                // from filling the cleared image afterwards.
                Picasso.with(context).cancelRequest(viewHolder.logoView);
                viewHolder.logoView.setImageDrawable(null);
            }
            if (!TextUtils.isEmpty(item.universityName)) {
                viewHolder.nameView.setText(item.universityName);
            } else {
                viewHolder.nameView.setText("");
            }
            // A null enrollment or probability shows a dash; a probability of 85 is shown as 85%.
            viewHolder.planView.setText(item.universityEnrollment != null ? String.valueOf(item.universityEnrollment) : "-");
            viewHolder.chanceView.setText(item.universityProbability != null ? item.universityProbability + "%" : "-");
            return convertView;
        }

        class CollegeViewHolder {
            ImageView gradeView;
            ImageView logoView;
            TextView planView;
            TextView nameView;
            TextView chanceView;
            TextView planLabelView;

            public CollegeViewHolder(View view) {
                gradeView = (ImageView) view.findViewById(R.id.iv_college_grade);
                logoView = (ImageView) view.findViewById(R.id.iv_college_logo);
                planView = (TextView) view.findViewById(R.id.tv_college_plan);
                nameView = (TextView) view.findViewById(R.id.tv_college_name);
                chanceView = (TextView) view.findViewById(R.id.tv_college_chance);
                planLabelView = (TextView) view.findViewById(R.id.college_plan_label);
            }
        }
    }
}
