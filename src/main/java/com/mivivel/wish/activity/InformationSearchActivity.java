/*
 * Searches news by title keyword and shows the paged results in an XListView. The search key on
 * the keyboard stores the keyword, resets page to 0 and calls loadNews, and pulling up to load
 * more calls loadNews again with the page the last response advanced to. loadNews posts a form
 * request carrying the sn header. Its callback builds a new adapter for the first page or appends
 * to the current one for later pages, and it switches the empty-state layout and load-more on and
 * off. Without a stored sn the user is sent to LoginActivity and no request is made.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.NewsListAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.NewsInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class InformationSearchActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private LinearLayout noDataLayout;
    private Button cancelButton;
    private ImageView clearButton;
    private EditText searchEdit;
    private XListView listView;

    private NewsListAdapter adapter;

    /**
     * Shared by the search action, load-more and the response callback; page starts at 0 for each
     * new search and is advanced only when the server reports more results.
     */
    private volatile String keyword;
    private volatile int page;
    /**
     * Replaced by each first-page result and handed to a new adapter; later pages are appended
     * through the adapter.
     */
    private List<NewsInfo.ResultBean.ListBean> newsList = new ArrayList<>();

    private void loadNews() {
        final String sn = WishPreferences.getSn();

        if (TextUtils.isEmpty(sn)) {
            Intent login = new Intent(this, LoginActivity.class);
            startActivity(login);
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The page number goes in p and a fixed page size of 10 goes in s.
        params.put("p", "" + page);
        params.put("s", "10");
        params.put("title", keyword);

        PostFormBuilder post = HttpUtils.post().url("https://api.school-choice.example/api/2.0/biz/getNewsList.json");
        post = post.addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson());
        post.params(params).build().execute(new JsonCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showLoading();
            }

            // Ends the loading indicator and both list animations here, so they stop whether or
            // not the request succeeded.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                hideLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            // Responses that are null, have a status other than 1 or carry no result are ignored.
            // Example: a search returns 10 items with hasNext true, which builds a new adapter,
            // hides the empty layout, enables load-more and moves page to 1; a load-more that then
            // returns 0 items disables load-more.
            public void handleNewsResult(ResultInfo model, int id) {
                if (model == null || model.status != 1 || model.result == null) {
                    return;
                }
                NewsInfo.ResultBean result = JSONObject.parseObject(model.result.toJSONString(), NewsInfo.ResultBean.class);

                if (result.getList().size() > 0) {
                    // A page above 0 means a load-more, so rows are appended; page 0 means a new
                    // search, so a fresh adapter drops the old results and receives the keyword.
                    if (page > 0) {
                        adapter.appendNews(result.getList());
                        adapter.notifyDataSetChanged();
                    } else {
                        newsList = result.getList();
                        adapter = new NewsListAdapter(InformationSearchActivity.this, R.layout.item_news, newsList);
                        listView.setAdapter(adapter);
                        adapter.setKeyword(keyword);
                        noDataLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (page > 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        newsList = new ArrayList<>();
                        adapter = new NewsListAdapter(InformationSearchActivity.this, R.layout.item_news, newsList);
                        listView.setAdapter(adapter);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                // This is the only place where page advances, so a failed or ignored response
                // leaves the next load-more asking for the same page.
                if (result.isHasNext()) {
                    listView.setPullLoadEnable(true);
                    page++;
                } else {
                    listView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A generic toast is shown only when NetworkErrorHandler returns false.
                if (!NetworkErrorHandler.handle(InformationSearchActivity.this, e)) {
                    TipUtils.showToast(InformationSearchActivity.this, getString(R.string.other_error));
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                ResultInfo model = (ResultInfo) response;
                handleNewsResult(model, id);
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        loadNews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                searchEdit.setText("");
                noDataLayout.setVisibility(View.GONE);
                clearButton.setVisibility(View.INVISIBLE);
                showSoftKeyBoard(searchEdit);
                break;
            case R.id.search_cancel:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_search);
        cancelButton = (Button) findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        listView = (XListView) findViewById(R.id.college_list);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);

        listView.setXListViewListener(this);
        // Both pull gestures start disabled; load-more is turned on only after a response reports
        // more results.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Click positions count header rows, so the header count is subtracted; a negative
                // result means a header was tapped and is ignored.
                position -= listView.getHeaderViewsCount();
                if (position >= 0) {
                    NewsInfo.ResultBean.ListBean item = (NewsInfo.ResultBean.ListBean) adapter.getItem(position);
                    Intent intent = new Intent(InformationSearchActivity.this, NewsDetailActivity.class);
                    intent.putExtra("newsId", item.getId());
                    startActivity(intent);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text does not start a search, and the method returns true for every editor
                // action, so all of them are consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence eidtText = searchEdit.getText();
                    if (!TextUtils.isEmpty(eidtText)) {
                        hideKeyboard();
                        keyword = eidtText.toString();
                        page = 0;
                        loadNews();
                    }
                }
                return true;

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text, and emptying the field also
                // hides the no-data layout.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
