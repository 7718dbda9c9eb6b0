/*
 * Shows a paged, searchable list of majors loaded from the server and returns the one the user
 * taps to the caller. onCreate reads the filters and the already-chosen majors from the launching
 * Intent. Every load goes through searchMajors, which posts the filters and page numbers and fills
 * the adapter in the JSON callback: first open, the search key, emptied text, pull-to-refresh and
 * load-more. The fields pageNo and keyword are shared by these entry points: a load that returns
 * rows sets pageNo to the next page, and onLoadMore reuses both, so a new search resets pageNo to
 * 0 before calling. A tap on an allowed row ends the activity with result code 1000 and the item
 * in the "majorItem" extra.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

public class VolunteerRecommMajorActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private EditText searchEdit;
    private ImageView searchClear;
    private XListView majorList;
    private MajorSelectAdapter adapter;
    /**
     * Majors the caller has already chosen, read from the "majorIds" extra; each loaded page drops
     * any item equal to one of these before it reaches the adapter.
     */
    private ArrayList<WishMajorItem> selectedMajors;
    /**
     * Next page to request on load-more; it is set to the requested page plus one only when a load
     * returns rows, and reset to 0 before every first-page load.
     */
    private volatile int pageNo;
    /**
     * Current search text, or null for no filter; refresh and load-more resend it so later pages
     * match the first one.
     */
    private volatile String keyword;
    private LinearLayout noDataView;
    private int type;
    private int levelId;
    /**
     * Sent unchanged as the "majorIds" form field on each request, alongside type, levelId and
     * universityId, which also come from the Intent.
     */
    private String recommMajorIds;
    private String universityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_recomm_major);
        ImageView backView = (ImageView) findViewById(R.id.action_back);
        backView.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText(R.string.volunteer_recomm_major);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnClickListener(this);
        searchClear = (ImageView) findViewById(R.id.search_clear);
        searchClear.setOnClickListener(this);
        majorList = (XListView) findViewById(R.id.major_list);
        noDataView = (LinearLayout) findViewById(R.id.no_data);

        Intent intent = getIntent();

        // Keys must match those the launching activity uses, with "recommajorIds" spelled as
        // written there. Missing int extras become -1 and are still sent to the server as "-1".
        selectedMajors = intent.getParcelableArrayListExtra("majorIds");
        type = intent.getIntExtra("type", -1);
        levelId = intent.getIntExtra("levelId", -1);
        recommMajorIds = intent.getStringExtra("recommajorIds");
        universityId = intent.getStringExtra("universityId");

        adapter = new MajorSelectAdapter(this, type);
        majorList.setAdapter(adapter);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query, but true is returned for every action, so
                // other editor actions are consumed too. Empty text does nothing here; clearing is
                // handled by the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence keywordCs = searchEdit.getText();
                    if (!TextUtils.isEmpty(keywordCs)) {
                        hideKeyboard();
                        // The trimmed text is stored in the field so refresh and load-more reuse
                        // it; pageNo goes back to 0 because a new keyword starts a new result set.
                        keyword = keywordCs.toString().trim();
                        pageNo = 0;
                        searchMajors(keyword, 0, 20);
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
                // INVISIBLE hides the clear icon but keeps its layout space.
                if (!TextUtils.isEmpty(s)) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.INVISIBLE);

                    // Emptying the field, by typing or by the clear icon setting "", drops the
                    // keyword and reloads the unfiltered first page at once, without waiting for
                    // the search key.
                    keyword = null;
                    pageNo = 0;
                    searchMajors(null, 0, 20);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        majorList.setXListViewListener(this);
        majorList.setPullRefreshEnable(true);
        majorList.setPullLoadEnable(false);
        majorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView positions count its header views, so subtracting them gives the
                // adapter index; taps on a header give a negative value and are ignored.
                int pos = position - majorList.getHeaderViewsCount();
                if (pos >= 0){
                    WishMajorItem majorItem = adapter.getMajor(pos);
                    // Rows with majorRejected above 0 cannot be picked and the tap does nothing;
                    // other rows are returned as a Parcelable under "majorItem" with result code
                    // 1000.
                    if (majorItem.majorRejected <= 0) {
                        Bundle data = new Bundle();
                        data.putParcelable("majorItem", majorItem);

                        final Intent intent = new Intent();
                        intent.putExtras(data);
                        setResult(1000, intent);
                        finish();
                    }
                }
            }
        });

        // The first load uses whatever keyword holds, null on a fresh start, and asks for page 0
        // with 20 rows.
        pageNo = 0;
        searchMajors(keyword, 0, 20);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 0 with the current keyword, so the adapter's list is
        // replaced rather than appended.
        pageNo = 0;
        searchMajors(keyword, 0, 20);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            // Setting empty text fires onTextChanged, which clears the keyword and reloads the
            // list.
            case R.id.search_clear:
                searchEdit.setText("");
                break;
            case R.id.search_edit:
                searchEdit.setCursorVisible(true);
                break;
        }
    }

    /**
     * The keyword parameter shadows the field, and callers pass the field in. pn is the zero-based
     * page sent as "p" and ps the page size sent as "s". Without a stored sn the login screen
     * opens and this activity finishes, so no request is made.
     */
    private void searchMajors(String keyword, final int pn, final int ps) {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            // The keyword field is left out entirely when it is empty, so the request carries no
            // text filter.
            if (!TextUtils.isEmpty(keyword))
                params.put("keyword", keyword);
            params.put("type", String.valueOf(type));
            params.put("levelId", String.valueOf(levelId));
            params.put("universityId", universityId);
            params.put("majorIds", recommMajorIds);
            params.put("p", String.valueOf(pn));
            params.put("s", String.valueOf(ps));
            HttpUtils.post()
                    .url("https://api.majors.example/api/2.0/apply4college/search/majorLine.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        public void parseResult(ResultInfo info, int id) {
                            // Only status 1 with a non-null result is parsed; fastjson maps the
                            // result's JSON text onto WishMajorInfo, whose list holds the page
                            // rows and whose total is the server's overall count.
                            if (info != null && info.status == 1 && info.result != null) {
                                WishMajorInfo data = JSONObject.parseObject(info.result.toString(), WishMajorInfo.class);
                                if (data != null && data.list != null && data.list.size() > 0) {
                                    // pageNo advances only when rows came back, so a failed or
                                    // empty load-more leaves it on the same page for the next try.
                                    pageNo = pn + 1;
                                    if (pn == 0) {
                                        // The LinkedHashSet keeps the server's order and drops
                                        // duplicates within the page. Chosen majors are removed by
                                        // equals and hashCode, so a page can end up with fewer
                                        // than ps rows.
                                        Set<WishMajorItem> majorSet = new LinkedHashSet<>();
                                        List<WishMajorItem> majorArray = new ArrayList<>();

                                        // leave out majors that were already chosen
                                        majorSet.addAll(data.list);
                                        for (WishMajorItem majorItem : selectedMajors) {
                                            majorSet.remove(majorItem);
                                        }
                                        majorArray.addAll(majorSet);
                                        // Page 0 replaces the adapter's rows and scrolls to the
                                        // top; later pages append.
                                        adapter.setMajors(majorArray);
                                        adapter.notifyDataSetChanged();
                                        majorList.setSelection(0);
                                    } else {
                                        Set<WishMajorItem> majorSet = new LinkedHashSet<>();
                                        List<WishMajorItem> majorArray = new ArrayList<>();

                                        majorSet.addAll(data.list);
                                        for (WishMajorItem majorItem : selectedMajors) {
                                            majorSet.remove(majorItem);
                                        }
                                        majorArray.addAll(majorSet);

                                        adapter.addMajors(majorArray);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Load-more stays on while the server total exceeds the rows
                                    // requested so far, counted before filtering. With total 45
                                    // and ps 20: page 0 sets pageNo to 1 and 45-20=25 enables it;
                                    // page 1 gives 45-40=5 and keeps it; page 2 gives pageNo 3 and
                                    // 45-60, which turns it off.
                                    if (data.total - ps * pageNo > 0) {
                                        majorList.setPullLoadEnable(true);
                                    } else {
                                        majorList.setPullLoadEnable(false);
                                    }
                                } else {
                                    // An empty first page clears the list so old results do not
                                    // stay under a new keyword; an empty later page keeps the
                                    // shown rows and stops paging.
                                    if (pn == 0) {
                                        adapter.setMajors(null);
                                        adapter.notifyDataSetChanged();
                                    }
                                    majorList.setPullLoadEnable(false);
                                }
                            } else {
                                majorList.setPullLoadEnable(false);
                                if (pn == 0) {
                                    adapter.setMajors(null);
                                    adapter.notifyDataSetChanged();
                                }
                                // Status 0 carries a server message, shown as a toast; other
                                // failures only clear the first page, with no message.
                                if (info != null && info.status == 0) {
                                    TipUtils.showToast(VolunteerRecommMajorActivity.this, info.msg);
                                }
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            showLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The generic error toast is shown only when handleError returns
                            // false.
                            if (!NetworkErrorHandler.handleError(VolunteerRecommMajorActivity.this, e)) {
                                TipUtils.showToast(VolunteerRecommMajorActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            parseResult((ResultInfo) response, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            // Both pull indicators are stopped whichever action started the load.
                            // The empty view follows the adapter's row count, so it appears after
                            // a cleared first page.
                            hideLoading();
                            majorList.stopRefresh();
                            majorList.stopLoadMore();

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
    public void onLoadMore() {
        // Requests the page stored by the last load that returned rows, with the current keyword.
        searchMajors(keyword, pageNo, 20);
    }
}
