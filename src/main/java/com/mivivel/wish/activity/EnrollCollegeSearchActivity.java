/*
 * Lets the user pick a college by name. On open it fetches a hot-college list into recommendList.
 * Typing, the keyboard search action or tapping a recommended name posts the keyword to an
 * autocomplete endpoint, and the results fill collegeList. Each handler that shows one of the two
 * lists hides the other, and noDataView is toggled when a request yields nothing. Tapping a
 * result, or leaving by back, goes through returnSelectedCollege with result code 1000, carrying
 * the chosen EnrollCollegeItem as "collegeItem" when there is one. Both requests need a stored sn;
 * without it the login screen opens and this activity finishes.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.EnrollCollegeAdapter;
import com.mivivel.wish.adapter.RecommendAdapter;
import com.mivivel.wish.model.EnrollCollegeInfo;
import com.mivivel.wish.model.EnrollCollegeItem;
import com.mivivel.wish.model.RecommendHotInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 选大学页面
 */

public class EnrollCollegeSearchActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout recommendHeader;
    private ListView recommendList;
    private RecommendAdapter recommendAdapter;
    /**
     * Holds autocomplete results. Pull-to-refresh and load-more are turned off in onCreate, so its
     * content changes only through the searchColleges callbacks.
     */
    private XListView collegeList;
    private EnrollCollegeAdapter collegeAdapter;
    private LinearLayout noDataView;
    private ImageView clearButton;

    private EditText searchEdit;
    /**
     * Latest keyword; searchColleges overwrites it with the trimmed value it actually sends.
     */
    private volatile String keyword;
    /**
     * Static, so it is shared by every instance of this activity. It is true while an autocomplete
     * request is in flight, and searchColleges drops any call made meanwhile rather than queueing
     * it; onAfter and onError clear it.
     */
    private static volatile boolean searching = false;
    /**
     * Sent as "type" with both requests. It comes from the "type" extra, default 1;
     * EnrollMajorDataFragment passes 2.
     */
    private int searchType;
    /**
     * From the "projectId" extra, default 0; it is sent with a search only when positive.
     */
    private int projectId;

    /**
     * Hot list from the last successful hot request, reused when the search box is emptied so the
     * list need not be fetched again.
     */
    private List<String> recommendItems;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                // The back arrow returns no college, the same as the system back key.
                returnSelectedCollege(null);
                break;
            case R.id.search_clear:
                // Emptying the text fires the text watcher's empty branch, which restores the
                // cached recommendations or refetches them.
                searchEdit.setText("");
                noDataView.setVisibility(View.GONE);
                clearButton.setVisibility(View.INVISIBLE);
                showSoftKeyBoard(searchEdit);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_college_search);

        findViewById(R.id.action_back).setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        collegeList = (XListView) findViewById(R.id.college_list);
        noDataView = (LinearLayout) findViewById(R.id.no_data);
        recommendList = (ListView) findViewById(R.id.college_recommend_list);
        // Inflated without a parent and added as a header, so recommendList positions start with
        // this header before the first recommended name.
        recommendHeader = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.enroll_header_recommend, null);
        recommendAdapter = new RecommendAdapter(this);
        recommendHeader.setClickable(false);
        recommendList.addHeaderView(recommendHeader);
        recommendList.setAdapter(recommendAdapter);

        Intent intent = getIntent();
        searchType = intent.getIntExtra("type", 1);
        projectId = intent.getIntExtra("projectId", 0);

        collegeAdapter = new EnrollCollegeAdapter(this);
        collegeList.setAdapter(collegeAdapter);
        collegeList.setPullRefreshEnable(false);
        collegeList.setPullLoadEnable(false);

        collegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views first, so the header count is subtracted;
                // a tap on a header gives a negative index and is ignored.
                int headerSize = collegeList.getHeaderViewsCount();
                if (position - headerSize >= 0) {
                    EnrollCollegeItem collegeItem = (EnrollCollegeItem) collegeAdapter.getItem(position - headerSize);
                    if (collegeItem != null) {
                        returnSelectedCollege(collegeItem);
                    }
                }
            }
        });
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerSize = recommendList.getHeaderViewsCount();
                if (position - headerSize >= 0) {
                    String name = recommendAdapter.getRecommendName(position - headerSize);
                    // setText already runs the text watcher, which starts a search for the same
                    // name; if that request is in flight, the explicit call below returns at once.
                    searchEdit.setText(name);
                    searchEdit.setSelection(name.length());
                    searchColleges(name);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-empty text hides the keyboard and searches, but
                // returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence sequence = searchEdit.getText();
                    if (!TextUtils.isEmpty(sequence)) {
                        hideKeyboard();
                        keyword = sequence.toString();
                        searchColleges(keyword);
                    }
                }
                return true;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change starts a search. A change made while a request is in
                // flight is dropped by the searching guard in searchColleges.
                if (!TextUtils.isEmpty(s)) {
                    keyword = s.toString();
                    searchColleges(keyword);
                    clearButton.setVisibility(View.VISIBLE);
                } else {//没搜索内容
                    noDataView.setVisibility(View.GONE);
                    clearButton.setVisibility(View.INVISIBLE);

                    // Reuses the cached hot list when present; otherwise it is fetched again.
                    if (recommendItems != null && recommendItems.size() > 0) {
                        collegeList.setVisibility(View.GONE);
                        recommendList.setVisibility(View.VISIBLE);
                        recommendAdapter.setItems(recommendItems);
                        recommendAdapter.notifyDataSetChanged();
                    } else {
                        loadHotColleges();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts in recommendation mode until the first search result arrives.
        collegeList.setVisibility(View.GONE);
        recommendList.setVisibility(View.VISIBLE);
        loadHotColleges();
    }

    /**
     * Posts the search type with the sn and custom-agent headers; with no sn it opens login and
     * finishes instead. A network error leaves the views as they are.
     */
    private void loadHotColleges() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(searchType));
            HttpUtils.post()
                    .url("https://api.service.example/api/2.0/admission/hot/university/index.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build().execute(new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(Object response, int id) {
                    ResultInfo info = (ResultInfo) response;
                    handleHotCollegesResponse(info, id);
                }
            });
        }
    }

    /**
     * Status 1 with a non-empty list caches and shows it. A successful but empty list hides both
     * lists and leaves noDataView as it was. Any other outcome shows noDataView, with a toast only
     * for status 0 carrying a message.
     */
    private void handleHotCollegesResponse(ResultInfo info, int id) {
        if (info != null && info.status == 1 && info.result != null) {
            RecommendHotInfo hotInfo = JSONObject.parseObject(info.result.toString(), RecommendHotInfo.class);
            if (hotInfo != null && hotInfo.list != null && hotInfo.list.size() > 0) {
                recommendItems = hotInfo.list;
                collegeList.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                recommendList.setVisibility(View.VISIBLE);
                recommendAdapter.setItems(hotInfo.list);
                recommendAdapter.notifyDataSetChanged();
            } else {
                collegeList.setVisibility(View.GONE);
                recommendList.setVisibility(View.GONE);
            }
        } else {
            if (info != null && info.status == 0 && !TextUtils.isEmpty(info.msg)) {
                TipUtils.showToast(this, info.msg);
            }
            collegeList.setVisibility(View.GONE);
            recommendList.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always sets result code 1000 with an Intent, but adds "collegeItem" only for a real choice;
     * EnrollMajorDataFragment treats a missing extra as no choice.
     */
    private void returnSelectedCollege(EnrollCollegeItem college) {
        Intent intent = new Intent();
        if (college != null) {
            intent.putExtra("collegeItem", college);
        }
        setResult(1000, intent);
        finish();
    }

    /**
     * Trims the text, skips blank input, and posts keyword and type, plus projectId when positive.
     * Example: " abc " is sent as "abc", while "   " sends nothing and leaves searching false.
     */
    private void searchColleges(String param) {
        // The flag is set only when a request is about to be sent.
        if (!searching) {
            String sn = WishPreferences.getSn();
            if (TextUtils.isEmpty(sn)) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else if (!TextUtils.isEmpty(param)) {
                String value = param.trim();
                if (!TextUtils.isEmpty(value)) {
                    keyword = value;
                    Map<String, String> params = new HashMap<>();
                    params.put("keyword", value);
                    params.put("type", String.valueOf(searchType));
                    if (projectId > 0) {
                        params.put("projectId", String.valueOf(projectId));
                    }
                    LogConfig.parseCode("=========college search keyword=" + value);
                    // Set just before execute so that a call from the watcher or editor action
                    // made meanwhile is dropped.
                    searching = true;
                    HttpUtils.post()
                            .url("https://api.service.example/api/2.0/admission/suggestion/autocomplete/university.json")
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("sn", sn)
                            .addHeader("custom-agent", AppInfo.getAppInfoJson())
                            .params(params)
                            .build().execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            searching = false;
                            // noDataView follows the adapter's item count: zero items shows it,
                            // otherwise it is hidden.
                            if (collegeAdapter.getCount() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            searching = false;
                            // A failed search clears the previous results instead of leaving them
                            // on screen.
                            collegeAdapter.setItems(null);
                            collegeAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            ResultInfo info = (ResultInfo) response;
                            handleSearchResponse(info, id);
                        }
                    });
                }
            }
        }
    }

    /**
     * Status 1 with a non-empty list shows collegeList and hides the recommendations. An empty
     * list, another status or a null response clears the adapter and leaves list visibility
     * unchanged. Status 0 with a message also shows a toast.
     */
    private void handleSearchResponse(ResultInfo info, int id) {
        LogConfig.parseCode("=============college select=" + (info != null ? info.result : null));
        if (info != null && info.status == 1 && info.result != null) {
            EnrollCollegeInfo collegeInfo = JSONObject.parseObject(info.result.toString(), EnrollCollegeInfo.class);
            if (collegeInfo != null && collegeInfo.list != null && collegeInfo.list.size() > 0) {
                collegeList.setVisibility(View.VISIBLE);
                recommendList.setVisibility(View.GONE);
                collegeAdapter.setItems(collegeInfo.list);
                collegeAdapter.notifyDataSetChanged();
            } else {
                collegeAdapter.setItems(null);
                collegeAdapter.notifyDataSetChanged();
            }
        } else {
            if (info != null && info.status == 0 && !TextUtils.isEmpty(info.msg)) {
                TipUtils.showToast(this, info.msg);
            }
            collegeAdapter.setItems(null);
            collegeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // System back also finishes with result 1000 and no college.
        returnSelectedCollege(null);
    }
}
