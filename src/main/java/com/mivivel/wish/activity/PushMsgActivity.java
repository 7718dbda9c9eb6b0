/*
 * Shows the signed-in user's pushed messages in a list and opens the screen each one points to
 * when tapped. onCreate lays out the views and the adapter first; loadMessages then posts the
 * user's sn header to the messages endpoint, and its callback fills the adapter and toggles the
 * empty view. The messages field holds the last parsed list, and the click listener reads rows
 * from it by position, so it must stay in step with what the adapter shows. A missing sn sends the
 * user to login and closes this screen instead of loading.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.HolderBaseAdapter;
import com.mivivel.wish.adapter.BaseAdapterHelper;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.PushMsgInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.DateFormatter;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.NestListView;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class PushMsgActivity extends MaterialBaseActivity {

    private NestListView messageList;
    private View emptyView;
    private PushMsgAdapter adapter;
    /**
     * Set only by a successful load; the click handler indexes into it with the tapped row's
     * position, relying on the adapter showing this same list in the same order.
     */
    List<PushMsgInfo.DatasBean> messages;

    /**
     * Without a stored sn no request is made: LoginActivity starts and this activity finishes.
     * Otherwise the POST carries an empty parameter map, and the identity goes only in the sn
     * header.
     */
    private void loadMessages() {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        HttpUtils.post()
                .url("https://api.campus-app.example/api/3.0/msg/messages.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(map)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Only a status of 1 with a non-null result counts as success; any other
                        // reply leaves the list and the empty view as they were, with no message
                        // to the user.
                        if (response != null && response.status == 1 && response.result != null) {
                            // The result is serialized back to JSON text and parsed again with
                            // fastjson to bind it to PushMsgInfo.
                            PushMsgInfo info = JSON.parseObject(response.result.toJSONString(), PushMsgInfo.class);
                            messages = info.getDatas();
                            // An empty list only shows the empty view and does not touch the
                            // adapter.
                            if (messages.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                adapter.setData(messages);
                                adapter.notifyDataSetChanged();
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Pairs with showLoading in onBefore so the loading indicator is hidden
                        // once the request is done.
                        PushMsgActivity.this.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        PushMsgActivity.this.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A generic other_error toast appears only when NetworkErrorHandler.handle
                        // returns false.
                        if (!NetworkErrorHandler.handle(PushMsgActivity.this, e)) {
                            TipUtils.showToast(PushMsgActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    private void initViews() {
        messageList = (NestListView) findViewById(R.id.university_list);
        emptyView = findViewById(R.id.empty_view);

        // The adapter starts with null data (see PushMsgAdapter) and gets rows only from
        // loadMessages.
        adapter = new PushMsgAdapter(this, R.layout.item_msg);
        messageList.setAdapter(adapter);

        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PushMsgInfo.DatasBean message = messages.get(position);
                Intent intent = null;
                // Routing by getR(): 1 opens WebViewActivity with getC() as web_url, adding title
                // and desc only when non-empty; 2 opens CollegeDetailActivity with getC() as
                // collegeId; 4 tries a video; any other value opens nothing.
                if (message.getR() == 1) {
                    intent = new Intent(PushMsgActivity.this, WebViewActivity.class);
                    intent.putExtra("web_url", message.getC());
                    if (!TextUtils.isEmpty(message.getS())) {
                        intent.putExtra("title", message.getS());
                    }
                    if (!TextUtils.isEmpty(message.getAlert())) {
                        intent.putExtra("desc", message.getAlert());
                    }
                } else if (message.getR() == 2) {
                    intent = new Intent(PushMsgActivity.this, CollegeDetailActivity.class);
                    intent.putExtra("collegeId", message.getC());
                } else if (message.getR() == 4) {
                    // Case 4 starts VideoActivity itself and then returns, skipping the shared
                    // startActivity below. getC() is trimmed and must parse as a long above zero:
                    // " 123 " opens video "123", while "0", "-5" or "abc" open nothing. The extra
                    // passed is the trimmed string, not the parsed number.
                    if (!TextUtils.isEmpty(message.getC())) {
                        intent = new Intent(PushMsgActivity.this, VideoActivity.class);
                        try {
                            String videoId = message.getC().trim();
                            long vId = Long.parseLong(videoId);
                            if (vId > 0) {
                                intent.putExtra("videoId", videoId);
                                startActivity(intent);
                            }
                        } catch (NumberFormatException e) {
                            // not a numeric video id, nothing to open
                        }
                    }
                    return;
                } else {
                    return;
                }
                // Reached only from cases 1 and 2, the only branches that set intent and fall
                // through.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg);
        setToolbarTitle("我的消息");
        // initViews must run after setContentView because it looks up views in that layout, and
        // before loadMessages because the callback writes to adapter and emptyView.
        initViews();
        loadMessages();
    }

    private class PushMsgAdapter extends HolderBaseAdapter<PushMsgInfo.DatasBean> {

        public PushMsgAdapter(Context context, int layoutId) {
            // Passes null as the initial data; rows arrive later through setData.
            super(context, layoutId, null);
        }

        @Override
        protected void convert(BaseAdapterHelper holder, PushMsgInfo.DatasBean t) {
            holder.setText(R.id.tv_news_title, t.getS());
            holder.setText(R.id.tv_news_date, DateFormatter.formatDate(t.getTime()));
            // The divider is hidden only on the first row, so no line sits above the top item. The
            // explicit VISIBLE branch matters if a view first used for row 0 is later bound to
            // another row.
            if (holder.getPosition() == 0) {
                holder.getView(R.id.divider_line).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.divider_line).setVisibility(View.VISIBLE);
            }
        }
    }
}
