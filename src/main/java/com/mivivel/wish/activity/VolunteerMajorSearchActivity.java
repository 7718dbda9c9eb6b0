/*
 * Lets the user search majors by keyword and hand one chosen major back to the screen that opened
 * it. onCreate reads the filters and the already-chosen majors from the launching Intent, wires
 * the search box and the list, and leaves the list empty until the user submits a search from the
 * keyboard. Each search goes through searchMajors, which posts the keyword, filters and page to
 * the server; its callback replaces the rows on page 0 or appends them on later pages, drops
 * majors already chosen, and turns load-more on while more results remain. The keyboard action,
 * onRefresh and onLoadMore share the keyword and page fields, so a load-more continues the last
 * submitted search.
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
import com.mivivel.wish.adapter.MajorSelectAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishMajorInfo;
import com.mivivel.wish.model.WishMajorItem;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

public class VolunteerMajorSearchActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private Button cancelButton;
    private EditText keywordInput;
    private ImageView clearButton;

    private XListView majorList;
    private MajorSelectAdapter adapter;
    private LinearLayout noDataLayout;

    /**
     * Value of the "type" extra, or -1 when it is absent; it is sent with every request and also
     * given to the adapter.
     */
    private int type;
    /**
     * Last submitted keyword, already trimmed; onRefresh and onLoadMore reuse it so that paging
     * stays on the same search.
     */
    private volatile String keyword;

    /**
     * Index of the next page to request: it is reset to 0 before a new search and set to p + 1
     * only after a non-empty page arrives.
     */
    private volatile int page;

    /**
     * Majors the caller has already chosen, from the "majorIds" extra; they are removed from every
     * result page so they cannot be picked a second time.
     */
    private ArrayList<WishMajorItem> selectedMajors;

    private int levelId;
    /**
     * Sent unchanged as the "universityId" parameter, even when the extra was absent.
     */
    private String universityId;

    /**
     * Requests page p (zero-based) with page size s. With no stored sn it opens the login screen
     * and finishes this one instead of searching. The keyword is sent only when it is non-empty,
     * so a null or empty keyword asks for results without a keyword filter.
     */
    private void searchMajors(final String keyword, final int p, final int s) {

        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(keyword)) {
                params.put("keyword", keyword);
            }

            params.put("type", String.valueOf(type));
            params.put("levelId", String.valueOf(levelId));
            params.put("universityId", universityId);
            params.put("p", String.valueOf(p));
            params.put("s", String.valueOf(s));

            HttpUtils.post().url("https://api.volunteer.example/api/2.0/apply4college/search/majorLine.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            // Runs once the request has ended, whether it succeeded or failed: it
                            // stops the loading and pull indicators, then shows the no-data panel
                            // whenever the adapter is empty, for example after page 0 came back
                            // empty and cleared the list.
                            hideLoading();
                            majorList.stopRefresh();
                            majorList.stopLoadMore();

                            if (adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }

                        // Only status 1 with a non-null result counts as success; the result is
                        // turned back into a string and parsed as WishMajorInfo.
                        public void handleResult(ResultInfo result, int id) {
                            if (result != null && result.status == 1 && result.result != null) {
                                WishMajorInfo wishMajorInfo = JSONObject.parseObject(result.result.toString(), WishMajorInfo.class);
                                if (wishMajorInfo != null && wishMajorInfo.list != null && wishMajorInfo.list.size() > 0) {
                                    // page moves forward only when rows actually arrived, so the
                                    // next load-more asks for the page right after this one.
                                    page = p + 1;
                                    //这里要做去重处理
                                    if (p == 0) {
                                        // The LinkedHashSet keeps the server's order while
                                        // dropping repeats inside this page and any already-chosen
                                        // major, both matched by the items' equals and hashCode.
                                        Set<WishMajorItem> majorSet = new LinkedHashSet<WishMajorItem>();
                                        ArrayList<WishMajorItem> uniqueMajors = new ArrayList<WishMajorItem>();
                                        majorSet.addAll(wishMajorInfo.list);
                                        for (WishMajorItem wishMajorItem : selectedMajors) {
                                            majorSet.remove(wishMajorItem);
                                        }
                                        uniqueMajors.addAll(majorSet);
                                        adapter.setMajors(uniqueMajors);
                                        adapter.notifyDataSetChanged();
                                        // A new search replaces every row, so the list jumps back
                                        // to the top.
                                        majorList.setSelection(0);
                                    } else {
                                        Set<WishMajorItem> majorSet = new LinkedHashSet<WishMajorItem>();
                                        ArrayList<WishMajorItem> uniqueMajors = new ArrayList<WishMajorItem>();
                                        majorSet.addAll(wishMajorInfo.list);
                                        for (WishMajorItem wishMajorItem : selectedMajors) {
                                            majorSet.remove(wishMajorItem);
                                        }
                                        uniqueMajors.addAll(majorSet);
                                        // Later pages are appended; repeats are checked only
                                        // within this page and against the chosen majors, not
                                        // against rows already shown.
                                        adapter.addMajors(uniqueMajors);
                                        adapter.notifyDataSetChanged();
                                    }

                                    // The number of rows requested so far is s * page. Example:
                                    // total 45 and s 20 give 25 left after page 0 and 5 left after
                                    // page 1, so load-more stays on; after page 2, 45 - 60 is
                                    // negative and load-more turns off.
                                    if (wishMajorInfo.total - s * page > 0) {
                                        majorList.setPullLoadEnable(true);
                                    } else {
                                        majorList.setPullLoadEnable(false);
                                    }
                                } else {
                                    // An empty first page clears the old rows; an empty later page
                                    // keeps them and only stops further paging.
                                    if (p == 0) {
                                        adapter.setMajors(null);
                                        adapter.notifyDataSetChanged();
                                    }
                                    majorList.setPullLoadEnable(false);
                                }
                            } else {
                                // On a failed or null result paging stops, page 0 clears the list,
                                // and the server's message is shown only when status is 0.
                                majorList.setPullLoadEnable(false);
                                if (p == 0) {
                                    adapter.setMajors(null);
                                    adapter.notifyDataSetChanged();
                                }
                                if (result != null && result.status == 0) {
                                    TipUtils.showToast(VolunteerMajorSearchActivity.this, result.msg);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // NetworkErrorHandler reports whether it dealt with the exception; a
                            // generic error toast covers the other cases.
                            boolean handled = NetworkErrorHandler.handle(VolunteerMajorSearchActivity.this, e);
                            if (!handled) {
                                TipUtils.showToast(VolunteerMajorSearchActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            // The JsonCallback response is expected to be a ResultInfo.
                            handleResult((ResultInfo) response, id);
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        // Restarts the current keyword from the first page, using the same page size of 20 that
        // the load-more check depends on.
        page = 0;
        searchMajors(keyword, 0, 20);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page index stored by the last successful load, with the same size of 20.
        searchMajors(keyword, page, 20);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                // Clearing the text makes the text watcher hide this button; the keyboard is
                // reopened for a new keyword. The list keeps its rows until the next search.
                keywordInput.setText("");
                showSoftKeyBoard(keywordInput);
                break;

            case R.id.search_cancel:
                // Leaves without setting a result, so the caller gets no major.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_major_search);

        cancelButton = (Button) findViewById(R.id.search_cancel);
        keywordInput = (EditText) findViewById(R.id.search_edit);
        clearButton = (ImageView) findViewById(R.id.search_clear);

        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        majorList = (XListView) findViewById(R.id.major_list);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);

        Intent intent = getIntent();
        // The chosen majors arrive as parcelable items under the "majorIds" key.
        selectedMajors = intent.getParcelableArrayListExtra("majorIds");
        type = intent.getIntExtra("type", -1);
        levelId = intent.getIntExtra("levelId", -1);
        universityId = intent.getStringExtra("universityId");

        adapter = new MajorSelectAdapter(this, type);
        majorList.setAdapter(adapter);

        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and empty input is ignored;
                // returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence keywords = keywordInput.getText();
                    if (!TextUtils.isEmpty(keywords)) {
                        hideKeyboard();

                        // Input of only spaces passes the empty check but trims to "", which
                        // searchMajors then sends without a keyword.
                        keyword = keywords.toString().trim();
                        page = 0;
                        searchMajors(keyword, 0, 20);
                    }
                }

                return true;
            }
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box holds text.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        majorList.setXListViewListener(this);
        // Both pulls start off; the first successful page turns load-more on if more results
        // remain.
        majorList.setPullRefreshEnable(false);
        majorList.setPullLoadEnable(false);
        majorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so they are subtracted; a negative value
                // means a header was tapped and nothing happens.
                int realPosition = position - majorList.getHeaderViewsCount();
                if (realPosition >= 0) {
                    WishMajorItem wishMajorItem = adapter.getMajor(realPosition);
                    //不招生的不能选择
                    if (wishMajorItem.majorRejected > 0) {
                        return;
                    }

                    // The chosen major goes back under "majorItem" with result code 1000, and the
                    // screen closes.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("majorItem", wishMajorItem);
                    Intent data = new Intent();
                    data.putExtras(bundle);
                    setResult(1000, data);
                    finish();
                }
            }
        });
    }
}
