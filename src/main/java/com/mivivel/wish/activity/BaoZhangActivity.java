/*
 * Shows the admission-guarantee batches as a list and routes a tapped batch to the matching
 * insurance screen. On create, checkPermission posts type 12 with the stored sn. A successful
 * reply calls loadBatches with the returned project id. loadBatches keeps only available batches
 * and hands them to BatchAdapter. A tap on a batch that has both insurance times calls
 * fetchServerTime, and navigateByPlan then compares the server clock and the user's plan items to
 * choose CanBaoActivity, CanBaoSuccessActivity or a dialog. Each request method first checks for a
 * stored sn; without one it opens LoginActivity and finishes this screen.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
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
 * 录取保障页面
 * 列出各批次的参保开始和结束时间
 */

public class BaoZhangActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Batch list with one header view on top. The permission and plan requests disable it between
     * their onBefore and onAfter, which blocks item taps during those calls.
     */
    private XListView listView;
    private TextView ruleText;
    private ImageView topImage;
    /**
     * Empty-state layout inside the header view. loadBatches' onAfter shows it when the adapter
     * has no rows and hides it otherwise.
     */
    private RelativeLayout noDataLayout;
    private BatchAdapter batchAdapter;
    /**
     * Re-entry guard for checkPermission. It is set when a request starts and cleared in that
     * request's onAfter, and a call made while it is true returns without sending anything.
     */
    private volatile boolean requesting = false;
    
    @Override
    public void onClick(View v) {
        Intent intent;

        // Back finishes this screen, the rule text opens BaoZhangRuleActivity, and the submit
        // button opens AuditingActivity. Any other id is ignored.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.tv_bao_zhang:
                intent = new Intent(this, BaoZhangRuleActivity.class);
                startActivity(intent);
                break;
            case R.id.submit_button:
                intent = new Intent(this, AuditingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guarant);

        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText("录取保障");


        // Screen width, used below to scale the header image height.
        int width = CommonUtils.getScreenWidth();
        
        findViewById(R.id.submit_button).setOnClickListener(this);
        listView = (XListView) findViewById(R.id.lv_batch);
        ruleText = (TextView) findViewById(R.id.tv_bao_zhang);
        ruleText.setOnClickListener(this);

        // 不需要下拉与加载更多的功能
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        // The header holds both the top image and the empty-state layout, so the no-data message
        // appears under the image inside the list.
        View view = LayoutInflater.from(this).inflate(R.layout.baozhang_head_view, null);
        topImage = (ImageView) view.findViewById(R.id.iv_top);
        topImage.setBackgroundResource(R.drawable.bao_zhang);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data_lay);

        // 顶部图片按 720x358 的比例缩放到屏幕宽度
        topImage.getLayoutParams().height = (int) (358 * width / 720.0f);
        // Worked example for the height set above: a width of 1080 gives 358 * 1080 / 720.0 = 537.
        listView.addHeaderView(view);

        batchAdapter = new BatchAdapter(this);

        listView.setAdapter(batchAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows, so the header count is subtracted to get the
                // adapter index. For example, with one header, a tap at position 1 becomes batch
                // 0. A tap on the header itself becomes negative and is ignored.
                position -= listView.getHeaderViewsCount();

                if (position >= 0) {
                    BatchItem batchItem = batchAdapter.getBatchItem(position);

                    if (batchItem != null) {
                        // A batch missing either insurance time gets a dialog instead of a network
                        // call. This also keeps navigateByPlan from unboxing a null time when it
                        // compares them with the server clock.
                        if (batchItem.insureStartTime == null || batchItem.insureEndTime == null) {
                            TipUtils.createDialog(BaoZhangActivity.this, getString(R.string.please_hopeful_canbao));
                        } else {
                            fetchServerTime(batchItem);
                        }
                    }
                }
            }
        });

        // The id 12 is sent as the "type" form value, and the screen's data loading continues from
        // this call's reply.
        checkPermission(12);
    }


    /**
     * 检查用户的权限
     * @param requestId 请求的标识
     */
    private void checkPermission(final int requestId) {
        // Drops the call while an earlier permission request is still pending.
        if (!requesting) {
            requesting = true;
        } else {
            return;
        }

        String sn = WishPreferences.getSn();

        // An empty sn means no login is stored, so the login screen replaces this one.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();

        params.put("type", "" + requestId);

        ((PostFormBuilder) HttpUtils
                .post()
                .url("https://api.service.example/api/2.0/admission/vip/restrictions/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    // Called from onResponse. On status 1 with a result body, it parses
                    // PermissionInfo and loads the batches of its project. Otherwise it toasts a
                    // non-empty server message, and code 10001 also sends the user to login and
                    // closes this screen.
                    public void onResult(ResultInfo result, int id) {
                        if (result != null && result.status == 1 && result.result != null) {
                            PermissionInfo permissionInfo = JSONObject.parseObject(result.result.toString(), PermissionInfo.class);

                            loadBatches(permissionInfo.project.id);
                        } else if (result != null && !TextUtils.isEmpty(result.msg)) {
                            TipUtils.showToast(BaoZhangActivity.this, result.msg);

                            if (result.code == 10001) {
                                Intent intent = new Intent(BaoZhangActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception error, int id) {
                        // When NetworkErrorHandler.handleError returns false, a generic error
                        // toast is shown instead.
                        if (!NetworkErrorHandler.handleError(BaoZhangActivity.this, error)) {
                            TipUtils.showToast(BaoZhangActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Reverses onBefore: it re-enables the list, hides the loading view and
                        // clears the guard so checkPermission can run again.
                        listView.setEnabled(true);

                        hideLoading();

                        requesting = false;
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        listView.setEnabled(false);

                        showLoading();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Casts the raw response to ResultInfo and handles it in onResult.
                        onResult((ResultInfo) response, id);
                    }
                });
    }

    /**
     * 获取服务器时间后检查该批次的参保状态
     */
    private void fetchServerTime(final BatchItem batchItem) {
        //处理点击事件调用获取服务器时间接口
        String sn = WishPreferences.getSn();
        // 表示没登陆过，直接跳转到登陆界面
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // The server's clock is fetched before every navigation, so the batch window is compared
        // with server time, not the device clock.
        HttpUtils
                .post()
                .url("https://api.service.example/api/2.0/sys/time/now.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addHeader("sn", sn)
                .build()
                .execute(new JsonCallback() {
                    public void onResult(ResultInfo result, int id) {
                        if (result != null && result.status == 1 && result.result != null) {
                            // sysTime is read as a long and compared directly with the batch's
                            // insurance times in navigateByPlan. Any other result ends here with
                            // no dialog and no navigation.
                            long currentTime = result.result.getLong("sysTime");
                            navigateByPlan(currentTime, batchItem);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception error, int id) {
                        if (!NetworkErrorHandler.handleError(BaoZhangActivity.this, error)) {
                            TipUtils.showToast(BaoZhangActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        onResult((ResultInfo) response, id);
                    }
                });
    }



    /**
     * Posts the batch level as levelId to get the user's plan items, then walks them in order. The
     * first item with a status above 1 decides the outcome and returns. If the reply fails, the
     * list is empty, or no item qualifies, it falls through to CanBaoActivity with haveData false.
     */
    private void navigateByPlan(final long currentTime, final BatchItem batchItem) {
        String sn = WishPreferences.getSn();
        // 表示没登陆过，直接跳转到登陆界面
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        HttpUtils
                .post()
                .url("https://api.service.example/api/2.0/apply4college/plan/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addParams("levelId", String.valueOf(batchItem.level))
                .build()
                .execute(new JsonCallback() {
                    public void onResult(ResultInfo result, int id) {
                        if (result != null && result.status == 1 && result.result != null) {
                            WishPlanInfo wishPlanInfo = JSONObject.parseObject(result.result.toString(), WishPlanInfo.class);

                            // 查询是否已经参加了这个批次的报志愿
                            if (wishPlanInfo != null && wishPlanInfo.list != null && wishPlanInfo.list.size() > 0) {
                                List<WishPlanItem> itemList = wishPlanInfo.list;

                                for (int i = 0; i < itemList.size(); ++i) {
                                    WishPlanItem item = itemList.get(i);

                                    // Items with status 0 or 1 are skipped. Only the first item
                                    // above 1 is acted on, because every branch below returns.
                                    if (item.status > 1) {
                                        // The bounds are inclusive: a current time equal to the
                                        // start or the end falls into the in-window branch.
                                        // Example: start 1000, end 2000. Current 900 shows the
                                        // wait dialog, 2500 goes to the ended branch, and 1500
                                        // goes to the in-window branch.
                                        if (batchItem.insureStartTime > currentTime) {
                                            TipUtils.createDialog(BaoZhangActivity.this, "该批次还未开始，请耐心等待。");
                                            return;
                                        } else if (batchItem.insureEndTime < currentTime) {
                                            // After the window has closed, status 29 still opens
                                            // the success screen with the plan item; every other
                                            // status gets the ended dialog.
                                            if (item.status == 29) {
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("wishPlanItem", item);

                                                Intent intent = new Intent(BaoZhangActivity.this, CanBaoSuccessActivity.class);
                                                intent.putExtras(bundle);

                                                startActivity(intent);
                                                return;
                                            } else {
                                                TipUtils.createDialog(BaoZhangActivity.this, "该批次的参保已结束，谢谢关注。");
                                                return;
                                            }
                                        } else {
                                            // 已经是保险状况了
                                            if (item.status == 29) {
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("wishPlanItem", item);

                                                Intent intent = new Intent(BaoZhangActivity.this, CanBaoSuccessActivity.class);
                                                intent.putExtras(bundle);

                                                startActivity(intent);
                                                return;
                                            } else if (item.status == 19) {
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("wishPlanItem", item);
                                                bundle.putParcelable("batchItem", batchItem);

                                                Intent intent = new Intent(BaoZhangActivity.this, CanBaoActivity.class);
                                                intent.putExtra("haveData", true);
                                                intent.putExtras(bundle);

                                                startActivity(intent);
                                                return;
                                            } else {
                                                // 其他状态都跳转到参保页面
                                                Intent intent = new Intent(BaoZhangActivity.this, CanBaoActivity.class);
                                                intent.putExtra("haveData", false);
                                                startActivity(intent);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Reached when the reply is not a success, the plan list is null or empty,
                        // or no item has a status above 1.
                        Intent intent = new Intent(BaoZhangActivity.this, CanBaoActivity.class);
                        intent.putExtra("haveData", false);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Call call, Exception error, int id) {
                        if (!NetworkErrorHandler.handleError(BaoZhangActivity.this, error)) {
                            TipUtils.showToast(BaoZhangActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Reverses onBefore. This request has no re-entry flag, so the disabled
                        // list is what blocks a second tap.
                        listView.setEnabled(true);
                        hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        listView.setEnabled(false);
                        showLoading();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        onResult((ResultInfo) response, id);
                    }
                });
    }




    /**
     * Posts the project id and replaces the adapter's rows with the batches marked available. A
     * status-1 reply with no detail leaves the current rows as they are, and status 0 toasts the
     * server message.
     */
    private void loadBatches(int projectId) {
        String sn = WishPreferences.getSn();

        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        HttpUtils
                .post()
                .url("https://api.service.example/api/2.0/data4college/project/level.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addParams("projectId", String.valueOf(projectId))
                .build()
                .execute(new JsonCallback() {
                    public void onResult(ResultInfo result, int id) {
                        if (result != null && result.status == 1 && result.result != null) {
                            BatchInfo batchInfo = JSONObject.parseObject(result.result.toString(), BatchInfo.class);

                            if (batchInfo != null && batchInfo.detail != null && batchInfo.detail.size() > 0) {
                                List<BatchItem> batchItems = new ArrayList<>();

                                for (int i = 0; i < batchInfo.detail.size(); ++i) {
                                    // Unavailable batches are dropped. For example, three details
                                    // with the middle one unavailable give two rows.
                                    if (batchInfo.detail.get(i).available) {
                                        batchItems.add(batchInfo.detail.get(i));
                                    }
                                }

                                // setBatchItems only swaps the list reference, so
                                // notifyDataSetChanged is needed to redraw the rows.
                                batchAdapter.setBatchItems(batchItems);
                                batchAdapter.notifyDataSetChanged();
                            }
                        } else if (result != null && result.status == 0) {
                            TipUtils.showToast(BaoZhangActivity.this, result.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception error, int id) {
                        if (!NetworkErrorHandler.handleError(BaoZhangActivity.this, error)) {
                            TipUtils.showToast(BaoZhangActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        hideLoading();

                        // Runs after every attempt, errors included. The adapter starts with no
                        // list, so a first load that fails leaves the count at 0 and shows the
                        // empty state.
                        if (batchAdapter.getCount() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        showLoading();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        onResult((ResultInfo) response, id);
                    }
                });
    }

    /**
     * Backs the batch list. Before setBatchItems is called, the list is null, so getCount returns
     * 0 and getBatchItem returns null.
     */
    private class BatchAdapter extends BaseAdapter {
        private List<BatchItem> batchItems;
        private Context context;

        BatchAdapter(Context context) {
            this.context = context;
        }

        public BatchItem getBatchItem(int position) {
            return batchItems != null ? batchItems.get(position) : null;
        }

        public void setBatchItems(List<BatchItem> batchItems) {
            this.batchItems = batchItems;
        }

        @Override
        public int getCount() {
            return batchItems != null ? batchItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getBatchItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // The first inflation caches the three text views in the row's tag, and recycled rows
            // reuse them without calling findViewById again.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.item_bao_zhang_batch, parent, false);

                viewHolder.levelNameView = (TextView) convertView.findViewById(R.id.tv_level_name);
                viewHolder.startTimeView = (TextView) convertView.findViewById(R.id.tv_start_time);
                viewHolder.endTimeView = (TextView) convertView.findViewById(R.id.tv_end_time);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            BatchItem item = getBatchItem(position);

            // Every branch sets text, including an empty string or a placeholder, so a recycled
            // row never keeps the previous batch's values.
            if (!TextUtils.isEmpty(item.levelName)) {
                viewHolder.levelNameView.setText(item.levelName);
            } else {
                viewHolder.levelNameView.setText("");
            }

            // Null times show placeholder text. The same nulls make a tap on the row show a dialog
            // instead of navigating.
            if (item.insureStartTime != null) {
                viewHolder.startTimeView.setText(CommonUtils.formatDateTime(item.insureStartTime) + "开始");
            } else {
                viewHolder.startTimeView.setText("开始时间待定");
            }

            if (item.insureEndTime != null) {
                viewHolder.endTimeView.setText(CommonUtils.formatDateTime(item.insureEndTime) + "结束");
            } else {
                viewHolder.endTimeView.setText("结束时间待定");
            }

            return convertView;
        }

        class ViewHolder {
            TextView levelNameView;
            TextView startTimeView;
            TextView endTimeView;
        }
    }
}
