/*
 * Searches universities by keyword in pages of 20 and shows the results in a RecyclerView. A
 * search, typed or passed in the keywords extra, clears schools, resets pageIndex to 0 and calls
 * searchSchools, whose callback appends each page to schools, the list the adapter was built on,
 * and notifies the adapter. i(j) requests further pages until totalCount rows are held. Each
 * resume also fetches the user's remaining VIP count and level for the adapter and the count
 * label. An EventVIP on EventBus2 clears the results and reruns the same search a second later;
 * onDestroy cancels that pending run and unregisters.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.d.a_2;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.SearchSchoolAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.ObjectListener;
import com.mivivel.wish.model.EventVIP;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.PredictSchoolInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class SearchSchoolActivity extends BaseActivity implements a_2, View.OnClickListener, ObjectListener {

    EditText searchInput;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private SearchSchoolAdapter resultAdapter;
    /**
     * Zero-based page sent as "p"; raised by i before each next-page request and lowered again in
     * onError, so a failed page can be requested again.
     */
    int pageIndex = 0;
    int pageSize = 20;
    private String keyword;
    /**
     * The same list object was given to resultAdapter, so every change here is followed by a
     * notify call or the view falls out of step.
     */
    List<PredictSchoolInfo.ListBean> schools = new ArrayList<>();
    TextView countText;
    /**
     * Filled from the membership data on each resume and passed to the adapter along with
     * vipLevel.
     */
    long vipRemain;
    private int vipLevel;
    View timeLayout;
    /**
     * Total reported by the server; i compares schools.size() against it to decide whether another
     * page exists.
     */
    private int totalCount;
    /**
     * Read from WishPreferences.getAreaId; the values 54 and 50 switch both the search endpoint
     * and the input hint.
     */
    private int predictType;
    /**
     * Holds the delayed rerun posted by onEvent so that onDestroy can drop it.
     */
    private final Handler searchHandler = new Handler();

    private void searchSchools(String keywords) {
        // Without a stored sn the user is sent to login and this screen closes. Otherwise keyword,
        // pageIndex and pageSize go as form fields, and a successful page is appended to schools.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("keyword", keywords);
        map.put("p", pageIndex + "");
        map.put("s", pageSize + "");
        String url = "https://api.campus-app.example/api/3.0/apply4college/predict/searchUniversity.json";
        // predictType 54 or 50 uses the major search endpoint; every other value uses the
        // university one, with the same parameters.
        if (predictType == 54 || predictType == 50) {
            url = "https://api.campus-app.example/api/3.0/apply4college/predict/searchMajorUniversity.json";
        }
        HttpUtils.post()
                .url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(map)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            PredictSchoolInfo info = JSON.parseObject(response.result.toJSONString(), PredictSchoolInfo.class);
                            // Refreshed on every successful page, so i always compares against the
                            // latest total.
                            totalCount = info.getTotal();
                            if (info.getList() != null) {
                                schools.addAll(info.getList());
                                // A first page replaces whatever was shown (the empty view
                                // too). A later page's rows start at pageIndex * pageSize: page 2
                                // with 20 per page starts at row 40 and spans as many rows as the
                                // page returned.
                                if (pageIndex == 0) {
                                    resultAdapter.notifyDataSetChanged();
                                } else {
                                    resultAdapter.notifyItemRangeInserted(pageIndex * pageSize, info.getList().size());
                                }
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        SearchSchoolActivity.this.hideLoading();
                        if (refreshLayout.A()) {
                            refreshLayout.q(true);
                        }
                        // The empty view is set only when no rows at all have been collected, so
                        // an empty later page leaves the earlier rows on screen. A fresh view is
                        // inflated each time this holds.
                        if (schools.size() == 0) {
                            View emptyView = LayoutInflater.from(SearchSchoolActivity.this).inflate(R.layout.empty_view, null);
                            resultAdapter.setEmptyView(emptyView);
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        SearchSchoolActivity.this.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed next page undoes the increment made by i, so the next attempt
                        // asks for the same page; page 0 stays at 0.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                        if (!NetworkErrorHandler.handle(SearchSchoolActivity.this, e)) {
                            TipUtils.showToast(SearchSchoolActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    private void initViews() {
        // Read first because the keywords-extra search below picks its endpoint from predictType.
        predictType = WishPreferences.getAreaId(this);
        searchInput = (EditText) findViewById(R.id.et_search);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.rv_school);
        countText = (TextView) findViewById(R.id.tv_num);
        timeLayout = findViewById(R.id.ll_time);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    // Pressing search trims the text, drops the old rows and restarts at page 0;
                    // returning false leaves the editor's default handling of the action in place.
                    keyword = textView.getText().toString().trim();
                    schools.clear();
                    resultAdapter.notifyDataSetChanged();
                    pageIndex = 0;
                    searchSchools(keyword);
                }

                return false;
            }
        });

        refreshLayout.I(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new SearchSchoolAdapter(R.layout.item_predict_school, schools);
        recyclerView.setAdapter(resultAdapter);
        refreshLayout.K(this);
        // A keywords extra starts a search at once with pageIndex still 0; without it the screen
        // waits for input.
        keyword = getIntent().getStringExtra("keywords");
        if (keyword != null) {
            searchInput.setText(keyword);
            searchSchools(keyword);
        }
        // Paired with the unregister call in onDestroy; posted objects reach onEvent.
        EventBus2.getInstance().register(this);
        if (predictType == 54 || predictType == 50) {
            searchInput.setHint("预测您心仪的专业");
        }
    }

    /**
     * 加载当前权限信息
     */
    private void loadVipRestrictions() {
        // Needs the sn like searchSchools but shows no loading indicator, since onBefore is left
        // empty.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("type", "16");
        HttpUtils.post()
                .url("https://api.campus-app.example/api/3.0/admission/vip/restrictions/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(map)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            PermissionInfo permissionInfo = JSON.parseObject(response.result.toString(), PermissionInfo.class);
                            // The remaining count goes both to the tv_num label and to the
                            // adapter.
                            vipRemain = permissionInfo.membership.remain;
                            vipLevel = permissionInfo.membership.level;
                            countText.setText(vipRemain + "");
                            resultAdapter.setTimes(vipRemain);
                            resultAdapter.setVipLevel(vipLevel);
                            // The time layout is shown only while the remaining count is above
                            // zero; 0 or less hides it.
                            if (vipRemain > 0) {
                                timeLayout.setVisibility(View.VISIBLE);
                            } else {
                                timeLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(SearchSchoolActivity.this, e)) {
                            TipUtils.showToast(SearchSchoolActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school);
        initViews();
    }

    @Override
    public void i(j refreshLayout) {
        // When schools already holds totalCount rows, no request is made and refreshLayout.b() is
        // called; otherwise the next page is requested with the current keyword. With a total of
        // 45, pages 0 and 1 give 40 rows, so page 2 is fetched and its 5 rows are inserted at
        // position 40; after that 45 equals 45 and no request follows.
        if (schools.size() == totalCount) {
            refreshLayout.b();
        } else {
            pageIndex++;
            searchSchools(keyword);
        }
    }

    @Override
    public void onClick(View view) {
        // Only tv_cancel is given this listener, so any click here closes the screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取权限的限制信息
        loadVipRestrictions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed search so it cannot run after the activity is gone.
        searchHandler.removeCallbacksAndMessages(null);
        EventBus2.getInstance().unregister(this);
    }

    @Override
    public void onEvent(Object event) {
        // Other event types are ignored. For EventVIP the rows and page are reset at once, so the
        // rerun starts from page 0 with the current keyword.
        if (!(event instanceof EventVIP)) {
            return;
        }
        schools.clear();
        pageIndex = 0;
        resultAdapter.notifyDataSetChanged();
        // The fresh search is posted one second later on the activity's Handler, bound to the
        // main looper.
        searchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchSchools(keyword);
            }
        }, 1000);
    }
}
