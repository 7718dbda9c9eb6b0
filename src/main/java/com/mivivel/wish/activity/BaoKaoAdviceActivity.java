/*
 * Checks the signed-in user's permission, loads the list of available batches for the project that
 * check returns, and opens the wish-plan screen for whichever batch the user taps. Control runs as
 * a chain: onCreate calls checkPermission, its success calls loadBatches with the project id, and
 * a row tap calls loadWishPlan with that row's level. Each request first reads the stored sn and,
 * if it is empty, opens the login screen and closes this one instead of sending. All three
 * requests disable batchList and show the loading view while they run, and re-enable it when they
 * end. The loading flag guards only the permission request.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.BatchAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.BatchInfo;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishPlanInfo;
import com.mivivel.wish.model.WishPlanItem;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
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
import okhttp3.Request;

/**
 * 报考建议界面，展示可用的批次列表
 */
public class BaoKaoAdviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the header and the batch rows, and is disabled while any of the three requests is
     * running so rows cannot be tapped mid-load.
     */
    private XListView batchList;
    private ImageView topImage;
    private RelativeLayout noDataLayout;
    private TextView ruleText;

    /**
     * Filled only by loadBatches, and only with available items; its count also decides whether
     * noDataLayout is shown.
     */
    public BatchAdapter batchAdapter;

    /**
     * Set at the start of checkPermission and cleared in that request's onAfter, so a second call
     * made while a permission request is still running returns at once.
     */
    private volatile boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baokao_advice);

        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText("报考建议");

        // Used only to size the header image below.
        int screenWidth = CommonUtils.getScreenWidth();

        Button submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        batchList = (XListView) findViewById(R.id.lv_batch);
        ruleText = (TextView) findViewById(R.id.tv_bao_zhang);
        ruleText.setOnClickListener(this);

        // Pull-to-refresh and load-more are both off, because the list is filled once by the
        // request chain.
        batchList.setPullRefreshEnable(false);
        batchList.setPullLoadEnable(false);

        // The header holds the top image and the no-data layout, so the empty-state message
        // appears inside the list, above the rows.
        View headerView = LayoutInflater.from(this).inflate(R.layout.baokao_advice_head_view, null);
        topImage = (ImageView) headerView.findViewById(R.id.iv_top);

        noDataLayout = (RelativeLayout) headerView.findViewById(R.id.no_data_lay);

        /**
         * 按屏幕宽度以 720:358 的比例设置顶部图片高度
         */
        float width = 720f, height = 358f;
        // Keeps the 720:358 ratio whatever the screen width; for example, a 1080-pixel-wide screen
        // gives 1080 * 358 / 720 = 537 pixels of height.
        topImage.getLayoutParams().height = (int) (screenWidth * height / width);

        batchList.addHeaderView(headerView);

        batchAdapter = new BatchAdapter(this);
        batchList.setAdapter(batchAdapter);
        batchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count header rows too, so the header count is subtracted to get
                // the adapter index; with one header, position 1 becomes index 0, and a tap on the
                // header gives -1 and is ignored.
                position = position - batchList.getHeaderViewsCount();
                if (position >= 0) {
                    BatchItem batchItem = batchAdapter.getBatch(position);
                    if (batchItem != null) {
                        loadWishPlan(batchItem.level);
                    }
                }
            }
        });

        // Starts the load chain: batches are requested only after this permission check succeeds.
        checkPermission(11);
    }


    @Override
    public void onClick(View v) {
        // The back button closes the screen, the submit button opens the auditing screen, and the
        // rule text opens the rule screen.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.submit_button:
                startActivity(new Intent(this, AuditingActivity.class));
                break;
            case R.id.tv_bao_zhang:
                startActivity(new Intent(this, BaoZhangRuleActivity.class));
            default:
                break;
        }
    }


    /**
     * 校验用户所属权限，然后再进行后续的操作
     *
     * @param type 权限的类型
     */
    private void checkPermission(int type) {
        if (loading) return;
        loading = true;

        final String sn = WishPreferences.getSn();
        // Without a stored sn no request is sent; the user is sent to log in and this screen is
        // closed.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(BaoKaoAdviceActivity.this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> paramsMap = new HashMap<>();
            // The permission type is sent as a form field in string form, for example "11".
            paramsMap.put("type", type + "");
            PostFormBuilder builder = HttpUtils.post()
                    .url("https://api.mivivel.com/api/2.0/admission/vip/restrictions/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            // onBefore runs before the request and onAfter after it ends, so the list is locked
            // and the loading view shown for the whole request, on success or on error.
            builder.params(paramsMap).build().execute(new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // NetworkErrorHandler is given the first chance to react to the error; the
                    // generic error toast appears only when it reports the error as not handled.
                    if (!NetworkErrorHandler.handleError(BaoKaoAdviceActivity.this, e)) {
                        TipUtils.showToast(BaoKaoAdviceActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((ResultInfo) response, id);
                }

                @Override
                public void onBefore(Request request, int id) {
                    batchList.setEnabled(false);
                    showLoading();
                }

                @Override
                public void onAfter(int id) {
                    batchList.setEnabled(true);
                    hideLoading();
                    // Clearing the flag here, after both success and error, lets checkPermission
                    // be called again.
                    loading = false;
                }

                public void handleResponse(ResultInfo response, int id) {
                    // Success means status 1 with a non-null result; the result is turned back
                    // into a JSON string and parsed by fastjson into PermissionInfo, whose project
                    // id drives the batch request.
                    if (response != null && response.status == 1 && response.result != null) {
                        PermissionInfo permissionInfo = JSONObject.parseObject(response.result.toString(), PermissionInfo.class);
                        loadBatches(permissionInfo.project.id);
                    } else if (response != null && !TextUtils.isEmpty(response.msg)) {
                        TipUtils.showToast(BaoKaoAdviceActivity.this, response.msg);
                        // 10001：登录失效，需要重新登录
                        if (response.code == 10001) {
                            Intent intent = new Intent(BaoKaoAdviceActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });

        }
    }


    /**
     * 获取批次列表信息
     *
     * @param projectId 项目id
     */
    private void loadBatches(int projectId) {
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(BaoKaoAdviceActivity.this, LoginActivity.class));
            finish();
        } else {
            PostFormBuilder builder = HttpUtils.post()
                    .url("https://api.mivivel.com/api/2.0/data4college/project/level.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            // The project id from the permission result is sent as the only form parameter.
            builder.addParams("projectId", String.valueOf(projectId)).build().execute(new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handleError(BaoKaoAdviceActivity.this, e)) {
                        TipUtils.showToast(BaoKaoAdviceActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((ResultInfo) response, id);
                }

                @Override
                public void onBefore(Request request, int id) {
                    batchList.setEnabled(false);
                    showLoading();
                }

                @Override
                public void onAfter(int id) {
                    batchList.setEnabled(true);
                    hideLoading();
                    // Runs after success and after errors alike, so the empty state follows
                    // whatever the adapter holds; if the first load fails, the count is 0 and the
                    // no-data layout shows.
                    if (batchAdapter.getCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                    }
                }

                public void handleResponse(ResultInfo response, int id) {
                    if (response != null && response.status == 1 && response.result != null) {
                        BatchInfo batchInfo = JSONObject.parseObject(response.result.toString(), BatchInfo.class);
                        // Only entries marked available are kept, in server order; for example,
                        // detail [A(available), B(not), C(available)] gives the rows [A, C]. An
                        // empty or missing detail leaves the adapter unchanged.
                        if (batchInfo != null && batchInfo.detail != null && batchInfo.detail.size() > 0) {
                            List<BatchItem> batchItems = new ArrayList<>();
                            for (int i = 0; i < batchInfo.detail.size(); i++) {
                                if (batchInfo.detail.get(i).available) {
                                    batchItems.add(batchInfo.detail.get(i));
                                }
                            }
                            batchAdapter.setBatches(batchItems);
                            batchAdapter.notifyDataSetChanged();
                        }
                    } else if (response != null && response.status == 0) {
                        TipUtils.showToast(BaoKaoAdviceActivity.this, response.msg);
                    }
                }
            });
        }
    }


    /**
     * 获取志愿方案信息
     *
     * @param levelId 批次id
     */
    private void loadWishPlan(int levelId) {
        // Same sn check as the other requests: with no sn the user goes to login instead.
        final String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(BaoKaoAdviceActivity.this, LoginActivity.class));
            finish();
        } else {
            PostFormBuilder builder = HttpUtils.post()
                    .url("https://api.mivivel.com/api/2.0/apply4college/plan/index.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            // levelId comes from the tapped BatchItem's level field.
            builder.addParams("levelId", String.valueOf(levelId)).build().execute(new JsonCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (!NetworkErrorHandler.handleError(BaoKaoAdviceActivity.this, e)) {
                        TipUtils.showToast(BaoKaoAdviceActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((ResultInfo) response, id);
                }

                @Override
                public void onBefore(Request request, int id) {
                    batchList.setEnabled(false);
                    showLoading();
                }

                @Override
                public void onAfter(int id) {
                    // Unlike the other requests, onAfter only restores the list and loading view;
                    // it does not touch the empty state.
                    batchList.setEnabled(true);
                    hideLoading();
                }

                public void handleResponse(ResultInfo response, int id) {
                    // Records whether a plan matching the status test was found and its screen
                    // opened, so the fallback below runs only when none was.
                    boolean criterion = false;
                    if (response != null && response.status == 1 && response.result != null) {
                        WishPlanInfo wishPlanInfo = JSONObject.parseObject(response.result.toString(), WishPlanInfo.class);
                        if (wishPlanInfo != null && wishPlanInfo.list != null && wishPlanInfo.list.size() > 0) {
                            List<WishPlanItem> list = wishPlanInfo.list;
                            for (int i = 0; i < list.size(); i++) {
                                int state = list.get(i).status;
                                // The condition holds only for status 15; the first item with that
                                // status is opened with its id, level name and audit start and end
                                // times, and the loop stops there.
                                if (state > 1 && state == 15) {
                                    WishPlanItem wishPlanItem = list.get(i);
                                    Intent intent = new Intent(BaoKaoAdviceActivity.this, BaoKaoAdviceWishActivity.class);
                                    intent.putExtra("haveData", true);
                                    intent.putExtra("id", wishPlanItem.id);
                                    intent.putExtra("levelName", wishPlanItem.levelName);
                                    intent.putExtra("auditStartTime", wishPlanItem.auditStartTime);
                                    intent.putExtra("auditEndTime", wishPlanItem.auditEndTime);
                                    startActivity(intent);
                                    criterion = true;
                                    break;
                                }
                            }
                        }
                    }
                    // When a response arrives but the result is not a success, the list is empty,
                    // or no item matched, the wish screen still opens, with haveData false and no
                    // plan details. A network error never reaches this method, so it opens
                    // nothing.
                    if (!criterion) {
                        Intent intent = new Intent(BaoKaoAdviceActivity.this, BaoKaoAdviceWishActivity.class);
                        intent.putExtra("haveData", false);
                        startActivity(intent);
                    }
                }
            });

        }
    }
}
