/*
 * Shows when the user's two plans were last changed and routes taps to the matching screens.
 * onCreate wires the three buttons, hides btn_insure for area ids 44 and 50, then calls
 * loadLastUpdated. loadLastUpdated sends users without a session to LoginActivity and otherwise
 * fetches both timestamps. The response fills aiLastUpdated and customLastUpdated, and onClick
 * reads those two fields to choose WishTableActivity, FillInWishActivity or nothing.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.DateFormatter;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class MyPlanActivity extends MaterialBaseActivity implements View.OnClickListener {

    private TextView aiTimeView, customTimeView;
    private LinearLayout insureLayout;
    /**
     * Formatted dates, or null when the server reports no such plan; they are also null until the
     * response arrives, so a btn_ai tap during loading goes to FillInWishActivity.
     */
    private String aiLastUpdated, customLastUpdated;

    private void loadLastUpdated() {
        final String sn = WishPreferences.getSn();
        // An empty or missing sn means no session, so the login screen opens and this one closes
        // without sending a request.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        PostFormBuilder post = HttpUtils.post().url("https://api.app.example/api/3.0/apply4college/plan/lastUpdated.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn);
        // Connect timeout 2.5 s, read and write 15 s each; the values are in milliseconds.
        post.params(params).build()
                .connTimeOut(2500).readTimeOut(15000).writeTimeOut(15000)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo artistInfoFin, int id) {
                        // Only status 1 with a non-null result is used; otherwise both fields and
                        // both time labels stay as they were.
                        if(artistInfoFin != null && artistInfoFin.status == 1) {
                            if (artistInfoFin.result == null) {
                                return;
                            }
                            // getLongValue reads a missing key as 0, which the checks below treat
                            // the same as an explicit 0.
                            JSONObject jsonObject = JSON.parseObject(artistInfoFin.result.toJSONString());
                            // A 0 timestamp means no such plan yet, so the field stays null and
                            // onClick opens the fill-in screen (or nothing) instead of the table.
                            aiLastUpdated = jsonObject.getLongValue("aiLastUpdated") != 0 ? DateFormatter.formatDate(jsonObject.getLongValue("aiLastUpdated")) : null;
                            customLastUpdated = jsonObject.getLongValue("customLastUpdated") != 0 ? DateFormatter.formatDate(jsonObject.getLongValue("customLastUpdated")) : null;
                            // Labels are set only for plans that exist, so a plan without a date
                            // keeps the layout's default text.
                            if (aiLastUpdated != null) {
                                aiTimeView.setText("最后修改时间："+aiLastUpdated);
                            }
                            if (customLastUpdated != null) {
                                customTimeView.setText("最后修改时间："+customLastUpdated);
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(MyPlanActivity.this, e)) {
                            TipUtils.showToast(MyPlanActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_ai) {
            // An existing AI plan opens the table with source 1; without one the fill-in screen
            // opens and this screen closes, so going back does not return here.
            if (aiLastUpdated != null) {
                Intent intent = new Intent(MyPlanActivity.this, WishTableActivity.class);
                intent.putExtra("source", "1");
                intent.putExtra("wish","wish");
                startActivity(intent);
            } else {
                startActivity(new Intent(MyPlanActivity.this, FillInWishActivity.class));
                finish();
            }
        }

        // The custom plan opens the table with source 2, and a tap does nothing when no custom
        // plan exists.
        if (id == R.id.btn_auto && customLastUpdated != null) {
            Intent intent = new Intent(MyPlanActivity.this, WishTableActivity.class);
            intent.putExtra("source", "2");
            intent.putExtra("wish","wish");
            startActivity(intent);
        }
        if(id==R.id.btn_insure){
            startActivity(new Intent(MyPlanActivity.this,InsureListActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);
        setToolbarTitle("我的志愿表");
        findViewById(R.id.btn_ai).setOnClickListener(this);
        findViewById(R.id.btn_auto).setOnClickListener(this);
        findViewById(R.id.btn_insure).setOnClickListener(this);

        aiTimeView = (TextView) findViewById(R.id.tv_ai_time);
        customTimeView = (TextView) findViewById(R.id.tv_custom_time);
        // btn_insure is this same layout, so hiding it also removes the tappable row.
        insureLayout=(LinearLayout)findViewById(R.id.btn_insure);

        int examType = WishPreferences.getAreaId(this);
        if(examType==44|| examType==50){
            insureLayout.setVisibility(View.GONE);
        }

        // Runs after the views are found, because its response writes into aiTimeView and
        // customTimeView.
        loadLastUpdated();
    }

}
