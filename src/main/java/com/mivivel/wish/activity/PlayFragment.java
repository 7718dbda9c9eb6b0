/*
 * Runs the broadcast list tab: a banner carousel above a paged, pull-to-refresh list of
 * broadcasts, plus a top-right icon that opens PlayPersonActivity. onCreateView wires the views,
 * builds clientId from cached AppInfo values or fetches it with loadUserInfo, then requests
 * banners and the first page; onRefresh, onLoadMore and onResume reuse the same loadPlayData and
 * loadBanners paths. Each request first checks the stored sn and, without one, opens LoginActivity
 * and finishes the host. The shared page field holds the next page to request, and clientId
 * travels with every conversation opened from a list item or banner.
 */
package com.mivivel.wish.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.activity.LCIMConversationActivity;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.a.b;
import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.PlayPreachAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.BannerInfo;
import com.mivivel.wish.model.BannerItem;
import com.mivivel.wish.model.MineInfo;
import com.mivivel.wish.model.PlayInfo;
import com.mivivel.wish.model.PlayItem;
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

public class PlayFragment extends Fragment implements View.OnClickListener, XListView.XListViewListener {

    /**
     * Host activity captured in onAttach; used for intents, toasts and finishing, so it must be
     * set before any load method runs.
     */
    private Activity activity;
    private ConvenientBanner banner;
    private PlayPreachAdapter adapter;
    private XListView listView;
    private LinearLayout noDataLayout;
    /**
     * Index of the next page to request: set to p + 1 only after a non-empty page arrives, and
     * reset to 0 on create, refresh and flagged resume.
     */
    private volatile int page;
    /**
     * User id followed by the masked phone; stays null until both parts are known, and is then
     * attached to conversation intents.
     */
    private String clientId;
    /**
     * Shown only once checkMyBroadcasts finds at least one broadcast of the user's own.
     */
    private ImageView rightActionIcon;

    /**
     * p is the zero-based page index and s the page size, both sent as strings; every caller
     * passes 20 for s.
     */
    private void loadPlayData(final int p, int s) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("p", "" + p);
        params.put("s", "" + s);
        HttpUtils.post().url("https://api.app-service.example/api/2.0/biz/broadcasts.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params).build().execute(new JsonCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo, int id) {
                handleResponse(resultInfo, id);
            }

            public void handleResponse(ResultInfo resultInfo, int id) {
                LogConfig.parseCode("=========loadPlayData==" + (resultInfo != null ? resultInfo.result : null));
                if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                    PlayInfo playInfo = JSONObject.parseObject(resultInfo.result.toString(), PlayInfo.class);
                    if (playInfo != null && playInfo.broadcasts != null && playInfo.broadcasts.size() > 0) {
                        // page advances only on a non-empty reply, so a failed or empty load-more
                        // retries the same page next time.
                        page = p + 1;
                        // Page 0 replaces the list and scrolls to the top; later pages append to
                        // what is already shown.
                        if (p == 0) {
                            adapter.setItems(playInfo.broadcasts);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(0);
                        } else {
                            adapter.addItems(playInfo.broadcasts);
                            adapter.notifyDataSetChanged();
                        }
                        // Load-more stays on only for a full page that the server says has more:
                        // 20 items with hasNext enables it, while 13 items disables it even when
                        // hasNext is true.
                        if (playInfo.hasNext && playInfo.broadcasts.size() >= 20) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    } else {
                        // An empty first page clears the list, but an empty later page keeps the
                        // items already shown; either way load-more is turned off.
                        if (p == 0) {
                            adapter.setItems(null);
                            adapter.notifyDataSetChanged();
                        }
                        listView.setPullLoadEnable(false);
                    }
                } else if (resultInfo != null && resultInfo.status == 0) {
                    if (!TextUtils.isEmpty(resultInfo.msg)) {
                        TipUtils.showToast(activity, resultInfo.msg);
                    }
                    // Besides the toast, code 10001 on a status 0 reply sends the user back to
                    // LoginActivity and finishes the host.
                    if (resultInfo.code == 10001) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startActivity(intent);
                        activity.finish();
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Both the refresh and load-more indicators are stopped whichever action started
                // the request, and the no-data layout follows the adapter count rather than this
                // reply.
                listView.stopRefresh();
                listView.stopLoadMore();
                if (adapter.getCount() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // handleError returns false when it did not handle the exception itself; only then
                // is the generic list-failure toast shown.
                if (!NetworkErrorHandler.handleError(activity, e)) {
                    TipUtils.showToast(activity, getString(R.string.get_play_list_failure));
                }
            }
        });
    }


    /**
     * Asks for the first page of 10 with mine=1; only whether the list is non-empty matters, to
     * show or hide the right-hand icon.
     */
    private void checkMyBroadcasts() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("p", "" + 0);
        params.put("s", "" + 10);
        params.put("mine", "1");
        HttpUtils.post().url("https://api.app-service.example/api/2.0/biz/broadcasts.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params).build().execute(new JsonCallback() {
            @Override
            public void onResponse(ResultInfo resultInfo, int id) {
                handleResponse(resultInfo, id);
            }

            public void handleResponse(ResultInfo resultInfo, int id) {
                // Replies that are not status 1 with a result leave the icon's current visibility
                // unchanged.
                if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                    PlayInfo playInfo = JSONObject.parseObject(resultInfo.result.toString(), PlayInfo.class);
                    if (playInfo != null && playInfo.broadcasts != null && playInfo.broadcasts.size() > 0) {
                        rightActionIcon.setVisibility(View.VISIBLE);
                    } else {
                        rightActionIcon.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (!NetworkErrorHandler.handleError(activity, e)) {
                    TipUtils.showToast(activity, getString(R.string.other_error));
                }
            }
        });
    }

    /**
     * Fetches the account and caches its phone and id both in AppInfo and in WishPreferences, so
     * later creates can build clientId without this request.
     */
    private void loadUserInfo() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
            return;
        }
        HttpUtils.post().url("https://api.app-service.example/api/2.0/account/mine.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .build().execute(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onResponse(ResultInfo resultInfo, int id) {
                handleResponse(resultInfo, id);
            }

            public void handleResponse(ResultInfo resultInfo, int id) {
                if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                    MineInfo mineInfo = JSONObject.parseObject(resultInfo.result.toString(), MineInfo.class);
                    if (mineInfo != null && mineInfo.user != null) {
                        boolean mobileFlag = false;
                        boolean userIdFlag = false;
                        if (!TextUtils.isEmpty(mineInfo.user.mobile)) {
                            AppInfo.setDeviceId(mineInfo.user.mobile);
                            WishPreferences.setUserPhone(mineInfo.user.mobile);
                            mobileFlag = false;
                        } else {
                            mobileFlag = true;
                        }
                        if (!TextUtils.isEmpty(mineInfo.user.id)) {
                            AppInfo.setAccessToken(mineInfo.user.id);
                            WishPreferences.setUserId(mineInfo.user.id);
                            userIdFlag = false;
                        } else {
                            userIdFlag = true;
                        }
                        // clientId is rebuilt only when both phone and id are present; otherwise
                        // it keeps its earlier value.
                        if (!mobileFlag && !userIdFlag) {
                            String nickName = null;
                            // Masks the middle four digits of an 11-character phone: "12345678901"
                            // becomes "123" + "****" + "8901" = "123****8901", which is appended
                            // to the user id.
                            if (!TextUtils.isEmpty(mineInfo.user.mobile) && mineInfo.user.mobile.length() == 11) {
                                nickName = mineInfo.user.mobile.substring(0, 3) + "****" + mineInfo.user.mobile.substring(7, 11);
                            }
                            clientId = mineInfo.user.id + nickName;
                        }
                    }
                } else if (resultInfo != null && resultInfo.status == 0) {
                    TipUtils.showToast(activity, resultInfo.msg);
                }
            }
        });
    }

    /**
     * Requests the type 3 banners and, when any arrive, sets up the carousel on the UI thread with
     * indicator drawables, centred alignment, BannerViewHolder pages and a click listener.
     */
    private void loadBanners() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", "3");
        HttpUtils.post()
                .url("https://api.app-service.example/api/2.0/home/banners.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build().execute(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(ResultInfo resultInfo, int id) {
                handleResponse(resultInfo, id);
            }

            public void handleResponse(ResultInfo resultInfo, int id) {
                // Unlike the other requests here, success is judged by code == 0 rather than
                // status == 1.
                if (resultInfo != null && resultInfo.code == 0 && resultInfo.result != null) {
                    final BannerInfo bannerInfo = JSONObject.parseObject(resultInfo.result.toString(), BannerInfo.class);
                    if (bannerInfo.banners != null && bannerInfo.banners.size() > 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                banner.a(new int[]{R.drawable.play_banner_round_indicator_focus, R.drawable.play_banner_round_indicator})
                                        .a(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                                        .a(new com.bigkoo.convenientbanner.a.a() {
                                            @Override
                                            public Object a() {
                                                return createViewHolder();
                                            }

                                            public BannerViewHolder createViewHolder() {
                                                return new BannerViewHolder();
                                            }
                                        }, bannerInfo.banners);
                                // The click listener bounds-checks the position against the banner
                                // list and opens a conversation only for type 3 items, sending
                                // redirect as the chatId.
                                banner.a(new com.bigkoo.convenientbanner.listener.a() {
                                    @Override
                                    public void a(int position) {
                                        if (bannerInfo != null && bannerInfo.banners != null && bannerInfo.banners.size() > position) {
                                            BannerItem bannerItem = bannerInfo.banners.get(position);
                                            if (bannerItem != null) {
                                                if (bannerItem.type == 3) {
                                                    Intent intent = new Intent(activity, LCIMConversationActivity.class);
                                                    intent.putExtra("conversationId", bannerItem.broadCastConversationId);
                                                    intent.putExtra("title", bannerItem.title);
                                                    intent.putExtra("chatId", bannerItem.redirect);
                                                    // clientId is attached only when already known, so a
                                                    // banner tapped before it loads opens the
                                                    // conversation without it.
                                                    if (!TextUtils.isEmpty(clientId)) {
                                                        intent.putExtra("clientId", clientId);
                                                    }
                                                    startActivity(intent);
                                                }
                                            }
                                        }
                                    }
                                });
                                banner.a(3000L);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts paging from page 0 and refetches the banners as well.
        page = 0;
        loadPlayData(0, 20);
        this.loadBanners();
    }

    @Override
    public void onLoadMore() {
        // Requests the page recorded by the last non-empty response.
        loadPlayData(page, 20);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_right:
                Intent intent = new Intent(activity, PlayPersonActivity.class);
                intent.putExtra("clientId", this.clientId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent; the returned view becomes the fragment's root.
        View view = inflater.inflate(R.layout.fragment_play, null);
        TextView title = (TextView) view.findViewById(R.id.action_title);
        title.setText(getString(R.string.main_title_play));

        rightActionIcon = (ImageView) view.findViewById(R.id.action_right);
        rightActionIcon.setOnClickListener(this);

        banner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        listView = (XListView) view.findViewById(R.id.lecture_list);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data);
        adapter = new PlayPreachAdapter(activity);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Load-more starts disabled; the first page reply decides whether to turn it on.
        listView.setPullLoadEnable(false);

        // Same masking as in loadUserInfo, applied to the phone cached in AppInfo.
        String nickName = null;
        String phone = AppInfo.getDeviceId();
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            nickName = phone.substring(0, 3) + "****"
                    + phone.substring(7, 11);
        }
        String token = AppInfo.getAccessToken();
        // clientId is built only when both token and phone are non-empty; otherwise loadUserInfo
        // fills it asynchronously.
        clientId = (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) ? token + nickName : null;
        if (TextUtils.isEmpty(clientId)) {
            loadUserInfo();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header views, so they are subtracted to get the adapter
                // index, and taps on a header return early.
                int headerCount = listView.getHeaderViewsCount();
                if (position - headerCount < 0) {
                    return;
                }
                PlayItem item = adapter.getPlayItem(position - headerCount);
                if (item != null) {
                    Intent intent = new Intent(activity, LCIMConversationActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP is set on the conversation intent, and the analytics
                    // event is logged only after an item was found and the screen started.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("conversationId", item.broadCastConversationId);
                    intent.putExtra("title", item.title);
                    intent.putExtra("chatId", item.id + "");
                    intent.putExtra("clientId", clientId);
                    startActivity(intent);

                    AVAnalytics.onEvent(activity, "1PlayList");
                }
            }
        });

        loadBanners();

        page = 0;
        loadPlayData(0, 20);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The initialized flag is consumed here: it is cleared first, so the list and banners
        // reload once per setting rather than on every resume.
        if (AppInfo.initialized) {
            AppInfo.initialized = false;
            page = 0;
            loadPlayData(0, 20);
            this.loadBanners();
        }
        // 检测是否有自己的播讲
        checkMyBroadcasts();
    }

    /**
     * Supplies the page views for the banner carousel: a(Context) creates one stretched ImageView,
     * and a(Context, int, BannerItem) loads the item's pic into it with Picasso, so the second
     * call relies on the first having run on the same holder.
     */
    public class BannerViewHolder implements b<BannerItem> {
        private ImageView imageView;

        @Override
        public View a(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void a(Context context, int position, BannerItem data) {
            Picasso.with(context)
                    .load(data.pic)
                    .into(imageView);
        }
    }
}
