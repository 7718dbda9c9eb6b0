/*
 * Lets the user search colleges by keyword. On start it fetches a list of hot search words and
 * shows them in a recommendation list with a header row. Submitting the editor, or tapping a hot
 * word, posts a paged search whose results replace that list in an XListView. The search callback
 * owns the paging state: `page` advances to p + 1 only after a non-empty page arrives, and
 * load-more is switched on only when a page returns 20 or more rows, so onLoadMore re-runs the
 * last `keyword` at the next page. Clearing the editor swaps back to the cached hot words and
 * refetches them only when none are cached; both requests need a stored sn, and without one the
 * user is sent to login and this screen finishes.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.RecommendAdapter;
import com.mivivel.wish.adapter.RecommendSchoolAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.RecommendHotInfo;
import com.mivivel.wish.model.RecommendSchoolInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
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

public class OtherCollegeSearchActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private EditText mEditSearch;
    private Button mCancelButton;
    private ImageView mImgSearchClear;
    private XListView mSchoolList;
    private LinearLayout mllNothing;

    private RecommendSchoolAdapter mSchoolAdapter;

    private RelativeLayout rlHeaderView;
    private ListView mListRecommend;
    private RecommendAdapter recommendAdapter;

    /**
     * Holds the next page to request. Callers reset it to 0 before a fresh search, and only a
     * successful, non-empty search response moves it forward.
     */
    private volatile int page = 0;//加载页数 从0开始

    //推荐的热门搜索词语
    private List<String> recommendNames;

    //搜索的关键词
    private volatile String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_search);
        mCancelButton = (Button) findViewById(R.id.search_cancel);
        mCancelButton.setOnClickListener(this);
        mImgSearchClear = (ImageView) findViewById(R.id.search_clear);
        mImgSearchClear.setOnClickListener(this);
        mEditSearch = (EditText) findViewById(R.id.search_edit);

        mSchoolList = (XListView) findViewById(R.id.college_list);
        mllNothing = (LinearLayout) findViewById(R.id.no_data);
        mListRecommend = (ListView) findViewById(R.id.college_recommend_list);
        // The header is inflated without a parent and added before setAdapter, so every row
        // position in mListRecommend is shifted by one header (see the item click handler below).
        rlHeaderView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.enroll_header_recommend, null);
        recommendAdapter = new RecommendAdapter(this);
        rlHeaderView.setClickable(false);
        mListRecommend.addHeaderView(rlHeaderView);
        mListRecommend.setAdapter(recommendAdapter);

        mSchoolAdapter = new RecommendSchoolAdapter(this);
        mSchoolList.setAdapter(mSchoolAdapter);
        mSchoolList.setXListViewListener(this);
        // Pull-to-refresh stays off for good (onRefresh is empty). Load-more stays off until a
        // first page with at least 20 rows arrives.
        mSchoolList.setPullRefreshEnable(false);
        mSchoolList.setPullLoadEnable(false);

        mSchoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView may count its own header views in the position, so the adapter index
                // is position minus the header count; a negative index means a header was tapped
                // and is ignored.
                int headCount = mSchoolList.getHeaderViewsCount();
                int pos = position - headCount;
                if (pos >= 0) {
                    RecommendSchoolInfo.ResultBean.ListBean item = (RecommendSchoolInfo.ResultBean.ListBean) mSchoolAdapter.getItem(pos);
                    if (item != null) {
                        // Opens the detail screen with the tapped row's ids and probability.
                        Intent intent = new Intent(OtherCollegeSearchActivity.this, CollegeDetailActivity.class);
                        intent.putExtra("collegeId", item.getRefUniversityId());
                        intent.putExtra("universityId", item.getUniversityId());
                        intent.putExtra("outer", "2");
                        intent.putExtra("probability", item.getProbability());
                        startActivity(intent);
                    }
                }
            }
        });

        mListRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the inflated rlHeaderView, so the first hot word at position 1
                // maps to adapter index 0.
                int pos = position - mListRecommend.getHeaderViewsCount();
                if (pos >= 0) {
                    String name = recommendAdapter.getRecommendName(pos);
                    mEditSearch.setText(name);
                    mEditSearch.setSelection(name.length());
                    // A tapped word always starts a new search from page 0; searchColleges stores
                    // the word in `keyword`, so a later load-more continues with it.
                    page = 0;
                    searchColleges(page, 20, name);
                }
            }
        });

        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled, and an empty editor does nothing. Every
                // action returns true, so it is consumed either way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence searchWord = mEditSearch.getText();
                    if (!TextUtils.isEmpty(searchWord)) {
                        hideKeyboard();
                        //调用接口请求
                        keyword = searchWord.toString();
                        page = 0;
                        searchColleges(page, 20, keyword);
                    }
                }

                return true;
            }
        });

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty editor hides the clear icon and the no-data view and goes back to the
                // hot-word list, using the cached words when present so no new request is made.
                if (!TextUtils.isEmpty(s)) {
                    mImgSearchClear.setVisibility(View.VISIBLE);
                } else {
                    mImgSearchClear.setVisibility(View.INVISIBLE);
                    mllNothing.setVisibility(View.GONE);
                    //如果还有保存的推荐词
                    if (recommendNames != null && recommendNames.size() > 0) {
                        mSchoolList.setVisibility(View.GONE);
                        mListRecommend.setVisibility(View.VISIBLE);
                        recommendAdapter.setItems(recommendNames);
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

        // Both lists start hidden; the hot-word request shows the recommendation list once its
        // words arrive.
        page = 0;
        mSchoolList.setVisibility(View.GONE);
        mListRecommend.setVisibility(View.GONE);
        loadHotColleges();
    }

    /**
     * 搜索学校信息
     *
     * @param p 页码 从0开始
     * @param s 每页多少条
     */
    private void searchColleges(final int p, int s, String serachKey) {
        // Without a stored sn no request is made; the user is sent to login and this screen
        // finishes.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            String levelid = WishPreferences.getKeyLevelOrNull(this);
            Map<String, String> params = new HashMap<>();
            params.put("p", String.valueOf(p));
            params.put("s", String.valueOf(s));
            params.put("levelId", levelid);
            params.put("type", "2");

            LogConfig.parseCode("===========serachKey==" + serachKey);
            // An empty key returns before any request, so no loading indicator appears and the
            // list and load-more state stay as they were, even though callers have already set
            // page to 0.
            if (!TextUtils.isEmpty(serachKey)) {
                params.put("keyword", serachKey);
            } else {
                return;
            }
            // Remembered so that onLoadMore can repeat the same search for the next page.
            keyword = serachKey;
            PostFormBuilder builder = HttpUtils.post().url("https://api.service.example/api/2.0/apply4college/search/university/index.json").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(params).build().execute(new JsonCallback() {
                public void onResult(ResultInfo response, int id) {
                    // Counts as success only when status is 1 and result is present; result is
                    // then parsed into the paged school bean.
                    if (response != null && response.status == 1 && response.result != null) {
                        //解析result中信息
                        RecommendSchoolInfo.ResultBean recommendSchoolInfo = JSONObject.parseObject(response.result.toString(), RecommendSchoolInfo.ResultBean.class);
                        if (recommendSchoolInfo != null && recommendSchoolInfo.getList() != null && recommendSchoolInfo.getList().size() > 0) {
                            mSchoolList.setVisibility(View.VISIBLE);
                            mListRecommend.setVisibility(View.GONE);
                            // For example, a successful first page (p = 0) sets page to 1, so the
                            // next onLoadMore asks for page 1.
                            page = p + 1;
                            // Page 0 replaces the adapter contents and scrolls to the top; later
                            // pages append to the rows already shown.
                            if (p == 0) {
                                mSchoolAdapter.setSchools(recommendSchoolInfo.getList());
                                mSchoolAdapter.notifyDataSetChanged();
                                mSchoolList.setSelection(0);
                            } else {
                                mSchoolAdapter.addSchools(recommendSchoolInfo.getList());
                                mSchoolAdapter.notifyDataSetChanged();
                            }
                            //设置是否能够加载更多
                            if (recommendSchoolInfo.getList().size() >= 20) {
                                mSchoolList.setPullLoadEnable(true);
                            } else {
                                mSchoolList.setPullLoadEnable(false);
                            }
                        } else {
                            // An empty page turns load-more off. On page 0 it also clears the
                            // list, while on later pages the rows already loaded stay.
                            mSchoolList.setPullLoadEnable(false);
                            if (p == 0) {
                                mSchoolAdapter.setSchools(null);
                                mSchoolAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A failed or non-success response is handled like an empty page. A server
                        // message is shown only when status is 0 and msg is non-empty.
                        mSchoolList.setPullLoadEnable(false);
                        if (p == 0) {
                            mSchoolAdapter.setSchools(null);
                            mSchoolAdapter.notifyDataSetChanged();
                        }
                        if (response != null && response.status == 0 && !TextUtils.isEmpty(response.msg)) {
                            TipUtils.showToast(OtherCollegeSearchActivity.this, response.msg);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {//网络出错
                    // handleError returns false when it did not deal with the error, and then a
                    // generic error toast is shown instead.
                    if (!NetworkErrorHandler.handleError(OtherCollegeSearchActivity.this, e)) {
                        TipUtils.showToast(OtherCollegeSearchActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    showLoading();
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    hideLoading();

                    // Runs after every request, whatever the outcome, so the no-data view follows
                    // the adapter count, not the last response alone.
                    if (mSchoolAdapter.getCount() == 0) {
                        mllNothing.setVisibility(View.VISIBLE);
                    } else {
                        mllNothing.setVisibility(View.GONE);
                    }
                    // Ends any refresh or load-more the XListView started, so its footer can
                    // trigger again.
                    mSchoolList.stopRefresh();
                    mSchoolList.stopLoadMore();
                }

                @Override
                public void onResponse(Object o, int id) {
                    // Every response object is cast to ResultInfo and handled in onResult.
                    onResult((ResultInfo) o, id);
                }
            });
        }
    }

    /**
     * 加载热门大学
     */
    private void loadHotColleges() {
        // Like searchColleges, this needs a stored sn and otherwise goes to login and finishes.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The hot-word request sends no form parameters, only the sn and custom-agent headers.
            Map<String, String> params = new HashMap<>();
            PostFormBuilder formBuilder = HttpUtils.post().url("https://api.service.example/api/2.0/admission/hot/university/index.json").addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson());
            formBuilder.params(params).build().execute(new JsonCallback() {
                public void onResult(ResultInfo response, int id) {
                    if (response != null && response.status == 1 && response.result != null) {
                        //解析result中信息
                        RecommendHotInfo recommendHotInfo = JSONObject.parseObject(response.result.toString(), RecommendHotInfo.class);
                        if (recommendHotInfo != null && recommendHotInfo.list != null && recommendHotInfo.list.size() > 0) {
                            // Cached so that clearing the editor can show these words again
                            // without another request.
                            recommendNames = recommendHotInfo.list;
                            mSchoolList.setVisibility(View.GONE);
                            recommendAdapter.setItems(recommendHotInfo.list);
                            mListRecommend.setVisibility(View.VISIBLE);
                            recommendAdapter.notifyDataSetChanged();
                        } else {
                            // With no words to show, both lists are hidden and the screen shows
                            // neither.
                            mSchoolList.setVisibility(View.GONE);
                            mListRecommend.setVisibility(View.GONE);
                        }
                    } else {
                        mSchoolList.setVisibility(View.GONE);
                        mListRecommend.setVisibility(View.GONE);
                        // A status-0 reply toasts its message when there is one; code 10001 also
                        // sends the user to login and finishes this screen.
                        if (response != null && response.status == 0) {
                            if (!TextUtils.isEmpty(response.msg)) {
                                TipUtils.showToast(OtherCollegeSearchActivity.this, response.msg);
                            }
                            // 未登录
                            if (response.code == 10001) {
                                Intent intent = new Intent(OtherCollegeSearchActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }

                // Network errors here are ignored: no toast, and no loading indicator was shown
                // for this request.
                @Override
                public void onError(Call call, Exception e, int id) {//网络出错
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }

                @Override
                public void onResponse(Object o, int id) {
                    onResult((ResultInfo) o, id);
                }
            });
        }
    }

    /**
     * Never triggered, because pull-to-refresh is disabled in onCreate.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Continues the last search, using the page stored by the previous successful response.
        searchColleges(page, 20, keyword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                // Setting empty text runs onTextChanged, which hides the clear icon and restores
                // the hot words; then the soft keyboard is reopened on the editor.
                mEditSearch.setText("");
                mllNothing.setVisibility(View.GONE);
                mImgSearchClear.setVisibility(View.INVISIBLE);
                showSoftKeyBoard(mEditSearch);
                break;
            case R.id.search_cancel:
                // Cancel simply closes the screen.
                finish();
                break;
        }
    }
}
