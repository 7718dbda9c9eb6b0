/*
 * Lists recommended colleges, filtered by keyword, advice grade, type and level, and hands one
 * chosen college back to the screen that opened it. onCreate reads the filters and already-chosen
 * colleges from the launching Intent, wires the search box and list, and loads the first page at
 * once without a keyword. Each load goes through searchColleges, whose callback replaces the rows
 * on page 0 or appends them on later pages, drops colleges already chosen, and turns load-more on
 * while more results remain. The keyboard action, the text watcher, onRefresh and onLoadMore all
 * share the keyword and page fields, so paging and pull-to-refresh follow the latest search.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.WishCollegeAdapter;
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
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

public class VolunteerRecommCollegeActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private EditText searchEdit;
    private ImageView clearButton;
    private XListView collegeList;
    private WishCollegeAdapter adapter;
    private LinearLayout noDataLayout;

    /**
     * Value of the "type" extra, or -1 when it is absent; it is sent with every request and also
     * given to the adapter.
     */
    private int type;
    /**
     * Last submitted keyword, already trimmed, or null after the search box is cleared; refresh
     * and load-more reuse it.
     */
    private volatile String keyword;
    /**
     * Advice grade from the "grade" extra, "1" when absent or empty; "0" is widened to all four
     * values in the request.
     */
    private String grade;

    private int levelId;
    /**
     * Index of the next page to request: it is reset to 0 before a new search and set to p + 1
     * only after a non-empty page arrives.
     */
    private volatile int page;
    /**
     * Colleges the caller has already chosen, from the "collegeIds" extra; they are removed from
     * every result page.
     */
    private ArrayList<WishCollegeItem> selectedColleges;

    /**
     * Requests page p (zero-based) with page size s. With no stored sn it opens the login screen
     * and finishes this one. The keyword is sent only when it is non-empty, so a null keyword
     * lists every college that matches the other filters.
     */
    private void searchColleges(final String keyword, final int p, final int s) {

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
            // A grade of "0" asks for advice types 1 to 4 together, for example "0" is sent as
            // "1,2,3,4", while any other grade is sent as it is.
            params.put("adviceTypes", "0".equals(grade) ? "1,2,3,4" : grade);
            params.put("type", String.valueOf(type));
            params.put("levelId", String.valueOf(levelId));
            params.put("p", String.valueOf(p));
            params.put("s", String.valueOf(s));

            HttpUtils.post().url("https://api.volunteer.example/api/2.0/apply4college/search/universityLine.json")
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
                            // stops the loading and pull indicators and shows the no-data panel
                            // whenever the adapter ends up empty.
                            hideLoading();
                            collegeList.stopRefresh();
                            collegeList.stopLoadMore();

                            if (adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }

                        // Only status 1 with a non-null result counts as success; the result is
                        // turned back into a string and parsed as WishCollegeInfo.
                        public void handleResult(ResultInfo result, int id) {
                            if (result != null && result.status == 1 && result.result != null) {
                                WishCollegeInfo wishCollegeInfo = JSONObject.parseObject(result.result.toString(), WishCollegeInfo.class);
                                if (wishCollegeInfo != null && wishCollegeInfo.list != null && wishCollegeInfo.list.size() > 0) {
                                    // page moves forward only when rows actually arrived, so the
                                    // next load-more asks for the page right after this one.
                                    page = p + 1;
                                    //这里要做去重处理
                                    if (p == 0) {
                                        // The LinkedHashSet keeps the server's order while
                                        // dropping repeats inside this page and any already-chosen
                                        // college, both matched by the items' equals and hashCode.
                                        Set<WishCollegeItem> collegeSet = new LinkedHashSet<WishCollegeItem>();
                                        ArrayList<WishCollegeItem> uniqueColleges = new ArrayList<WishCollegeItem>();
                                        collegeSet.addAll(wishCollegeInfo.list);
                                        for (WishCollegeItem wishCollegeItem : selectedColleges) {
                                            collegeSet.remove(wishCollegeItem);
                                        }
                                        uniqueColleges.addAll(collegeSet);
                                        adapter.setItems(uniqueColleges);
                                        adapter.notifyDataSetChanged();
                                        // A new search or refresh replaces every row, so the list
                                        // jumps back to the top.
                                        collegeList.setSelection(0);
                                    } else {
                                        Set<WishCollegeItem> collegeSet = new LinkedHashSet<WishCollegeItem>();
                                        ArrayList<WishCollegeItem> uniqueColleges = new ArrayList<WishCollegeItem>();
                                        collegeSet.addAll(wishCollegeInfo.list);
                                        for (WishCollegeItem wishCollegeItem : selectedColleges) {
                                            collegeSet.remove(wishCollegeItem);
                                        }
                                        uniqueColleges.addAll(collegeSet);
                                        // Later pages are appended; repeats are checked only
                                        // within this page and against the chosen colleges, not
                                        // against rows already shown.
                                        adapter.addItems(uniqueColleges);
                                        adapter.notifyDataSetChanged();
                                    }

                                    // The number of rows requested so far is s * page. Example:
                                    // total 30 and s 20 leave 10 after page 0, so load-more turns
                                    // on; after page 1, 30 - 40 is negative and it turns off.
                                    if (wishCollegeInfo.total - s * page > 0) {
                                        collegeList.setPullLoadEnable(true);
                                    } else {
                                        collegeList.setPullLoadEnable(false);
                                    }
                                } else {
                                    // An empty first page clears the old rows; an empty later page
                                    // keeps them and only stops further paging.
                                    if (p == 0) {
                                        adapter.setItems(null);
                                        adapter.notifyDataSetChanged();
                                    }
                                    collegeList.setPullLoadEnable(false);
                                }
                            } else {
                                // On a failed or null result paging stops, page 0 clears the list,
                                // and the server's message is shown only when status is 0.
                                collegeList.setPullLoadEnable(false);
                                if (p == 0) {
                                    adapter.setItems(null);
                                    adapter.notifyDataSetChanged();
                                }
                                if (result != null && result.status == 0) {
                                    TipUtils.showToast(VolunteerRecommCollegeActivity.this, result.msg);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // NetworkErrorHandler reports whether it dealt with the exception; a
                            // generic error toast covers the other cases.
                            boolean handled = NetworkErrorHandler.handle(VolunteerRecommCollegeActivity.this, e);
                            if (!handled) {
                                TipUtils.showToast(VolunteerRecommCollegeActivity.this, getString(R.string.other_error));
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
        // Pull-to-refresh is turned on in onCreate, so this reloads the current keyword from the
        // first page with the same size of 20 the load-more check uses.
        page = 0;
        searchColleges(keyword, 0, 20);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page index stored by the last successful load, with the same size of 20.
        searchColleges(keyword, page, 20);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;

            case R.id.search_edit:
                // Tapping the box shows the text cursor again.
                searchEdit.setCursorVisible(true);
                break;

            case R.id.search_clear:
                // Emptying the box also fires the text watcher, which hides this button and
                // reloads the list without a keyword.
                searchEdit.setText("");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_recomm_college);
        ImageView backButton = (ImageView) findViewById(R.id.action_back);
        backButton.setOnClickListener(this);
        TextView actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.volunteer_recomm_school);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);
        collegeList = (XListView) findViewById(R.id.college_list);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        // The chosen colleges arrive as parcelable items under the "collegeIds" key.
        selectedColleges = intent.getParcelableArrayListExtra("collegeIds");
        levelId = intent.getIntExtra("levelId", -1);
        grade = intent.getStringExtra("grade");
        if (TextUtils.isEmpty(grade)) {
            grade = "1";
        }

        collegeList.setXListViewListener(this);
        // Pull-to-refresh is on from the start, while load-more waits until a page shows that more
        // results remain.
        collegeList.setPullRefreshEnable(true);
        collegeList.setPullLoadEnable(false);

        adapter = new WishCollegeAdapter(this, type);
        collegeList.setAdapter(adapter);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and empty input is ignored;
                // returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence keywords = searchEdit.getText();
                    if (!TextUtils.isEmpty(keywords)) {
                        hideKeyboard();

                        // Input of only spaces passes the empty check but trims to "", which
                        // searchColleges then sends without a keyword.
                        keyword = keywords.toString().trim();
                        page = 0;
                        searchColleges(keyword, 0, 20);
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
                // Text in the box only shows the clear button; a search runs only on the keyboard
                // action.
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    // Once the box becomes empty, whether by the clear button or by deleting, the
                    // keyword is dropped and the unfiltered first page is loaded again.
                    keyword = null;
                    page = 0;
                    searchColleges(null, 0, 20);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        collegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so they are subtracted; a negative value
                // means a header was tapped and nothing happens.
                int realPosition = position - collegeList.getHeaderViewsCount();
                if (realPosition >= 0) {
                    WishCollegeItem collegeItem = (WishCollegeItem) adapter.getItem(realPosition);
                    Bundle bundle = new Bundle();
                    // Every listed college can be picked; it goes back under "collegeItem" with
                    // result code 1000, and the screen closes.
                    bundle.putParcelable("collegeItem", collegeItem);
                    Intent data = new Intent();
                    data.putExtras(bundle);
                    setResult(1000, data);
                    finish();
                }
            }
        });

        // The first page is loaded at once; keyword is still null here, so the request carries no
        // keyword.
        page = 0;
        searchColleges(keyword, 0, 20);
    }
}
