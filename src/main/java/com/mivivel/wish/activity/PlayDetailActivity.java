/*
 * Shows the details of one broadcast whose id arrives as the "chatId" intent extra. onCreate binds
 * the views, then either finishes at once when the id is empty or calls loadChatDetail, which
 * posts the id with the stored sn header and passes the parsed reply to showDetail. showDetail
 * alone switches between the scrollable content and the no-data layout, so request errors, failed
 * parsing and a missing broadcast all end in the no-data view.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.model.PlayDetailInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class PlayDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout noDataLayout;
    private ScrollView contentLayout;
    private TextView profileInfo;
    private TextView speakerInfo;
    private TextView timeInfo;

    /**
     * Last successfully parsed reply; written only from the response callback, after parsing.
     */
    private PlayDetailInfo playDetailInfo;

    private String chatId;

    /**
     * A null detail or a null broadcast means there is nothing to show, so the content is hidden
     * and the no-data layout shown; otherwise the three text views are filled and visibility is
     * swapped the other way.
     */
    private void showDetail(PlayDetailInfo detail) {
        if (detail == null || detail.broadcast == null) {
            contentLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            return;
        }

        profileInfo.setText(detail.broadcast.summary);
        speakerInfo.setText(detail.broadcast.anchorIntroduce);
        timeInfo.setText(CommonUtils.formatChineseDateTime(detail.broadcast.broadcastTime));

        contentLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Needs a stored sn: without one the user is sent to LoginActivity and this screen closes
     * before any request is built.
     */
    private void loadChatDetail(String chatId) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            PlayDetailActivity.this.finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        LogConfig.parseCode("===========loadChatDetail param=" + chatId);
        params.put("id", chatId);
        HttpUtils.post()
                .url("https://api.app-service.example/api/2.0/biz/broadcast.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addHeader("sn", sn).params(params).build().execute(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showDetail(null);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading indicator shown here is hidden again in onAfter.
                showLoading();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                hideLoading();
            }

            @Override
            public void onResponse(ResultInfo resultInfo, int id) {
                handleResponse(resultInfo, id);
            }

            public void handleResponse(ResultInfo resultInfo, int id) {
                LogConfig.parseCode("===========loadChatDetail=" + resultInfo);
                // Success is status 1 with a non-null result, parsed from its text form into
                // PlayDetailInfo; status 0 only toasts the server message and leaves the views as
                // they were, and any other status does nothing.
                if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                    playDetailInfo = JSONObject.parseObject(resultInfo.result.toString(), PlayDetailInfo.class);
                    if (playDetailInfo != null && playDetailInfo.broadcast != null) {
                        showDetail(playDetailInfo);
                    } else {
                        showDetail(null);
                    }
                } else if (resultInfo != null && resultInfo.status == 0) {
                    TipUtils.showToast(PlayDetailActivity.this, resultInfo.msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back action is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.action_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_detail);

        findViewById(R.id.action_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText(R.string.title_play_detail);

        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        contentLayout = (ScrollView) findViewById(R.id.content_lay);
        profileInfo = (TextView) findViewById(R.id.profile_info);
        speakerInfo = (TextView) findViewById(R.id.speaker_info);
        timeInfo = (TextView) findViewById(R.id.time_info);

        // Without an id there is nothing to load, so the screen closes immediately.
        chatId = getIntent().getStringExtra("chatId");
        if (TextUtils.isEmpty(chatId)) {
            this.finish();
        } else {
            loadChatDetail(chatId);
        }
    }
}
