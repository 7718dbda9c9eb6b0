/*
 * Shows the signed-in user's own broadcasts in a paged pull-to-refresh list, and opens a chat
 * conversation for the entry the user taps. onCreate wires up the list and builds a client id from
 * the cached device id and access token, calling loadMineInfo when no token is cached. It then
 * requests page 0. onRefresh and onLoadMore both go through loadData, whose callback replaces or
 * appends adapter items and advances the shared page field. Both network methods send the user to
 * LoginActivity and finish when no stored sn exists. The item click handler reads clientId when it
 * is tapped, so a later loadMineInfo response can still change the value it passes on.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.activity.LCIMConversationActivity;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.PlayPreachAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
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

public class PlayPersonActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private XListView lectureList;
    private PlayPreachAdapter adapter;
    private LinearLayout noDataLayout;

    /**
     * Index of the next page to request. It becomes page + 1 only when a response brings at least
     * one broadcast, so an empty or failed response leaves it unchanged and the next load-more
     * asks for the same page again.
     */
    private volatile int page;
    /**
     * Identity handed to the conversation screen. It comes from the launching intent, or is built
     * as the user id followed by a masked phone number.
     */
    private String clientId;

    /**
     * Requests one page of the user's own broadcasts ("mine" set to 1) and updates the list from
     * the asynchronous callback. Page 0 replaces the list and any other page appends to it. The
     * parameter is final because the anonymous callback reads it to tell a refresh from a
     * load-more.
     */
    private void loadData(final int page, int pageSize) {
        LogConfig.parseCode("======loadData page=" + page + ",offset=" + pageSize);
        String localSn = WishPreferences.getSn();
        // No authenticated request can be made without a stored sn, so the screen hands over to
        // login and closes itself.
        if (TextUtils.isEmpty(localSn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("p", "" + page);
            params.put("s", "" + pageSize);
            params.put("mine", "1");
            HttpUtils.post().url("https://api.service.example/api/2.0/biz/broadcasts.json")
                    .addHeader("Content-Type","application/x-www-form-urlencoded")
                    .addHeader("sn", localSn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The shared handler returns whether it dealt with the exception; the
                            // generic error toast is shown only when it did not.
                            if (!NetworkErrorHandler.handleError(PlayPersonActivity.this, e)) {
                                TipUtils.showToast(PlayPersonActivity.this, getString(R.string.other_error));
                            }
                        }

                        public void handleResult(ResultInfo resultInfo, int id) {
                            // Only a status of 1 with a non-null result is parsed. Any other
                            // response leaves the list as it was, apart from the empty-view check
                            // in onAfter.
                            if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                                PlayInfo playInfo = JSONObject.parseObject(resultInfo.result.toString(), PlayInfo.class);
                                if (playInfo != null && playInfo.broadcasts != null && playInfo.broadcasts.size()>0) {
                                    // Writes the activity field, not the parameter. For example, a
                                    // successful load of page 2 makes the next load-more request
                                    // page 3.
                                    PlayPersonActivity.this.page = page + 1;
                                    if (page == 0) {
                                        adapter.setItems(playInfo.broadcasts);
                                        adapter.notifyDataSetChanged();
                                        // After a refresh the list scrolls back to its first row
                                        // so the new first page is in view.
                                        lectureList.setSelection(0);
                                    } else {
                                        adapter.addItems(playInfo.broadcasts);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Load-more stays enabled only when the server reports more
                                    // data and this page was full. The 20 matches the page size
                                    // every caller passes, so a page of 12 items disables
                                    // load-more even if hasNext is true.
                                    if (playInfo.hasNext && playInfo.broadcasts.size() >= 20) {
                                        lectureList.setPullLoadEnable(true);
                                    } else {
                                        lectureList.setPullLoadEnable(false);
                                    }
                                } else {
                                    // An empty first page clears the list, while an empty later
                                    // page keeps the rows already shown.
                                    if (page == 0) {
                                        adapter.setItems(null);
                                        adapter.notifyDataSetChanged();
                                    }
                                    lectureList.setPullLoadEnable(false);
                                    if (resultInfo != null && resultInfo.status == 0) {
                                        if (!TextUtils.isEmpty(resultInfo.msg)) {
                                            TipUtils.showToast(PlayPersonActivity.this, resultInfo.msg);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        // Ends the loading indicator and both pull gestures, then shows the
                        // no-data layout when the adapter holds no items and hides it otherwise.
                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                            lectureList.stopRefresh();
                            lectureList.stopLoadMore();
                            if(adapter.getCount() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else {
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }
    /**
     * Fetches the account details. When both mobile and id are present, it caches them through
     * AppInfo and WishPreferences and rebuilds clientId with the same masking rule as onCreate.
     * Request errors are ignored without any message.
     */
    private void loadMineInfo() {
        String localSn = WishPreferences.getSn();
        if (TextUtils.isEmpty(localSn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            HttpUtils.post().url("https://api.service.example/api/2.0/account/mine.json")
                    .addHeader("Content-Type","application/x-www-form-urlencoded")
                    .addHeader("sn", localSn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        public void handleResult(ResultInfo resultInfo, int id) {
                            LogConfig.parseCode("==========mine:"+resultInfo);
                            if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                                MineInfo mineInfo = JSONObject.parseObject(resultInfo.result.toString(), MineInfo.class);
                                if (mineInfo != null && mineInfo.user != null) {
                                    boolean hasPhone = false;
                                    boolean hasId = false;
                                    String phone = null;
                                    if(!TextUtils.isEmpty(mineInfo.user.mobile)) {
                                        // The mobile number is stored as the device id, and below
                                        // the user id is stored as the access token; onCreate
                                        // reads both back on the next launch.
                                        AppInfo.setDeviceId(mineInfo.user.mobile);
                                        WishPreferences.setUserPhone(mineInfo.user.mobile);
                                        hasPhone = true;
                                    }
                                    if(!TextUtils.isEmpty(mineInfo.user.id)) {
                                        AppInfo.setAccessToken(mineInfo.user.id);
                                        WishPreferences.setUserId(mineInfo.user.id);
                                        hasId = true;
                                    }
                                    if(hasPhone && hasId) {
                                        // Masking keeps the first three and last four characters
                                        // of an 11-character number, so 13812345678 becomes
                                        // 138****5678. Any other length leaves phone null, and the
                                        // concatenation below then ends in the text "null".
                                        if(!TextUtils.isEmpty(mineInfo.user.mobile) && mineInfo.user.mobile.length() == 11) {
                                            phone = mineInfo.user.mobile.substring(0, 3)+"****"+mineInfo.user.mobile.substring(7, 11);
                                        }
                                        // clientId is replaced only when both mobile and id were
                                        // present; otherwise the value built in onCreate stays.
                                        clientId = mineInfo.user.id + phone;
                                    }

                                }
                            } else if (resultInfo != null && resultInfo.status == 0) {
                                // On status 0 the server's message is shown as a toast.
                                TipUtils.showToast(PlayPersonActivity.this, resultInfo.msg);
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        // The field is reset before the request so that, if the refresh brings nothing, a later
        // load-more starts from page 0 rather than from the old position.
        this.page = 0;
        loadData(0, 20);
    }

    @Override
    public void onLoadMore() {
        // Continues from the page recorded by the last successful load.
        loadData(page, 20);
    }

    @Override
    public void onClick(View view) {
        // Only the back action is handled; clicks from any other view fall through and do nothing.
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_person);
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText(getString(R.string.title_play_person));
        this.noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        this.lectureList = (XListView) findViewById(R.id.lecture_list);
        this.adapter = new PlayPreachAdapter(this);
        this.lectureList.setAdapter(adapter);
        this.lectureList.setXListViewListener(this);
        this.lectureList.setPullRefreshEnable(true);
        // Load-more starts disabled, and loadData switches it on only after a full page arrives.
        this.lectureList.setPullLoadEnable(false);

        String mine = null;
        // An id passed in the intent takes precedence over the cached values.
        clientId = getIntent().getStringExtra("clientId");
        if(TextUtils.isEmpty(clientId)) {
            String deviceId = AppInfo.getDeviceId();
            if(!TextUtils.isEmpty(deviceId) && deviceId.length() == 11) {
                // Same masking as in loadMineInfo: an 11-character device id keeps its first three
                // and last four characters. Otherwise mine stays null.
                mine = deviceId.substring(0, 3) + "****" + deviceId.substring(7, 11);
            }
            String accessToken = AppInfo.getAccessToken();
            // String concatenation turns a null part into the text "null". When the token is
            // missing, loadMineInfo below may later overwrite this value.
            clientId = accessToken+mine;
            // Without a cached user id, fetch it from the server
            if(TextUtils.isEmpty(accessToken)) {
                loadMineInfo();
            }
        }
        this.lectureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views occupy the first list positions, so their count is subtracted to
                // get the adapter index. Taps on a header give a negative index and are ignored.
                int count = lectureList.getHeaderViewsCount();
                if (position - count >= 0) {
                    PlayItem item = PlayPersonActivity.this.adapter.getPlayItem(position - count);
                    Intent intent = new Intent(PlayPersonActivity.this, LCIMConversationActivity.class);
                    // With CLEAR_TOP, an existing conversation activity in the task is reused and
                    // the activities above it are removed, instead of a new one being stacked on
                    // top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("conversationId", item.broadCastConversationId);
                    intent.putExtra("title", item.title);
                    intent.putExtra("chatId", "" + item.id);
                    intent.putExtra("clientId", clientId);
                    startActivity(intent);
                }
            }
        });
        // The first page is requested as soon as the views are wired, using the same
        // reset-then-load steps as onRefresh.
        this.page = 0;
        loadData(0, 20);
    }
    /**
     * Adds nothing to the base class; the list is not reloaded when the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
