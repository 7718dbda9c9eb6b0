/*
 * Shows a paged, pull-to-refresh list of news items for the category given in the arguments, and
 * opens NewsDetailActivity for a tapped item. loadNews posts the page index p, an s of 10 and the
 * categoryId, with the sn and custom-agent headers. Its callback builds a new adapter for page 0
 * and appends to the existing one for later pages. page moves forward only when the server reports
 * more data, and onRefresh resets it, so load-more asks for the page after the last one received.
 * The host must be MainActivity, which supplies the loading indicator.
 */
package com.mivivel.wish.fragment;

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
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.MainActivity;
import com.mivivel.wish.activity.NewsDetailActivity;
import com.mivivel.wish.adapter.NewsListAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.NewsInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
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

public class InformationFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.XListViewListener {
    private XListView listView;
    private List<NewsInfo.ResultBean.ListBean> newsList = new ArrayList<>();
    private NewsListAdapter adapter;
    /**
     * Zero-based index of the next page to request. A failed request leaves it unchanged, so a
     * retry asks for the same page.
     */
    private int page = 0;
    private LinearLayout noDataView;
    /**
     * Stays null when the fragment was created without arguments.
     */
    private String categoryId;
    MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if(arguments != null){
            categoryId = arguments.getString("categoryId");
        }
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on attach so the request callbacks can reach showLoading and hideLoading; the cast
        // requires the host to be MainActivity.
        activity = (MainActivity) getActivity();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        listView = (XListView) view.findViewById(R.id.informotion_list);
        noDataView = (LinearLayout) view.findViewById(R.id.no_data);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Load-more starts disabled and is turned on only after a response reports hasNext.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        loadNews();
    }

    private void loadNews() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            // Without an sn the user is sent to LoginActivity, but unlike the home screen loads
            // the host activity is not finished.
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("p", page + "");
        params.put("s", "10");
        params.put("categoryId", categoryId);
        HttpUtils.post()
                .url("https://api.school-app.example/api/2.0/biz/getNewsList.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params).build().execute(new JsonCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                activity.showLoading();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                activity.hideLoading();
                // Both pull indicators are stopped after every request, successful or not, so
                // neither keeps spinning.
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResult((ResultInfo) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if(!NetworkErrorHandler.handle(activity, e)){
                    TipUtils.showToast(activity, getString(R.string.other_error));
                }
            }

            public void handleResult(ResultInfo resultInfo, int id) {
                if (resultInfo != null) {
                    if (resultInfo.status == 1 && resultInfo.result != null) {
                        NewsInfo.ResultBean result = JSONObject.parseObject(resultInfo.result.toJSONString(), NewsInfo.ResultBean.class);
                        // A non-empty first page replaces the list contents with a new adapter and
                        // hides the no-data view; later pages are appended. An empty result shows
                        // the no-data view on the first page and turns load-more off on later pages.
                        if (result.getList().size() > 0) {
                            noDataView.setVisibility(View.GONE);
                            // If a later page arrives when no adapter exists yet, the null check
                            // sends it to the else branch, which builds a fresh adapter from that
                            // page.
                            if (page > 0 && adapter != null) {
                                adapter.appendNews(result.getList());
                                adapter.notifyDataSetChanged();
                            } else {
                                newsList = result.getList();
                                adapter = new NewsListAdapter(getActivity(), R.layout.item_news, newsList);
                                listView.setAdapter(adapter);
                            }
                        } else {
                            if (page > 0) {
                                listView.setPullLoadEnable(false);
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                            }

                        }
                        // Example: page 0 returns items with hasNext true, so page becomes 1 and
                        // load-more is enabled; the next onLoadMore sends p=1 and its items are
                        // appended. When hasNext is false, page stays where it is and load-more is
                        // disabled.
                        if (result.isHasNext()) {
                            listView.setPullLoadEnable(true);
                            page++;
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 0;
        loadNews();
    }

    @Override
    public void onLoadMore() {
        loadNews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int i = listView.getHeaderViewsCount();
        // position also counts XListView header rows, so their number is subtracted. A tap on a
        // header gives a negative index and is ignored.
        if (position - i >= 0) {
            NewsInfo.ResultBean.ListBean news = (NewsInfo.ResultBean.ListBean) adapter.getItem(position - i);
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("newsId", news.getId());
            startActivity(intent);
        }
    }
}
