/*
 * Shows recommended majors for one application slot, fetched from the server and filtered against
 * majors the caller has already used. onCreate reads levelId, universityIndex, majorIndex, the
 * advice message and useMajorItems from the Intent, and loads only when both indexes were
 * supplied. loadRecommendedMajors posts the three indexes with the stored sn header. It copies
 * each returned item into a new BaokaoMajorItem carrying a key derived from its university and
 * major ids, drops copies equal to entries in useMajorItems, and passes the rest to MajorAdapter.
 * Without a stored sn the screen opens LoginActivity and closes itself.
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
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.BaoKaoMajorInfo;
import com.mivivel.wish.model.BaokaoMajorItem;
import com.mivivel.wish.model.ResultInfo;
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

public class BaoKaoRecommMajorActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout noDataView;
    private MajorAdapter adapter;

    /**
     * The indexes come from Intent extras, with -1 meaning absent, and are posted as strings, so
     * majorIndex 2 is sent as "2".
     */
    private int levelId;
    private int majorIndex;
    private int universityIndex;
    /**
     * Majors the caller has already used; any returned item equal to one of these is left out of
     * the list.
     */
    private ArrayList<BaokaoMajorItem> useMajorItems;

    /**
     * Only the given text sits inside the font tag, so the fixed prefix keeps the view's default
     * color.
     */
    private Spanned buildAdviceText(String color, String text) {
        return Html.fromHtml("填报评语: <font color='" + color + "'>" + text + "</font>");
    }

    private void loadRecommendedMajors() {
        String sn = WishPreferences.getSn();
        // No stored sn means no session, so the login screen opens and this one finishes before
        // any request is made.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("levelId", String.valueOf(levelId));
            map.put("universityIndex", String.valueOf(universityIndex));
            // Unlike the college request, this one also sends majorIndex.
            map.put("majorIndex", String.valueOf(majorIndex));

            HttpUtils.post()
                    .url("https://api.service.example/api/2.0/apply4college/audit/plan/recommend/major.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(map)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onResponse(ResultInfo resultInfo, int i) {
                            // Only status 1 with a result body is handled as success; status 0
                            // shows the server's msg, and any other status leaves the list
                            // unchanged.
                            if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                                BaoKaoMajorInfo data = JSONObject.parseObject(resultInfo.result.toString(), BaoKaoMajorInfo.class);
                                if (data != null && data.list != null && data.list.size() > 0) {
                                    Set<BaokaoMajorItem> majorSet = new LinkedHashSet<>();
                                    List<BaokaoMajorItem> majorList = new ArrayList<>();
                                    // array holds fresh copies, and the set below is filled from
                                    // these copies rather than from data.list directly.
                                    List<BaokaoMajorItem> array = new ArrayList<>();
                                    // Copy each item with a key built from university and major
                                    for (BaokaoMajorItem baokaoMajorItem : data.list) {
                                        // Only the key, names, enrollment and probability are
                                        // copied; any other field of the server item stays unset
                                        // on the copy.
                                        BaokaoMajorItem item = new BaokaoMajorItem();
                                        // The key is derived from both universityId and majorId,
                                        // so it depends on the university as well as the major.
                                        item.key = baokaoMajorItem.universityId + baokaoMajorItem.majorId;
                                        item.majorName = baokaoMajorItem.majorName;
                                        item.universityName = baokaoMajorItem.universityName;
                                        item.majorEnrollment = baokaoMajorItem.majorEnrollment;
                                        item.majorProbability = baokaoMajorItem.majorProbability;
                                        array.add(item);
                                    }

                                    // LinkedHashSet keeps the server's order and drops copies that
                                    // are equal under BaokaoMajorItem equality, which also decides
                                    // which items the removal loop matches.
                                    majorSet.addAll(array);
                                    // A null or empty useMajorItems skips filtering, so every
                                    // returned major is listed.
                                    if (useMajorItems != null && useMajorItems.size() > 0) {
                                        for (BaokaoMajorItem majorItemId : useMajorItems) {
                                            majorSet.remove(majorItemId);
                                        }
                                    }

                                    // The set is copied into a list because the adapter looks rows
                                    // up by position.
                                    majorList.addAll(majorSet);
                                    adapter.setItems(majorList);
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (resultInfo != null && resultInfo.status == 0) {
                                TipUtils.showToast(BaoKaoRecommMajorActivity.this, resultInfo.msg);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // The generic other_error toast appears only when handleError reports
                            // that it did not deal with the exception.
                            if (!NetworkErrorHandler.handleError(BaoKaoRecommMajorActivity.this, e)) {
                                TipUtils.showToast(BaoKaoRecommMajorActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onBefore(Request request, int i) {
                            showLoading();
                        }

                        @Override
                        public void onAfter(int i) {
                            // Pairs with showLoading in onBefore. An empty adapter, such as when
                            // every returned major was already used, shows the empty view.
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
        // Only the back button is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baokao_recomm_major);
        ImageView backView = (ImageView) findViewById(R.id.action_back);
        backView.setOnClickListener(this);
        TextView actionTitleView = (TextView) findViewById(R.id.action_title);
        actionTitleView.setText("专业推荐");
        TextView adviceView = (TextView) findViewById(R.id.tv_advice);
        XListView majorListView = (XListView) findViewById(R.id.major_list);
        noDataView = (LinearLayout) findViewById(R.id.no_data);
        // Paging gestures are disabled before the Intent check, so they stay off even when nothing
        // loads.
        majorListView.setPullRefreshEnable(false);
        majorListView.setPullLoadEnable(false);

        Intent intent = getIntent();
        useMajorItems = intent.getParcelableArrayListExtra("useMajorItems");
        String message = intent.getStringExtra("message");
        levelId = intent.getIntExtra("levelId", -1);
        universityIndex = intent.getIntExtra("universityIndex", -1);
        majorIndex = intent.getIntExtra("majorIndex", -1);

        // Both indexes are required; if either is missing, no adapter is attached and no request
        // is sent.
        if (universityIndex != -1 && majorIndex != -1) {
            // A missing message still shows the prefix, followed by a fixed placeholder.
            if (!TextUtils.isEmpty(message)) {
                adviceView.setText(buildAdviceText("#818181", message));
            } else {
                adviceView.setText(buildAdviceText("#818181", "无"));
            }
            // planYear 1 selects the plan_2017 label in every row, and 1 is the only value passed.
            adapter = new MajorAdapter(this, 1);
            majorListView.setAdapter(adapter);

            loadRecommendedMajors();
        }
    }

    /**
     * Holds the filtered list given by loadRecommendedMajors and binds each major to a recycled
     * item_baokao_recomm_major row.
     */
    private class MajorAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int planYear;
        private List<BaokaoMajorItem> items;

        MajorAdapter(Context context, int planYear) {
            this.planYear = planYear;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Reads straight from the list; getItem delegates here.
         */
        public BaokaoMajorItem getMajorItem(int position) {
            return items.get(position);
        }

        public void setItems(List<BaokaoMajorItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMajorItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MajorViewHolder viewHolder;
            // View holder pattern: child views are looked up once when a row is inflated, and
            // recycled rows reuse them through the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_baokao_recomm_major, parent, false);
                viewHolder = new MajorViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MajorViewHolder) convertView.getTag();
            }

            BaokaoMajorItem item = items.get(position);
            // Each row shows a plan label chosen by planYear: 1 gives plan_2017 and any other
            // value gives plan_2016.
            if (planYear == 1) {
                viewHolder.planLabelView.setText(R.string.plan_2017);
            } else {
                viewHolder.planLabelView.setText(R.string.plan_2016);
            }
            // An empty name clears whatever text the reused row already had.
            if (!TextUtils.isEmpty(item.majorName)) {
                viewHolder.nameView.setText(item.majorName);
            } else {
                viewHolder.nameView.setText("");
            }
            // Like the major name, an empty university name clears the text left by a recycled
            // row.
            if (!TextUtils.isEmpty(item.universityName)) {
                viewHolder.collegeNameView.setText(item.universityName);
            } else {
                viewHolder.collegeNameView.setText("");
            }
            // A null enrollment or probability shows a dash; a probability of 60 is shown as 60%.
            viewHolder.planView.setText(item.majorEnrollment != null ? String.valueOf(item.majorEnrollment) : "-");
            viewHolder.probabilityView.setText(item.majorProbability != null ? item.majorProbability + "%" : "-");
            return convertView;
        }

        class MajorViewHolder {
            TextView nameView;
            TextView collegeNameView;
            TextView planView;
            TextView probabilityView;
            TextView planLabelView;

            public MajorViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_major_name);
                collegeNameView = (TextView) view.findViewById(R.id.tv_college_name);
                planView = (TextView) view.findViewById(R.id.tv_major_plan);
                probabilityView = (TextView) view.findViewById(R.id.tv_major_probability);
                planLabelView = (TextView) view.findViewById(R.id.major_plan_label);
            }
        }
    }
}
