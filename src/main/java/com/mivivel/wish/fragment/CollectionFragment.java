/*
 * Lists the signed-in user's collected items of one type in a pull-to-refresh list, ten per page,
 * and opens the news or video screen for a tapped item. The type comes from the "categoryId"
 * argument read in onCreateView. onActivityCreated wires the views and requests the first page.
 * Every load goes through loadCollections, which shares the page counter: refresh resets it to 0
 * so the answer replaces the list, and each answer with hasNext advances it so load-more asks for
 * the next page. Without a stored sn, a load opens the login screen instead.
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

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.BaseActivity;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.activity.NewsDetailActivity;
import com.mivivel.wish.activity.VideoActivity;
import com.mivivel.wish.adapter.CollectionAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollectionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 我的收藏的一页：按参数 categoryId（收藏的 itemType，4 资讯、1 视频）分页列出收藏，每页10条，点击打开原文或视频。
 */
public class CollectionFragment extends Fragment implements AdapterView.OnItemClickListener, XListView.XListViewListener {
    private XListView listView;
    private View noDataView;
    private CollectionAdapter adapter;
    private String categoryId;
    /**
     * Index of the page the next request asks for. It is reset to 0 by refresh and increased only
     * when an answer reports hasNext.
     */
    private int page = 0;
    private BaseActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity or this cast throws ClassCastException. The activity is
        // used for the loading indicator and as the Context for toasts and intents.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, categoryId stays null and is put into the itemType param as is.
            categoryId = arguments.getString("categoryId");
        }
        return inflater.inflate(R.layout.fragment_collection, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view created in onCreateView, which exists by the time this
        // callback runs.
        View view = getView();
        listView = (XListView) view.findViewById(R.id.collection_list);
        noDataView = view.findViewById(R.id.no_data);
        adapter = new CollectionAdapter(activity, R.layout.item_news, null);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // 服务器返回 hasNext 后再打开加载更多
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        loadCollections();
    }

    /**
     * p 为页序号，s 为每页条数；第0页替换列表，之后的页追加
     */
    private void loadCollections() {
        // This is checked on every load, so a refresh or load-more without an sn also opens the
        // login screen, and no request is sent.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("itemType", categoryId);
        // Example: after the first page reported hasNext, page is 1 and the request asks for "1".
        params.put("p", page + "");
        params.put("s", "10");
        HttpUtils.post()
                .url("https://api.campus-news.example/api/2.0/biz/getCollectionList.json")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params).build().execute(new JsonCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                activity.showLoading();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // HttpUtils runs onAfter after both onResponse and onError, so the spinner and
                // both pull states end on success and on failure alike.
                activity.hideLoading();
                listView.stopRefresh();
                listView.stopLoadMore();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Network failures get NetworkErrorHandler's own toast; any other error shows the
                // generic other_error text.
                if (!NetworkErrorHandler.handle(activity, e)) {
                    TipUtils.showToast(activity, getString(R.string.other_error));
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                ResultInfo resultInfo = (ResultInfo) response;
                // A failed status or a missing payload leaves the list, page and load-more state
                // as they were.
                if (resultInfo == null || resultInfo.status != 1 || resultInfo.result == null) {
                    return;
                }
                // The payload object is written back to JSON text and parsed by fastjson as
                // CollectionInfo.ResultBean.
                CollectionInfo.ResultBean result = JSONObject.parseObject(resultInfo.result.toJSONString(),
                        CollectionInfo.ResultBean.class);
                // Page 0 hands the list to setData as is; later pages append only a non-null list.
                if (page == 0) {
                    adapter.setData(result.getCollections());
                } else if (result.getCollections() != null) {
                    adapter.addItems(result.getCollections());
                }
                adapter.notifyDataSetChanged();
                // The empty view follows the count after the update, so it shows only when the
                // list holds no item.
                noDataView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                // page advances only after a good answer, so a failed load-more asks for the same
                // page again.
                if (result.isHasNext()) {
                    listView.setPullLoadEnable(true);
                    page++;
                } else {
                    listView.setPullLoadEnable(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting first makes the answer replace the list instead of appending to it.
        page = 0;
        loadCollections();
    }

    @Override
    public void onLoadMore() {
        // Uses page as the last answer with hasNext left it; load-more is only enabled in that
        // case.
        loadCollections();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 位置里包含了列表头部
        int index = position - listView.getHeaderViewsCount();
        // An index at or past getCount, as from a row after the items, is ignored as well.
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }
        CollectionInfo.ResultBean.CollectionsBean item =
                (CollectionInfo.ResultBean.CollectionsBean) adapter.getItem(index);
        // Only item types 4 and 1 open a screen; a tap on any other type does nothing.
        if (item.getItemType() == 4) {
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("newsId", item.getItemId());
            startActivity(intent);
        } else if (item.getItemType() == 1) {
            Intent intent = new Intent(activity, VideoActivity.class);
            intent.putExtra("videoId", item.getItemId());
            startActivity(intent);
        }
    }
}
