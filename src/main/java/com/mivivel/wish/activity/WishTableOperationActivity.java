/*
 * Loads and shows the wish list for one admission level, and lets the user correct entries that
 * other screens send back. onCreate reads the level from the launching intent in initViews, then
 * loadRecommendRange posts that level with the stored sn header and parses the JSON result into
 * WishRankInfo. That result fills the adapter, can reveal the VIP hint and saves the plan id. The
 * loaded rows stay in wishRankList, so onNewIntent can mark one row by index with university data
 * passed back. EventBus2 registration in onCreate, undone in onDestroy, lets a ScoreMsg whose
 * update flag is set trigger a reload.
 */
package com.mivivel.wish.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.WishRankAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.ObjectListener;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishRankInfo;
import com.mivivel.wish.model.wishForm.ScoreMsg;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/*
* Shows the wish list of one admission level and links to the VIP page and the wish table.
* */
public class WishTableOperationActivity extends BaseActivity implements ObjectListener {
    private ListView wishSchoolList;
    private TextView titleView;
    private View noVipLayout;
    private WishRankAdapter wishRankAdapter;
    /**
     * Rows from the latest successful response. It is null until one arrives, and onNewIntent
     * edits its entries in place by index.
     */
    private List<WishRankInfo.DatasBean> wishRankList;
    /**
     * Level from the intent as a decimal string, "0" when the extra is absent. It is sent as the
     * levelId form field and also handed to the adapter.
     */
    private String levelId;

    /**
     * The request callback uses wishRankAdapter and noVipLayout, so initViews must run before
     * this.
     */
    private void loadRecommendRange() {
        final String sn = WishPreferences.getSn();
        // Without a stored sn nothing is sent: the login screen opens and this activity finishes.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        // type is always "2". levelId comes from initViews.
        params.put("type", "2");
        params.put("levelId", levelId);
        PostFormBuilder postFormBuilder = HttpUtils.post()
            .url("https://api.campus.example/api/3.0/apply4college/predict/recommendRange.json")
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("sn", sn);
        // Connecting may take up to 2.5 seconds, and reading or writing up to 15 seconds.
        postFormBuilder.params(params).build()
            .connTimeOut(2500)
            .readTimeOut(15000)
            .writeTimeOut(15000)
            .execute(new JsonCallback<ResultInfo>() {
                @Override
                public void onResponse(ResultInfo resultInfo, int id) {
                    // A null response, or any status other than 1, is ignored and leaves the
                    // current list and hint unchanged.
                    if (resultInfo == null || resultInfo.status != 1) {
                        return;
                    }
                    com.alibaba.fastjson.JSON data = resultInfo.result;
                    if (data != null) {
                        // The generic result is turned back into JSON text and parsed again as
                        // WishRankInfo to get typed rows.
                        WishRankInfo info = JSON.parseObject(data.toJSONString(), WishRankInfo.class);
                        wishRankList = info.getDatas();
                        wishRankAdapter.setData(wishRankList);
                        wishRankAdapter.notifyDataSetChanged();

                        // non-members of a charging plan see the VIP hint
                        if (info.getMemberShip().level < 2 && info.getMemberShip().charging) {
                            // This is the only place the hint is shown. onNewIntent hides it when
                            // openVip is 1.
                            noVipLayout.setVisibility(View.VISIBLE);
                        }
                        // A previously saved plan id is kept when the response carries none.
                        if (info.getPlanId() != null) {
                            WishPreferences.savePlanId(WishTableOperationActivity.this, info.getPlanId());
                        }
                    }
                }


                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);

                    // showLoading here and hideLoading in onAfter bracket the request.
                    showLoading();
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);

                    hideLoading();
                }


                @Override
                public void onError(Call call, Exception e, int id) {
                    // The generic error toast appears only when NetworkErrorHandler.handle returns
                    // false for the exception.
                    if (!NetworkErrorHandler.handle(WishTableOperationActivity.this, e)) {
                        Activity activity = WishTableOperationActivity.this;
                        TipUtils.showToast(activity, activity.getString(R.string.other_error));
                    }
                }
            });
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setVisibility(View.VISIBLE);
        String levelName = getIntent().getStringExtra("levelName");
        // A missing extra yields 0, so the field becomes "0". Level 3 becomes "3".
        levelId = getIntent().getIntExtra("level", 0) + "";
        // The title is the level name followed by the suffix 志愿.
        String title = levelName + "志愿";
        titleView.setText(title);
        wishSchoolList = (ListView) findViewById(R.id.wish_school_list);
        noVipLayout = findViewById(R.id.ll_no_vip);

        // The saved province id, -1 when none was saved.
        int provinceid = WishPreferences.getAreaId(this);
        wishRankAdapter = new WishRankAdapter(this, R.layout.item_wish_list, provinceid, levelId);
        wishSchoolList.setAdapter(wishRankAdapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_open_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent payIntent = new Intent(WishTableOperationActivity.this, VIPActivity.class);
                payIntent.putExtra("from", 63);
                startActivity(payIntent);
            }
        });

        findViewById(R.id.tv_wish_table).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent wishIntent = new Intent(WishTableOperationActivity.this, WishTableActivity.class);
                wishIntent.putExtra("source", "2");
                startActivity(wishIntent);
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        // Other event types, and a ScoreMsg whose update is false, are ignored.
        if (event instanceof ScoreMsg) {
            if (((ScoreMsg) event).update) {
                loadRecommendRange();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_table_operation);
        // Registering lets onEvent reload after score changes. onDestroy unregisters before
        // super.onDestroy.
        EventBus2.getInstance().register(this);

        initViews();
        loadRecommendRange();
    }

    @Override
    protected void onDestroy() {
        EventBus2.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The reload starts first. The index edit below works on whatever wishRankList holds at
        // this moment.
        loadRecommendRange();
        // openVip equal to 1 only hides the VIP hint. The university extras are then not read.
        if (intent.getIntExtra("openVip", 0) == 1) {
            noVipLayout.setVisibility(View.GONE);
        } else {
            String universityName = intent.getStringExtra("universityName");
            String refUniversityId = intent.getStringExtra("refUniversityId");
            String universityId = intent.getStringExtra("universityId");
            String rankStr = intent.getStringExtra("wishIndex");
            // Without a wishIndex extra there is no row to update.
            if (rankStr == null) {
                return;
            }
            // wishIndex is a zero-based position in wishRankList. For example, "2" selects the
            // third row.
            int rank = Integer.parseInt(rankStr);
            // If no list has loaded yet, the returned university data is dropped.
            if (wishRankList != null) {
                WishRankInfo.DatasBean wishRankInfo = wishRankList.get(rank);
                wishRankInfo.setIsSelected(true);
                wishRankInfo.setUniversityName(universityName);
                wishRankInfo.setUniversityRelationshipId(refUniversityId);
                wishRankInfo.setUnversityId(universityId);
                wishRankAdapter.setData(wishRankList);
                wishRankAdapter.notifyDataSetChanged();
            }
        }
    }
}
