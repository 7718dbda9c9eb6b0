/*
 * Shows paged major search results for one diploma value, taken from the fragment arguments
 * (default 1). A query arrives through search, which resets paging and calls loadMajors.
 * onCreateView also calls loadMajors, but no request is sent while keyword is empty. loadMajors
 * posts the page index, a page size of 20, the name and the diploma, and its JsonCallback fills
 * MajorHotAdapter2. Page 0 replaces the list, later pages append, and page advances only after a
 * non-empty result. onLoadMore requests the stored page, a missing sn redirects to login, and
 * onAfter toggles the empty view.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.MajorHotAdapter2;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.MajorHotInfo;
import com.mivivel.wish.model.MajorHotItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 专业搜索结果列表
 */
public class MajorSearchBenKeFragment extends Fragment implements XListView.XListViewListener {
    private XListView listView;
    /**
     * The attaching context is cast here, so this fragment must be hosted by MajorSearchActivity.
     */
    private MajorSearchActivity activity;

    private LinearLayout noDataView;

    private MajorHotAdapter2 adapter;
    /**
     * The next page index to request. It is set to p + 1 only in the response callback and reset
     * to 0 by search and onCreateView.
     */
    private volatile int page;
    private String keyword;
    /**
     * Read from the "diploma" argument in onCreateView and sent with every request. It stays 1
     * when there are no arguments.
     */
    private int diploma = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MajorSearchActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_major_search_benke, null);
        listView = (XListView) view.findViewById(R.id.college_list);
        noDataView = (LinearLayout) view.findViewById(R.id.no_data);

        adapter = new MajorHotAdapter2(activity);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(false);
        // Pull-to-load starts off and is switched on only after a full page that reports more
        // results.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions below 1 are ignored, and the rest are shifted by the header count. For
                // example, with one header, tapping position 3 reads adapter item 2.
                if (i >= 1) {
                    int headerViewsCount = listView.getHeaderViewsCount();
                    MajorHotItem major = (MajorHotItem) adapter.getItem(i - headerViewsCount);
                    if (major != null) {
                        Intent intent = new Intent(activity, MajorDetailActivity.class);
                        intent.putExtra("majorId", major.id);
                        intent.putExtra("majorName", major.name);
                        startActivity(intent);
                    }
                }
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            diploma = bundle.getInt("diploma", 1);
        }

        // A fresh view restarts at page 0. With no keyword yet, the following call returns before
        // sending anything.
        page = 0;
        loadMajors(0, 20, keyword);
        return view;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Requests the page stored after the last non-empty response, using the current keyword.
        loadMajors(page, 20, keyword);
    }

    /**
     * p is the page index, s is the page size and name is the query. Without a stored sn, the user
     * is sent to LoginActivity and the host finishes before any request. An empty name returns
     * after the params are partly built, so no request and no callbacks run.
     */
    private void loadMajors(final int p, int s, final String name) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            startActivity(intent);
            activity.finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("p", String.valueOf(p));
            params.put("s", String.valueOf(s));
            if (TextUtils.isEmpty(name)) {
                return;
            }
            params.put("name", name);
            params.put("diploma", diploma + "");
            LogConfig.parseCode("======" + p + "," + s + ",name=" + name);
            String url = "https://api.service.example/api/2.0/biz/search/majors.json";
            HttpUtils
                    .post()
                    .url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        // Handles each response. result.result is converted to text and parsed
                        // with fastjson into MajorHotInfo.
                        public void handleResult(ResultInfo result, int id) {
                            LogConfig.parseCode("========diploma=" + diploma + ",onResponse: " + result);
                            if (adapter == null) {
                                adapter = new MajorHotAdapter2(activity);
                                listView.setAdapter(adapter);
                            }
                            if (result != null && result.status == 1 && result.result != null) {
                                MajorHotInfo majors = JSONObject.parseObject(result.result.toString(), MajorHotInfo.class);
                                if (majors != null && majors.majors != null && majors.majors.size() > 0) {
                                    // page advances only here, so an empty or failed load leaves
                                    // it unchanged and the next load-more retries the same index.
                                    // For example, a first search (p=0) returning 20 items sets
                                    // page to 1, and onLoadMore then requests p=1.
                                    page = p + 1;
                                    if (p == 0) {
                                        adapter.setHotMajors(majors.majors);
                                        adapter.notifyDataSetChanged();
                                        // After replacing the data, the list scrolls back to the
                                        // first row.
                                        listView.setSelection(0);
                                    } else {
                                        adapter.appendHotMajors(majors.majors);
                                        adapter.notifyDataSetChanged();
                                    }

                                    // More pages are offered only when the server reports hasNext
                                    // and the page is full. For example, 20 items with hasNext
                                    // enables loading, while 15 items disables it even with
                                    // hasNext true.
                                    if (majors.hasNext && majors.majors.size() >= 20) {
                                        listView.setPullLoadEnable(true);
                                    } else {
                                        listView.setPullLoadEnable(false);
                                    }
                                } else {
                                    // An empty first page clears old results, while an empty later
                                    // page keeps what is already shown.
                                    if (p == 0) {
                                        adapter.setHotMajors(null);
                                        adapter.notifyDataSetChanged();
                                    }
                                    listView.setPullLoadEnable(false);
                                }
                            } else {  // 统一处理错误信息
                                listView.setPullLoadEnable(false);
                                if (p == 0) {
                                    adapter.setHotMajors(null);
                                    adapter.notifyDataSetChanged();
                                }
                                // Status 0 with code 10001 sends the user to LoginActivity and
                                // finishes the host activity.
                                if(result != null && result.status == 0 && result.code == 10001) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    activity.finish();
                                }
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            // The empty view follows the final adapter count after this request.
                            // Both pull indicators are stopped so the list accepts the next
                            // gesture.
                            if (adapter.getCount() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                            }
                            listView.stopRefresh();
                            listView.stopLoadMore();
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed first page clears the list. When NetworkErrorHandler.handle
                            // returns false, a generic other_error toast is shown instead.
                            if (p == 0) {
                                adapter.setHotMajors(null);
                                adapter.notifyDataSetChanged();
                            }
                            if (!NetworkErrorHandler.handle(activity, e)) {
                                TipUtils.showToast(activity, activity.getString(R.string.other_error));
                            }
                        }
                    });
        }
    }

    /**
     * Called by MajorSearchActivity. It stores the key, resets page and requests page 0 with size
     * 20, so a new search replaces the results rather than appending to them.
     */
    public void search(String key) {
        LogConfig.parseCode("===========key=" + key);
        this.keyword = key;
        page = 0;
        loadMajors(0, 20, keyword);
    }
}
