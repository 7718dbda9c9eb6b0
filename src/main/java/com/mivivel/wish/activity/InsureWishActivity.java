/*
 * Shows one insured plan and lets the user export it. It reads the plan id, level id and level
 * name from the launching intent and builds the toolbar title from the level name. It then adds an
 * AIPlanFragment into wish_lay, passing the id, the level id and an insure flag as arguments. The
 * export link posts the plan id with insurance set to 1. On a status 1 reply, it opens the
 * returned URL with a VIEW intent.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.fragment.AIPlanFragment;
import com.mivivel.wish.model.PlanExportReturn;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class InsureWishActivity extends MaterialBaseActivity {

    /**
     * Plan id from the id extra, 0 when absent. It is passed to the fragment as an argument and is
     * also the id posted on export.
     */
    private int insureId;
    private int levelId;
    private String levelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insure_wish);
        ViewGroup mViewGroup = (ViewGroup) findViewById(R.id.wish_lay);
        initViews();
    }

    private void initViews(){
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // These are the extras InsureListActivity puts on the intent when a row is clicked.
        insureId = getIntent().getIntExtra("id", 0);
        levelId = getIntent().getIntExtra("levelId", 0);
        levelName = getIntent().getStringExtra("levelName");
        setToolbarTitle(levelName + "参保志愿");
        Fragment mFragment = new AIPlanFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", insureId);
        bundle.putInt("levelId", levelId);
        // The insure flag is stored as the string "true", so Bundle.getBoolean on this key would
        // return its default, not true.
        bundle.putString("insure", "true");
        mFragment.setArguments(bundle);
        mFragmentTransaction.add(R.id.wish_lay, mFragment);
        // commit schedules the add rather than running it at once. The export link is wired
        // immediately after, whether or not the fragment has been added yet.
        mFragmentTransaction.commit();

        findViewById(R.id.tv_export_plan_table).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportPlan();
            }
        });
    }

    private void exportPlan() {
        String sn = WishPreferences.getSn();
        Map<String, String> params = new HashMap<String, String>();
        // The id is sent as text through string concatenation; for example, 42 becomes "42".
        params.put("id", "" + insureId);
        params.put("insurance", "1");

        HttpUtils.post()
                .url("https://api.wishapp.example/api/3.0/document/plan/wishapp.pdf")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSONObject obj = response.result;
                            if (obj != null) {
                                // The result is parsed into PlanExportReturn only to read its url
                                // field.
                                PlanExportReturn item = JSON.parseObject(obj.toJSONString(), PlanExportReturn.class);
                                Intent intent = new Intent();
                                // The VIEW action with the URL as its data lets the system choose
                                // an app to open the exported file.
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(item.url);
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        } else if (response != null && response.status == 0) {
                            // Status 0 shows the server message; any status other than 0 or 1
                            // shows nothing.
                            TipUtils.showToast(InsureWishActivity.this, response.msg);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        InsureWishActivity.this.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        InsureWishActivity.this.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A generic toast appears only when the shared handler leaves the
                        // exception unhandled.
                        if (!NetworkErrorHandler.handle(InsureWishActivity.this, e)) {
                            TipUtils.showToast(InsureWishActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

}
