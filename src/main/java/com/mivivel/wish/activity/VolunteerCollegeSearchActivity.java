/*
 * Lets the user search colleges by keyword and pick one, which is returned to the caller. A search
 * sends a form POST to the college search service and shows the results page by page in the
 * XListView, dropping any college already listed in the "collegeIds" extra. The fields page and
 * keyword are shared by the search action, onRefresh, onLoadMore and the response callback, and
 * the callback moves page forward after each non-empty reply. Tapping a row finishes the screen
 * with result code 1000 and the chosen item. A request is sent only when a stored sn exists;
 * otherwise the login screen opens instead.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

public class VolunteerCollegeSearchActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private EditText searchEdit;
    private ImageView clearButton;
    private Button cancelButton;

    private LinearLayout noDataLayout;
    private XListView collegeList;
    private WishCollegeAdapter adapter;

    /**
     * type and levelId come from the launching Intent and default to -1 when absent; they are sent
     * unchanged with every request.
     */
    private int type;
    /**
     * Items the caller has already chosen; each one is removed from every page of results before
     * display.
     */
    private ArrayList<WishCollegeItem> collegeIds;
    private int levelId;

    /**
     * page is the zero-based index of the next page to request; keyword is the last submitted
     * search text, reused by refresh and load-more.
     */
    private volatile int page;
    private volatile String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_college_search);

        cancelButton = (Button) findViewById(R.id.search_cancel);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        collegeList = (XListView) findViewById(R.id.college_list);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);

        Intent intent = this.getIntent();
        type = intent.getIntExtra("type", -1);
        collegeIds = intent.getParcelableArrayListExtra("collegeIds");
        levelId = intent.getIntExtra("levelId", -1);

        adapter = new WishCollegeAdapter(this, type);
        collegeList.setAdapter(adapter);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the IME search action starts a search, and blank text is ignored; returning
                // true consumes every editor action, including ones that do nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence key = searchEdit.getText();
                    if (!TextUtils.isEmpty(key)) {
                        hideKeyboard();
                        // The keyword is trimmed and page reset to 0 so the reply replaces the
                        // list instead of appending to it.
                        keyword = key.toString().trim();
                        page = 0;
                        loadColleges(keyword, 0, 20);
                    }
                }
                return true;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the clear icon's space, so the search field
                // does not shift while typing.
                if (!TextUtils.isEmpty(charSequence)) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        collegeList.setXListViewListener(this);
        // Both pull gestures start disabled; load-more is switched on only when a reply shows more
        // results remain.
        collegeList.setPullRefreshEnable(false);
        collegeList.setPullLoadEnable(false);
        collegeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int id, long l) {
                // The list reports positions that include header rows, so the header count is
                // subtracted to get the adapter index; a negative value means a header was tapped.
                int position = id - collegeList.getHeaderViewsCount();
                if (position >= 0) {
                    WishCollegeItem collegeItem = (WishCollegeItem) adapter.getItem(position);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("collegeItem", collegeItem);
                    Intent data = new Intent();
                    data.putExtras(bundle);
                    // The caller reads the chosen item from the "collegeItem" parcelable extra
                    // under result code 1000.
                    setResult(1000, data);
                    finish();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reloads the first page for the current keyword, replacing what is shown.
        page = 0;
        loadColleges(keyword, 0, 20);
    }

    /**
     * page and limit are final so the callback can see which page this request was for; the
     * parameter page shadows the field, so the field is written through the outer instance.
     */
    private void loadColleges(String keyword, final int page, final int limit) {
        String sn = WishPreferences.getSn();

        // Without an sn the request cannot be authorised, so the user is sent to log in and this
        // screen closes.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            this.finish();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // keyword is left out when empty, so a load with no search yet sends only the filters and
        // paging values.
        if (!TextUtils.isEmpty(keyword)) params.put("keyword", keyword);
        params.put("type", String.valueOf(type));
        params.put("levelId", String.valueOf(levelId));
        // p is the zero-based page index and s the page size, always 20 from this class.
        params.put("p", String.valueOf(page));
        params.put("s", String.valueOf(limit));

        HttpUtils.post()
                .url("https://api.college.example/api/2.0/apply4college/search/university/index.json")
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
                        // Runs after both success and error, so the loading view and both list
                        // indicators are always cleared; the empty view shows whenever the adapter
                        // holds no rows.
                        hideLoading();
                        collegeList.stopRefresh();
                        collegeList.stopLoadMore();
                        if (adapter.getCount() == 0)
                            noDataLayout.setVisibility(View.VISIBLE);
                        else
                            noDataLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // If NetworkErrorHandler does not report the error as handled, a generic
                        // error toast is shown.
                        if (!NetworkErrorHandler.handle(VolunteerCollegeSearchActivity.this, e))
                            TipUtils.showToast(VolunteerCollegeSearchActivity.this, VolunteerCollegeSearchActivity.this.getString(R.string.other_error));
                    }

                    @Override
                    public void onResponse(Object data, int id) {
                        parseResult((ResultInfo) data, id);
                    }

                    public void parseResult(ResultInfo resultInfo, int id) {
                        // Success needs status 1 and a non-null result; the result is turned back
                        // into a JSON string and parsed by fastjson into WishCollegeInfo.
                        if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                            WishCollegeInfo wishCollegeInfo = JSONObject.parseObject(resultInfo.result.toString(), WishCollegeInfo.class);
                            if (wishCollegeInfo != null && wishCollegeInfo.list != null && wishCollegeInfo.list.size() > 0) {
                                // The next page index is stored before filtering, so paging still
                                // moves on even if every item on this page was already chosen.
                                VolunteerCollegeSearchActivity.this.page = page + 1;
                                // Colleges already chosen are left out of the results
                                if (page == 0) {
                                    // LinkedHashSet keeps the server order and also drops repeats
                                    // within this reply; removal matches items by
                                    // WishCollegeItem's equals and hashCode.
                                    Set<WishCollegeItem> allCollegeSet = new LinkedHashSet<>();
                                    List<WishCollegeItem> colleges = new ArrayList<WishCollegeItem>();
                                    allCollegeSet.addAll(wishCollegeInfo.list);
                                    for (WishCollegeItem collegeItem : collegeIds) {
                                        allCollegeSet.remove(collegeItem);
                                    }
                                    colleges.addAll(allCollegeSet);
                                    // The first page replaces the adapter contents and scrolls
                                    // back to the top.
                                    adapter.setItems(colleges);
                                    adapter.notifyDataSetChanged();
                                    collegeList.setSelection(0);
                                } else {
                                    Set<WishCollegeItem> allCollegeSet = new LinkedHashSet();
                                    List<WishCollegeItem> colleges = new ArrayList<WishCollegeItem>();
                                    allCollegeSet.addAll(wishCollegeInfo.list);
                                    for (WishCollegeItem collegeItem : collegeIds) {
                                        allCollegeSet.remove(collegeItem);
                                    }
                                    colleges.addAll(allCollegeSet);
                                    // Later pages are appended; filtering works on each reply
                                    // alone.
                                    adapter.addItems(colleges);
                                    adapter.notifyDataSetChanged();
                                }
                                // Uses the server total before filtering. With total 45 and limit
                                // 20: after page 0 the field is 1 and 45−20=25>0, so load-more
                                // stays on; after page 1, 45−40=5>0; after page 2, 45−60<0 turns
                                // it off.
                                if (wishCollegeInfo.total - limit * VolunteerCollegeSearchActivity.this.page > 0) {
                                    collegeList.setPullLoadEnable(true);
                                } else {
                                    collegeList.setPullLoadEnable(false);
                                }
                            } else {
                                // An empty reply clears the list only for a new search; on later
                                // pages the rows already loaded stay.
                                if (page == 0) {
                                    adapter.setItems(null);
                                    adapter.notifyDataSetChanged();
                                }
                                collegeList.setPullLoadEnable(false);
                            }

                        } else {
                            // Any failed or empty status stops further paging; status 0 also shows
                            // the server's message to the user.
                            collegeList.setPullLoadEnable(false);
                            if (page == 0) {
                                adapter.setItems(null);
                                adapter.notifyDataSetChanged();
                            }

                            if (resultInfo != null
                                    && resultInfo.status == 0) {
                                TipUtils.showToast(VolunteerCollegeSearchActivity.this, resultInfo.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Requests the page index stored by the last successful reply, using the same keyword.
        loadColleges(keyword, page, 20);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_clear:
                // Clearing the text also hides the clear icon through the text watcher, and the
                // keyboard reopens for new input.
                searchEdit.setText("");
                showSoftKeyBoard(searchEdit);
                break;
            case R.id.search_cancel:
                // Cancel closes the screen without setting a result.
                finish();
                break;
        }
    }
}
