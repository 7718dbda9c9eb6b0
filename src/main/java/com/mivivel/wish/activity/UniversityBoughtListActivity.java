/*
 * Lists the universities the signed-in user has bought and opens the analysis detail screen for a
 * tapped row. onCreate sets the toolbar title and list, then loadUniversities fetches the records
 * and passes them to the adapter, which shows each name. The universities field is shared by the
 * response handler and the click handler, so row positions map onto the same list the adapter
 * displays.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.HolderBaseAdapter;
import com.mivivel.wish.adapter.BaseAdapterHelper;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UniversityInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.NestListView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class UniversityBoughtListActivity extends MaterialBaseActivity {

    private NestListView universityListView;
    private View emptyView;
    private BoughtUniversityAdapter universityAdapter;
    /**
     * Set from each successful response and read by the item click handler; it stays null until
     * the first successful load.
     */
    List<UniversityInfo.UniversitiesBean> universities;

    /**
     * Posts an empty parameter map to universityRecord/index.json. When there is no token it sends
     * the user to login and closes this screen.
     */
    private void loadUniversities() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(UniversityBoughtListActivity.this, LoginActivity.class));
            finish();
        } else {
            HashMap<String, String> params = new HashMap<>();
            HttpUtils.post()
                    .url("https://api.service.example/api/3.0/universityRecord/index.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .params(params)
                    .build()
                    .execute(new JsonCallback<ResultInfo>() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                        }


                        @Override
                        public void onResponse(ResultInfo response, int id) {
                            // A status other than 1 or a null result changes nothing on screen and
                            // shows no message.
                            if (response != null && response.status == 1) {
                                JSON result = response.result;
                                if (result != null) {
                                    result.toJSONString();
                                    // Parses the result's JSON text into UniversityInfo. The
                                    // resulting list object goes to the adapter as it is, so the
                                    // adapter and the click handler index the same items.
                                    UniversityInfo universityInfo = JSON.parseObject(response.result.toJSONString(), UniversityInfo.class);
                                    universities = universityInfo.getUniversities();
                                    // An empty list shows the empty view and leaves the adapter's
                                    // earlier data in place.
                                    if (universities.size() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                        universityAdapter.setData(universities);
                                        universityAdapter.notifyDataSetChanged();
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            boolean isNetworkError = NetworkErrorHandler.handle(UniversityBoughtListActivity.this, e);
                            if (!isNetworkError) {
                                TipUtils.showToast(UniversityBoughtListActivity.this, getString(R.string.other_error));
                            }
                        }
                    });
        }

    }

    private void initViews() {
        universityListView = (NestListView) findViewById(R.id.university_list);
        emptyView = findViewById(R.id.empty_view);
        universityAdapter = new BoughtUniversityAdapter(this, R.layout.item_bought_list);
        universityListView.setAdapter(universityAdapter);
        // Each tap passes the row's university id, reference id, selected=true and the level
        // converted to a string, for example level 2 becomes "2".
        universityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(UniversityBoughtListActivity.this, CollegeAnalyseDetailActivity.class);
                intent.putExtra("universityId", universities.get(position).getUniversityId());
                intent.putExtra("refUniversityId", universities.get(position).getRefUniversityId());
                intent.putExtra("selected", true);
                intent.putExtra("levelId", universities.get(position).getLevel() + "");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_bought);
        setToolbarTitle("已购院校");
        initViews();
        loadUniversities();
    }

    /**
     * Row adapter constructed with null as its list until setData supplies the records; each row
     * shows only the university name, in tv_news_title.
     */
    private class BoughtUniversityAdapter extends HolderBaseAdapter<UniversityInfo.UniversitiesBean> {

        public BoughtUniversityAdapter(Context context, int layoutId) {
            super(context, layoutId, null);
        }

        @Override
        protected void convert(BaseAdapterHelper holder, UniversityInfo.UniversitiesBean item) {
            holder.setText(R.id.tv_news_title, item.getName());
        }
    }
}
