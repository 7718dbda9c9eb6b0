/*
 * Lists majors for the given type, level and university in pages and returns the one the user
 * picks, either directly or through one of two child screens. initViews reads the filters and the
 * already-chosen majors from the Intent and makes the first loadMajors call. Refresh and load-more
 * call it again and share pageNo, which each load that returns rows sets to the next page. The
 * search icon and the recommended-majors link start child activities with request code 1000, and
 * onActivityResult forwards their "majorItem" to this activity's caller under result code 1000
 * before finishing. A tap on an allowed row here returns the same way.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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

public class VolunteerSelectMajorActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private MajorSelectAdapter adapter;
    private XListView listView;
    private LinearLayout noDataView;
    /**
     * Already-chosen majors from the "majorIds" extra. Rows equal to any of them are dropped from
     * every loaded page, and the same list is handed to both child screens.
     */
    private ArrayList<WishMajorItem> majorIds;
    /**
     * Not sent by loadMajors; it is only passed to the recommended-majors screen under
     * "recommajorIds".
     */
    private String recommMajorIds;
    private int type;
    /**
     * Next page to request on load-more; set to the loaded page plus one after a load that
     * returned rows, and reset to 0 before each first-page load.
     */
    private int pageNo;
    private int levelId;
    private String universityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_select_major);
        initViews();
    }

    private void initViews() {
        ImageView backView = (ImageView) findViewById(R.id.action_back);
        backView.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText(R.string.volunteer_select_major);

        ImageView searchView = (ImageView) findViewById(R.id.action_right);
        searchView.setImageResource(R.drawable.search_black_icon);
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnClickListener(this);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        levelId = intent.getIntExtra("levelId", -1);
        recommMajorIds = intent.getStringExtra("recommajorIds");
        universityId = intent.getStringExtra("universityId");
        majorIds = intent.getParcelableArrayListExtra("majorIds");
        // designType 2 hides the recommended-majors link; any other value, including the default
        // 0, shows it.
        int designType = intent.getIntExtra("designType", 0);

        listView = (XListView) findViewById(R.id.lv_select_specialty);
        noDataView = (LinearLayout) findViewById(R.id.no_data);
        TextView tvRecomm = (TextView) findViewById(R.id.tv_recomm_major);

        adapter = new MajorSelectAdapter(this, type);
        listView.setAdapter(adapter);
        // These pull settings are overwritten below: pull-to-refresh ends up enabled, and
        // load-more stays off until a loaded page shows more rows remain.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        backView.setOnClickListener(this);
        tvRecomm.setOnClickListener(this);

        if (designType == 2) {
            tvRecomm.setVisibility(View.GONE);
        } else {
            tvRecomm.setVisibility(View.VISIBLE);
        }

        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views shift list positions, so the adapter index is the position minus
                // the header count; header taps give a negative value and are ignored.
                int pos = position - listView.getHeaderViewsCount();
                if (pos >= 0) {
                    WishMajorItem majorItem = adapter.getMajor(pos);
                    // Rows with majorRejected above 0 cannot be picked; other rows finish this
                    // screen with result code 1000 and the item under "majorItem".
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
        // The first load asks for page 0 with 20 rows.
        pageNo = 0;
        loadMajors(0, 20);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 0, which replaces the list instead of appending.
        pageNo = 0;
        loadMajors(0, 20);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_right:
                // The search screen gets the chosen list and filters but not recommMajorIds; its
                // result arrives in onActivityResult under request code 1000.
                Intent intent = new Intent(this, VolunteerMajorSearchActivity.class);
                intent.putParcelableArrayListExtra("majorIds", majorIds);
                intent.putExtra("levelId", levelId);
                intent.putExtra("type", type);
                intent.putExtra("universityId", universityId);
                startActivityForResult(intent, 1000);
                break;
            case R.id.tv_recomm_major:
                // The recommended-majors screen also gets recommMajorIds. Both launches share
                // request code 1000, so onActivityResult handles their results the same way.
                Intent intent1 = new Intent(this, VolunteerRecommMajorActivity.class);
                intent1.putParcelableArrayListExtra("majorIds", majorIds);
                intent1.putExtra("levelId", levelId);
                intent1.putExtra("type", type);
                intent1.putExtra("recommajorIds", recommMajorIds);
                intent1.putExtra("universityId", universityId);
                startActivityForResult(intent1, 1000);
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page left in pageNo by the last load that returned rows.
        loadMajors(pageNo, 20);
    }

    /**
     * pn is the zero-based page sent as "p" and ps the page size sent as "s". Without a stored sn
     * the login screen opens and this activity finishes, so nothing is requested. No keyword or
     * majorIds field is sent from here.
     */
    private void loadMajors(final int pn, final int ps) {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            final Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            params.put("levelId", String.valueOf(levelId));
            params.put("universityId", universityId);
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
                            // result's JSON text onto WishMajorInfo, whose list is the page and
                            // whose total is the overall count.
                            if (info != null && info.status == 1 && info.result != null) {
                                WishMajorInfo data = JSONObject.parseObject(info.result.toString(), WishMajorInfo.class);
                                if (data != null && data.list != null && data.list.size() > 0) {
                                    // pageNo advances only when rows arrive, so an empty or failed
                                    // load-more retries the same page.
                                    pageNo = pn + 1;
                                    if (pn == 0) {
                                        // Insertion order follows the server, and the set drops
                                        // duplicate rows within the page. Chosen majors are
                                        // removed by equals and hashCode, so a page can end up
                                        // shorter than ps.
                                        Set<WishMajorItem> majorSet = new LinkedHashSet<>();
                                        List<WishMajorItem> majorArray = new ArrayList<>();

                                        // leave out majors that were already chosen
                                        majorSet.addAll(data.list);
                                        for (WishMajorItem majorItem : majorIds) {
                                            majorSet.remove(majorItem);
                                        }
                                        majorArray.addAll(majorSet);
                                        // Page 0 replaces the rows and scrolls to the top; later
                                        // pages append.
                                        adapter.setMajors(majorArray);
                                        adapter.notifyDataSetChanged();
                                        listView.setSelection(0);
                                    } else {
                                        Set<WishMajorItem> majorSet = new LinkedHashSet<>();
                                        List<WishMajorItem> majorArray = new ArrayList<>();

                                        majorSet.addAll(data.list);
                                        for (WishMajorItem majorItem : majorIds) {
                                            majorSet.remove(majorItem);
                                        }
                                        majorArray.addAll(majorSet);

                                        adapter.addMajors(majorArray);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // The check uses the server total, not the filtered count.
                                    // With total 30 and ps 20: page 0 sets pageNo to 1 and
                                    // 30-20=10 enables load-more; page 1 sets pageNo to 2 and
                                    // 30-40 disables it.
                                    if (data.total - ps * pageNo > 0) {
                                        listView.setPullLoadEnable(true);
                                    } else {
                                        listView.setPullLoadEnable(false);
                                    }
                                } else {
                                    // An empty first page clears the list; an empty later page
                                    // keeps what is shown and stops paging.
                                    if (pn == 0) {
                                        adapter.setMajors(null);
                                        adapter.notifyDataSetChanged();
                                    }
                                    listView.setPullLoadEnable(false);
                                }
                            } else {
                                listView.setPullLoadEnable(false);
                                if (pn == 0) {
                                    adapter.setMajors(null);
                                    adapter.notifyDataSetChanged();
                                }
                                // Only status 0 shows the server's msg; other failures clear the
                                // first page with no message.
                                if (info != null && info.status == 0) {
                                    TipUtils.showToast(VolunteerSelectMajorActivity.this, info.msg);
                                }
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            showLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The generic error toast appears only when handleError returns false.
                            if (!NetworkErrorHandler.handleError(VolunteerSelectMajorActivity.this, e)) {
                                TipUtils.showToast(VolunteerSelectMajorActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            parseResult((ResultInfo) response, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            // Stops both pull indicators, then shows the empty view whenever the
                            // adapter ends up with no rows.
                            hideLoading();
                            listView.stopRefresh();
                            listView.stopLoadMore();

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that finishes without setting a result delivers null data, so backing out of
        // search or recommendations leaves this screen open.
        if (data == null) {
            return;
        }

        // resultCode is not checked; any non-null data for request 1000 is forwarded.
        switch (requestCode) {
            case 1000:
                // pass the chosen major on to the caller
                WishMajorItem majorItem = data.getParcelableExtra("majorItem");
                // The item is copied into a new Intent under the same key with result code 1000,
                // so the caller gets the same shape as from a direct tap on this list.
                Bundle x = new Bundle();
                x.putParcelable("majorItem", majorItem);

                Intent intent = new Intent();
                intent.putExtras(x);
                setResult(1000, intent);
                finish();
                break;
        }
    }

}
