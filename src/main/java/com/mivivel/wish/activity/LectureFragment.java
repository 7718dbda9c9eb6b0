/*
 * Shows a paged list of lecture videos, two per row, with pull-to-refresh and load-more, and opens
 * the video screen when one is tapped. loadLectures posts the page number and size with the stored
 * sn. Its callback replaces or extends the adapter's list, enables load-more only while full pages
 * keep arriving, and shows the empty view when no rows remain. pageIndex carries the next page to
 * fetch between onRefresh, onLoadMore and that callback. A missing sn or a server code of 10001
 * sends the user to the login screen and finishes the host activity.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.LectureInfo;
import com.mivivel.wish.model.LectureItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class LectureFragment extends Fragment implements XListView.XListViewListener {


    /**
     * Next page to request. It is reset to 0 on refresh and moves to page + 1 only after a
     * non-empty page arrives, so a failed load-more asks for the same page again.
     */
    private volatile int pageIndex;
    /**
     * Set in onAttach and used as the context for intents, toasts and image loading.
     */
    private MainActivity mainActivity;
    private LectureFragment.LectureAdapter adapter;
    private XListView listView;
    private LinearLayout emptyView;

    /**
     * Shared by both cells of every row. The tapped cell's tag holds the LectureItem set in
     * getView, and its id is passed to VideoActivity as videoId; the tap is also logged as an
     * analytics event.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof LectureItem) {
                LectureItem item = (LectureItem) tag;
                if (item != null) {
                    Intent intent = new Intent(mainActivity, VideoActivity.class);
                    intent.putExtra("videoId", item.id);
                    startActivity(intent);
                    AVAnalytics.onEvent(mainActivity, "1LectureGrid");
                }
            }
        }

    };

    /**
     * 分页读取视频列表
     */
    private void loadLectures(final int page, final int size) {

        // Without a stored sn no request is made; the user is sent to log in and the host activity
        // is closed.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            // 直接进入登录界面进行登录
            startActivity(new Intent(mainActivity, LoginActivity.class));
            mainActivity.finish();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("p", "" + page);
            map.put("s", "" + size);
            HttpUtils.post()
                    .url("https://api.service.example/api/2.0/biz/videos.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(map)
                    .build()
                    .execute(new JsonCallback() {

                        public void handleResult(ResultInfo response, int id) {
                            LectureInfo videoInfo = null;
                            if (response != null && response.status == 1 && response.result != null) {
                                videoInfo = JSONObject.parseObject(response.result.toString(), LectureInfo.class);
                            }
                            if (videoInfo != null
                                    && videoInfo.videos != null
                                    && videoInfo.videos.size() > 0) {
                                // Example: page 0 returns 20 videos, so pageIndex becomes 1 and
                                // the next load-more asks for p=1.
                                pageIndex = page + 1;
                                // The first page replaces the list and scrolls back to the top;
                                // later pages are appended below the existing rows.
                                if (page == 0) {
                                    adapter.setItems(videoInfo.videos);
                                    adapter.notifyDataSetChanged();
                                    listView.setSelection(0);
                                } else {
                                    adapter.appendItems(videoInfo.videos);
                                    adapter.notifyDataSetChanged();
                                }
                                // 是否还有后续数据
                                if (videoInfo.hasNext && videoInfo.videos.size() >= 20) {
                                    // Load-more stays on only when the server reports more data
                                    // and the page came back full at 20 items. A last page of 7
                                    // items turns it off even if hasNext is set.
                                    listView.setPullLoadEnable(true);
                                } else {
                                    listView.setPullLoadEnable(false);
                                }
                            } else {
                                // An empty or failed first page clears the list so old rows
                                // disappear, and any empty or failed page turns load-more off.
                                if (page == 0) {
                                    adapter.setItems(null);
                                    adapter.notifyDataSetChanged();
                                }
                                listView.setPullLoadEnable(false);
                                // Status 0 marks a server-side failure: its message is shown when
                                // present, and code 10001 forces a new login.
                                if (response != null && response.status == 0) {
                                    if (!TextUtils.isEmpty(response.msg)) {
                                        TipUtils.showToast(mainActivity, response.msg);
                                    }
                                    if (response.code == 10001) {
                                        // 重新登录
                                        Intent intent = new Intent(mainActivity, LoginActivity.class);
                                        startActivity(intent);
                                        mainActivity.finish();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            // Ends whichever indicator started this load, then shows the empty
                            // view only when the adapter reports no rows.
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            // 显示空数据提示
                            if (adapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // NetworkErrorHandler gets the first chance to handle the error; the
                            // generic list-failure toast appears only when it returns false.
                            if (!NetworkErrorHandler.handleException(mainActivity, e)) {
                                TipUtils.showToast(mainActivity, mainActivity.getString(R.string.get_lecture_list_failure));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }
                    });
        }


    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from page 0, which replaces the whole list.
        pageIndex = 0;
        loadLectures(pageIndex, 20);
    }

    @Override
    public void onLoadMore() {
        // Requests the page that the last successful load set as next.
        loadLectures(pageIndex, 20);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The fragment must be attached to a MainActivity; any other host makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main_lecture, null);

        ((TextView) view.findViewById(R.id.action_title)).setText(R.string.main_tab_txt2);

        emptyView = (LinearLayout) view.findViewById(R.id.no_data);

        // 初始化组件
        listView = (XListView) view.findViewById(R.id.lecture_list);
        adapter = new LectureAdapter(mainActivity);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        // While the list is moving, Picasso requests tagged with the host activity are paused, and
        // they resume once scrolling stops.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑动时暂停加载图片
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Picasso.with(mainActivity.getApplicationContext()).resumeTag(mainActivity);
                } else {
                    Picasso.with(mainActivity.getApplicationContext()).pauseTag(mainActivity);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });


        // Each newly created view starts from the first page with a size of 20.
        pageIndex = 0;
        loadLectures(0, 20);
        return view;
    }

    /**
     * Holds one flat list of items, while the list view sees rows; row n shows the items at 2n and
     * 2n + 1.
     */
    class LectureAdapter extends BaseAdapter {


        private Context context;
        private List<LectureItem> items;

        public LectureAdapter(Context context) {
            this.context = context;
            // Starts non-null so appendItems can add to it. setItems(null) can later make it null,
            // which itemCount, getCount and getLectureItem treat as empty.
            items = new ArrayList<>();
        }

        private int itemCount() {
            return items != null ? items.size() : 0;
        }

        public LectureItem getLectureItem(int position) {
            return items != null ? items.get(position) : null;
        }

        /**
         * Keeps the list it is given, so later appends add to that same list.
         */
        public void setItems(List<LectureItem> items) {
            this.items = items;
        }

        public void appendItems(List<LectureItem> items) {
            // Null or empty batches leave the list unchanged.
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
        }

        @Override
        public int getCount() {
            // The row count is the item count halved and rounded up: 5 items give 5 / 2 + 5 % 2 =
            // 2 + 1 = 3 rows, and 0 items give 0 rows.
            return (items != null ? items.size() : 0) / 2 + (items != null ? items.size() : 0) % 2;
        }

        @Override
        public Object getItem(int position) {
            return getLectureItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: the layout is inflated and its child views cached in a ViewHolder
            // only once, and reused views get the holder back from their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.video_lecture_list_item, null);
                holder.leftContainer = (RelativeLayout) convertView.findViewById(R.id.lecture1);
                holder.leftCover = (ImageView) convertView.findViewById(R.id.lecture_bg1);
                holder.leftTitle = (TextView) convertView.findViewById(R.id.lecture_title1);
                holder.leftCount = (TextView) convertView.findViewById(R.id.lecture_count1);
                holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.lecture2);
                holder.rightCover = (ImageView) convertView.findViewById(R.id.lecture_bg2);
                holder.rightTitle = (TextView) convertView.findViewById(R.id.lecture_title2);
                holder.rightCount = (TextView) convertView.findViewById(R.id.lecture_count2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The left cell always has an item, because 2 * position stays below the item count
            // for every row that getCount reports.
            LectureItem item = items.get(position * 2);
            if (item != null) {
                // With no picture URL, any pending load into the recycled view is cancelled and
                // the image cleared, so a previous row's picture does not show up here.
                if (!TextUtils.isEmpty(item.listPic)) {
                    Picasso.with(context).load(item.listPic).fit().into(holder.leftCover);
                } else {
                    Picasso.with(context).cancelRequest(holder.leftCover);
                    holder.leftCover.setImageDrawable(null);
                }
                if (!TextUtils.isEmpty(item.title)) {
                    holder.leftTitle.setText(item.title);
                } else {
                    holder.leftTitle.setText("");
                }
                holder.leftCount.setText(CommonUtils.formatCount(item.pv));
                // The container's tag carries the item that itemClickListener reads on tap.
                holder.leftContainer.setTag(item);
                holder.leftContainer.setOnClickListener(itemClickListener);
            }
            // The right cell is filled only while 2 * position + 1 is below the count. With 5
            // items, row 2 would need index 5, which is not below 5, so the right cell is made
            // INVISIBLE and keeps its space in the row.
            if (position * 2 + 1 < itemCount()) {
                item = items.get(position * 2 + 1);
                if (item != null) {
                    if (!TextUtils.isEmpty(item.listPic)) {
                        Picasso.with(context).load(item.listPic).fit().into(holder.rightCover);
                    } else {
                        Picasso.with(context).cancelRequest(holder.rightCover);
                        holder.rightCover.setImageDrawable(null);
                    }
                    if (!TextUtils.isEmpty(item.title)) {
                        holder.rightTitle.setText(item.title);
                    } else {
                        holder.rightTitle.setText("");
                    }
                    holder.rightCount.setText(CommonUtils.formatCount(item.pv));
                    holder.rightContainer.setTag(item);
                    holder.rightContainer.setOnClickListener(itemClickListener);
                }
                holder.rightContainer.setVisibility(View.VISIBLE);
            } else {
                holder.rightContainer.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Cached child views for both cells of one row, stored as the row view's tag.
         */
        public class ViewHolder {
            public RelativeLayout leftContainer, rightContainer;
            public ImageView leftCover, rightCover;
            public TextView leftTitle, leftCount, rightTitle, rightCount;
        }
    }


}
