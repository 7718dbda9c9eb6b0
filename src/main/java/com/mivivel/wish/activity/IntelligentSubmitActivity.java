/*
 * Gathers a score, application preferences and one admission batch on a single screen, then starts
 * either automatic or self-directed plan design. onCreate restores saved preferences from the
 * "preSetting" file, builds the batch bottom sheet, requests permission data that sets
 * predictState and isVip, and loads the available batches when a nonzero score is already cached.
 * Clicks on the score, auto-design and own-design rows are gated by predictState: 2 lets them
 * proceed, 1 shows a not-ready tip, and 0 offers a retry of the permission request. The score
 * editor (request 1000) and the preference screen (request 1001) report back through
 * onActivityResult, which refreshes the shared fields. A VIP change arriving through onNewIntent
 * or EventBus2 repeats the permission request, and onResume reloads the stored draft when planType
 * is 50.
 */
package com.mivivel.wish.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.ObjectListener;
import com.mivivel.wish.model.BatchInfo;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.EventVIP;
import com.mivivel.wish.model.GaoKaoScoreInfo;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.PlanParamItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.SelectPreItem;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.ObjectStorage;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.BottomDialogListView;
import com.mivivel.wish.view.BottomSheetDialog2;
import com.mivivel.wish.view.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Serves as the click listener for six views wired in onCreate, and as an EventBus2 listener from
 * registration in onCreate until onDestroy.
 */
public class IntelligentSubmitActivity extends BaseActivity implements View.OnClickListener, ObjectListener {

    /**
     * scoreText shows the score followed by province and exam type. preText shows the summed
     * preference count. batchText shows the chosen batch name, and an empty batchText is how the
     * design clicks detect that no batch was picked.
     */
    private TextView scoreText, preText, batchText;
    /**
     * score comes from WishPreferences.getUserScoreOrZero; the string "0" counts as no score and
     * blocks the batch sheet and both design actions.
     */
    private String examType, provinceName, score;
    /**
     * Parallel id/name lists for the three preference groups, filled from the preference screen
     * result or restored from the "preSetting" file; they stay null until one of those runs.
     */
    private ArrayList<String> majorIds, majorNames, collegeIds, collegeNames, areaIds, areaNames;
    /**
     * Serialized selections per group; onClick forwards a group's extras to the preference screen
     * only when its map string is non-empty.
     */
    private String majorMap, collegeMap, areaMap;
    /**
     * Read from WishPreferences.getAreaId; the value 50 switches auto design to the draft check
     * and own design to VolunteerZJPlanActivity.
     */
    private int planType;
    private BottomSheetDialog2 batchDialog;
    private BatchAdapter batchAdapter;
    /**
     * availableBatches is replaced by each successful batch request; selectedBatches holds at most
     * one item, set when a row in the sheet is tapped.
     */
    private ArrayList<BatchItem> availableBatches, selectedBatches; //可报批次，选中的批次
    /**
     * Lives inside the batch sheet and is shown or hidden in the batch request's onAfter,
     * depending on whether the adapter has rows.
     */
    private LinearLayout emptyView;
    /**
     * Set from the membership level in the permission response or from the "isVIP" extra in
     * onNewIntent; own design refuses to start while false.
     */
    private boolean isVip;
    /**
     * Holds the level of the tapped batch as a string and is passed to every design screen as
     * "batchIds".
     */
    private String batchIds;
    /**
     * Set before a permission request is sent and cleared in its onAfter, so overlapping calls
     * from onCreate, the retry dialog, onNewIntent and onEvent return early instead of sending a
     * second request.
     */
    private volatile boolean isSubmitting;
    /**
     * True when the server has no earlier report card; forwarded unchanged to the score editor as
     * the "isEdit" extra.
     */
    private volatile boolean isNewScore = false;
    /**
     * Loaded in onResume only when planType is 50; a non-null draft makes auto design ask through
     * showPlanSubmitDialog instead of starting straight away.
     */
    private PlanParamItem planParam; //已保存的志愿草稿
    /**
     * 0 means no usable permission answer (initial or after a network error), 1 means answered but
     * data not ready, and 2 means ready; every gated click branches on these three values.
     */
    private int predictState = 0;

    /**
     * These three counts are summed for the "已选N个" label and carried inside SelectPreItem.
     */
    private int majorNum = 0;
    private int collegeTypeNum = 0;
    private int areaTypeNum = 0;

    /**
     * Assigns the current list references rather than copies into a new SelectPreItem; the result
     * is put into intents as a parcelable and serialized to JSON for the "preSetting" file.
     */
    private SelectPreItem buildPreItem() {
        SelectPreItem selectPreItem = new SelectPreItem();
        selectPreItem.majorIdSelect = majorIds;
        selectPreItem.majorNameSelect = majorNames;
        selectPreItem.majorMap = majorMap;
        selectPreItem.majorNum = majorNum;
        selectPreItem.collegeIdSelect = collegeIds;
        selectPreItem.collegeNameSelect = collegeNames;
        selectPreItem.collegeMap = collegeMap;
        selectPreItem.collegeTypeNum = collegeTypeNum;
        selectPreItem.areaIdSelect = areaIds;
        selectPreItem.areaNameSelect = areaNames;
        selectPreItem.areaMap = areaMap;
        selectPreItem.areaTypeNum = areaTypeNum;
        return selectPreItem;
    }

    /**
     * Shown only when a draft exists; in the shown code it is called with designType 1 only. The
     * positive button opens VolunteerTableActivity with no extras, and the negative button
     * continues the design with the same extras the direct path would send.
     */
    private void showPlanSubmitDialog(final int designType) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).
                setMessage(getString(R.string.volunteer_plan_cao_gao));
        builder.setPositiveButton(getString(R.string.go_to_program),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AVAnalytics.onEvent(IntelligentSubmitActivity.this, "2intelligentDesign2017", "volunteerTable");
                        Intent intent = new Intent(IntelligentSubmitActivity.this, VolunteerTableActivity.class);
                        IntelligentSubmitActivity.this.startActivity(intent);
                    }
                });
        builder.setNegativeButton(getString(R.string.normal_sbmit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent;
                // designType 1 goes to SelectBaokaoPreActivity with the packed preferences; any
                // other value goes to VolunteerZJPlanActivity without them.
                if (designType == 1) {
                    AVAnalytics.onEvent(IntelligentSubmitActivity.this, "2intelligentDesign2017", "zjSuccess");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("preItem", buildPreItem());
                    intent = new Intent(IntelligentSubmitActivity.this, SelectBaokaoPreActivity.class);
                    intent.putExtras(bundle);
                } else {
                    AVAnalytics.onEvent(IntelligentSubmitActivity.this, "2ownDesign2017", "zjSuccess");
                    intent = new Intent(IntelligentSubmitActivity.this, VolunteerZJPlanActivity.class);
                }
                // These extras are added after the branch, so both targets receive the VIP flag,
                // the batch ids and the one-item batch list.
                intent.putExtra("isVIP", isVip);
                intent.putExtra("wishFrom", 1);
                intent.putExtra("type", 1);
                intent.putExtra("designType", designType);
                intent.putExtra("batchIds", batchIds);
                intent.putParcelableArrayListExtra("batchlist", selectedBatches);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data intent is ignored in full, so backing out of either screen without
        // data changes nothing here.
        if (data != null) {
            switch (requestCode) {
                case 1000: //完善成绩返回
                    // The new score is re-read from WishPreferences rather than from the intent.
                    // Only a saved, nonzero score updates the label and reloads batches, because
                    // the available batches depend on the score.
                    boolean isSave = data.getBooleanExtra("isSave", false);
                    if (isSave) {
                        score = WishPreferences.getUserScoreOrZero(this);
                        if (!TextUtils.isEmpty(score) && !"0".equals(score)) {
                            scoreText.setText(score + "分 " + provinceName + examType);
                            requestPotentialLevel(1);
                        }
                    }
                    break;
                case 1001:
                    //取出报考偏好的所有参数，包括专业、院校、地区
                    majorIds = data.getStringArrayListExtra("majorIdSelect");
                    majorNames = data.getStringArrayListExtra("majorNameSelect");
                    majorMap = data.getStringExtra("majorMap");
                    majorNum = data.getIntExtra("majorNum", 0);

                    collegeIds = data.getStringArrayListExtra("collegeIdSelect");
                    collegeNames = data.getStringArrayListExtra("collegeNameSelect");
                    collegeMap = data.getStringExtra("collegeMap");
                    collegeTypeNum = data.getIntExtra("collegeTypeNum", 0);

                    areaIds = data.getStringArrayListExtra("areaIdSelect");
                    areaNames = data.getStringArrayListExtra("areaNameSelect");
                    areaMap = data.getStringExtra("areaMap");
                    areaTypeNum = data.getIntExtra("areaTypeNum", 0);
                    
                    // Example: majorNum 3, collegeTypeNum 2 and areaTypeNum 0 give total 5, so the
                    // label reads "已选5个".
                    int total = majorNum + collegeTypeNum + areaTypeNum;
                    preText.setText("已选" + total + "个");

                    // Persisted as JSON so that onCreate can restore the same selections the next
                    // time the screen opens.
                    String json = JSONObject.toJSONString(buildPreItem());
                    //写到磁盘
                    ObjectStorage.writeObjectToFile(IntelligentSubmitActivity.this, "preSetting", json);
                    break;
            }
        }
    }

    /**
     * Single-selection list for the batch sheet; selectedPosition -1 means no row is highlighted.
     */
    private class BatchAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<BatchItem> batches;

        private int selectedPosition = -1;

        BatchAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        /**
         * 设置被选择的索引
         */
        void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        /**
         * 设置数据
         */
        void setBatches(List<BatchItem> batches) {
            this.batches = batches;
        }

        /**
         * Returns null when no list has been set; otherwise List.get throws for an index outside
         * the list.
         */
        public BatchItem getBatchItem(int position) {
            return null == batches ? null : batches.get(position);
        }

        @Override
        public int getCount() {
            return null == batches ? 0 : batches.size();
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
            ViewHolder holder;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_preference_select, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // getBatchItem is safe here because getCount returns 0 while batches is null, so
            // getView is not asked for rows then.
            holder.nameView.setText(getBatchItem(position).levelName);
            if (position == selectedPosition) {
                holder.nameView.setChecked(true);
                holder.statusView.setBackgroundResource(R.drawable.accord_yes);
            } else {
                holder.nameView.setChecked(false);
                // Resource id 0 removes the background, clearing the tick left on a recycled row.
                holder.statusView.setBackgroundResource(0);
            }
            return convertView;
        }

        class ViewHolder {
            CheckedTextView nameView;
            ImageView statusView;

            public ViewHolder(View view) {
                this.nameView = (CheckedTextView) view.findViewById(R.id.tv_name);
                this.statusView = (ImageView) view.findViewById(R.id.iv_status);
            }
        }
    }

    /**
     * userScore is null when the server had no report card. A non-null score's total is written to
     * preferences before the editor opens, and the editor's result returns under request code
     * 1000.
     */
    private void openScoreEdit(UserScore userScore) {
        //打开成绩编辑页
        Bundle bundle = new Bundle();
        bundle.putParcelable("userScore", userScore);
        if (userScore != null) {
            WishPreferences.setGaoKaoScore(this, userScore.total + "");
        }
        Intent intent = new Intent(this, CompleteGaoKaoScoreActivity.class);
        intent.putExtra("isEdit", isNewScore);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);
    }

    /**
     * 显示提示弹窗
     */
    private void showTipDialog(String message) {
        com.mivivel.wish.view.CustomDialog.Builder builder = new com.mivivel.wish.view.CustomDialog.Builder(this);
        builder.setTitle(R.string.dialog_title).setMessage(message)
                .setPositiveButton(R.string.btn_sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    /**
     * 显示重试弹窗
     */
    private void showRetryDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).
                setMessage(getString(R.string.request_again));
        builder.setPositiveButton(getString(R.string.btn_again),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestVipRestrictions(7); //重试
                    }
                });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 获取批次列表，只保留可报批次
     */
    private void requestPotentialLevel(int type) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(IntelligentSubmitActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils
                    .post()
                    .url("https://api.plan-service.example/api/2.0/apply4college/recommend/potentialLevel.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .addParams("type", String.valueOf(type))
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            showLoading();
                        }

                        // Not an override; onResponse casts the response and passes it here.
                        public void handleResult(ResultInfo data, int id) {
                            if (null != data && data.status == 1 && data.result != null) {
                                BatchInfo batchInfo = JSONObject.parseObject(data.result.toString(), BatchInfo.class);
                                if (batchInfo != null && batchInfo.detail != null && batchInfo.detail.size() > 0) {
                                    availableBatches = new ArrayList<>();
                                    for (int m = 0; m < batchInfo.detail.size(); m++) {
                                        if (batchInfo.detail.get(m).available) { //只展示可报批次
                                            availableBatches.add(batchInfo.detail.get(m));
                                        }
                                    }
                                    // The adapter's selectedPosition is not touched, so a
                                    // highlight index from an earlier list carries over to the new
                                    // rows.
                                    batchAdapter.setBatches(availableBatches);
                                    batchAdapter.notifyDataSetChanged();
                                }
                            } else if (null != data && data.status == 0) {
                                TipUtils.showToast(IntelligentSubmitActivity.this, data.msg);
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // When NetworkErrorHandler.handle returns true it has dealt with the
                            // error, so the generic toast is skipped.
                            if (NetworkErrorHandler.handle(IntelligentSubmitActivity.this, e)) {
                                return;
                            }
                            TipUtils.showToast(IntelligentSubmitActivity.this, getString(R.string.other_error));
                        }

                        @Override
                        public void onAfter(int id) {
                            // Runs after both success and error, so the empty view reflects
                            // whatever rows the adapter holds afterwards.
                            hideLoading();
                            if (batchAdapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * The filter is sent as "type". A successful response sets predictState to 2 only when
     * predictedLineReady and collegeEntranceDatasource both equal 1, and to 1 otherwise. If data
     * or project is missing, predictState keeps its previous value. A network error resets it to
     * 0, so later gated clicks offer a retry.
     */
    private void requestVipRestrictions(int filter) {
        // Returns before any network work while an earlier request is running; the early login
        // branch below does not clear the flag.
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(IntelligentSubmitActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(filter));
            ((PostFormBuilder) HttpUtils
                    .post()
                    .url("https://api.plan-service.example/api/2.0/admission/vip/restrictions/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        public void handleResult(ResultInfo data, int id) {
                            if (null != data && data.status == 1 && data.result != null) {
                                //权限信息
                                PermissionInfo permissionInfo = JSONObject.parseObject(data.result.toString(), PermissionInfo.class);
                                if (permissionInfo != null && permissionInfo.data != null && permissionInfo.project != null) {
                                    if (permissionInfo.data.predictedLineReady == 1 && permissionInfo.project.collegeEntranceDatasource == 1) {
                                        predictState = 2;
                                    } else {
                                        predictState = 1;
                                    }
                                }
                                if (permissionInfo != null && permissionInfo.membership != null) {
                                    // Membership level 2 or higher counts as VIP; for example
                                    // level 1 gives false and level 3 gives true. A missing
                                    // membership section leaves isVip unchanged.
                                    isVip = permissionInfo.membership.level >= 2 ? true : false;
                                }
                            } else if (null != data && data.status == 0) {
                                TipUtils.showToast(IntelligentSubmitActivity.this, data.msg);
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Reset before error handling so that the gated clicks fall into the
                            // retry branch.
                            predictState = 0;
                            if (NetworkErrorHandler.handle(IntelligentSubmitActivity.this, e)) {
                                return;
                            }
                            TipUtils.showToast(IntelligentSubmitActivity.this, getString(R.string.other_error));
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            // Cleared after success and error alike, which lets the next
                            // permission request through.
                            isSubmitting = false;
                        }
                    });
        }
    }

    /**
     * Must run after batchAdapter is created, since the list is bound to it here, and before
     * requestPotentialLevel, whose onAfter uses the emptyView found here; onCreate keeps that
     * order.
     */
    private void initBatchDialog() {
        batchDialog = new BottomSheetDialog2(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_submit_batch, null);
        BottomDialogListView batchListView = (BottomDialogListView) contentView.findViewById(R.id.lv_batch);
        emptyView = (LinearLayout) contentView.findViewById(R.id.ll_no_data); //用于显示错误或者没有数据的情况

        batchDialog.setContentView(contentView);
        CommonUtils.setupBottomSheet(contentView);

        batchListView.setAdapter(batchAdapter);
        //监听列表点击事件
        batchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap highlights the row, wraps the item in a new one-item list, shows its name
                // and stores its level as batchIds. For example a level of 3 gives batchIds "3".
                // The sheet then closes.
                batchAdapter.setSelectedPosition(position);
                batchAdapter.notifyDataSetChanged();
                ArrayList<BatchItem> postData = new ArrayList<BatchItem>();
                BatchItem batchItem = batchAdapter.getBatchItem(position);
                postData.add(batchItem);

                batchText.setText(batchItem.levelName);
                batchIds = String.valueOf(batchItem.level);
                selectedBatches = postData;
                if (batchDialog != null && batchDialog.isShowing()) {
                    batchDialog.dismiss();
                }
            }
        });
    }

    /**
     * Confirm opens VIPOpenActivity with the "from" extra set to 22; cancel only dismisses.
     */
    private void showOpenVipDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.open_vip_info_own_design));
        builder.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(IntelligentSubmitActivity.this, VIPOpenActivity.class);
                        intent.putExtra("from", 22);
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 获取已填报曾经成绩
     */
    private void requestReportCard() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(IntelligentSubmitActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils
                    .post()
                    .url("https://api.plan-service.example/api/2.0/biz/ncee/report/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        public void handleResult(ResultInfo data, int id) {
                            if (null != data && data.status == 1 && data.result != null) {
                                GaoKaoScoreInfo scoreInfo = JSONObject.parseObject(data.result.toString(), GaoKaoScoreInfo.class);
                                if (scoreInfo != null && scoreInfo.nceeReportCard != null) { //有填报曾经成绩
                                    isNewScore = false; //标记为已填报成绩
                                    openScoreEdit(scoreInfo.nceeReportCard);
                                } else {
                                    isNewScore = true; //标记为新拟定成绩
                                    openScoreEdit(null);
                                }
                            } else if (null != data && data.status == 0) {
                                TipUtils.showToast(IntelligentSubmitActivity.this, data.msg);
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (NetworkErrorHandler.handle(IntelligentSubmitActivity.this, e)) {
                                return;
                            }
                            TipUtils.showToast(IntelligentSubmitActivity.this, getString(R.string.other_error));
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_submit);

        // Paired with the unregister in onDestroy; between the two, onEvent receives VIP changes.
        EventBus2.getInstance().register(this);

        ImageView headImg = (ImageView) findViewById(R.id.iv_submit);
        int width = CommonUtils.getScreenWidth();
        //头部图片比例 720 * 358
        ViewGroup.LayoutParams params = headImg.getLayoutParams();
        // Keeps the header at the 720 by 358 ratio of its image; for example a 1080 wide screen
        // gives 1080 * 358 / 720 = 537 pixels, truncated by the int cast.
        params.height = (int) (width * 358f / 720);

        TextView titleText = (TextView) findViewById(R.id.action_title);
        ImageView backImg = (ImageView) findViewById(R.id.action_back);
        titleText.setText("志愿设计");

        scoreText = (TextView) findViewById(R.id.tv_score);
        preText = (TextView) findViewById(R.id.tv_pre);
        batchText = (TextView) findViewById(R.id.tv_batch);
        RelativeLayout scoreLay = (RelativeLayout) findViewById(R.id.score_lay);
        RelativeLayout preLay = (RelativeLayout) findViewById(R.id.pre_lay);
        RelativeLayout batchLay = (RelativeLayout) findViewById(R.id.batch_lay);
        LinearLayout autoLay = (LinearLayout) findViewById(R.id.ll_auto);
        LinearLayout ownLay = (LinearLayout) findViewById(R.id.ll_own);

        backImg.setOnClickListener(this);
        scoreLay.setOnClickListener(this);
        preLay.setOnClickListener(this);
        batchLay.setOnClickListener(this);
        autoLay.setOnClickListener(this);
        ownLay.setOnClickListener(this);

        // Province, plan type and exam type are read once here and reused by every score label
        // update and by the planType checks in onClick.
        provinceName = WishPreferences.getArea(this);
        planType = WishPreferences.getAreaId(this);
        int subjectType = WishPreferences.getSubjectType(this);
        examType = AppInfo.getEnrollTypeName(this, subjectType); //文理科

        // The adapter and both batch lists are created before initBatchDialog so the sheet's list
        // has an adapter to bind.
        batchAdapter = new BatchAdapter(this);
        //初始化成员变量
        selectedBatches = new ArrayList<>();
        availableBatches = new ArrayList<>();

        try {
            // Restores preferences saved by onActivityResult. If nothing is parsed, selectPreItem
            // is null and the fields keep their defaults. Any exception from reading or parsing is
            // swallowed, so a bad file only means an unrestored label.
            String preSetting = (String) ObjectStorage.readObjectFromFile(this, "preSetting");
            SelectPreItem selectPreItem = JSONObject.parseObject(preSetting, SelectPreItem.class);
            if (selectPreItem != null) {
                majorMap = selectPreItem.majorMap;
                majorNum = selectPreItem.majorNum;
                majorNames = selectPreItem.majorNameSelect;
                majorIds = selectPreItem.majorIdSelect;
                
                collegeMap = selectPreItem.collegeMap;
                collegeTypeNum = selectPreItem.collegeTypeNum;
                collegeNames = selectPreItem.collegeNameSelect;
                collegeIds = selectPreItem.collegeIdSelect;
                
                areaMap = selectPreItem.areaMap;
                areaTypeNum = selectPreItem.areaTypeNum;
                areaNames = selectPreItem.areaNameSelect;
                areaIds = selectPreItem.areaIdSelect;

                int total = majorNum + collegeTypeNum + areaTypeNum;
                preText.setText("已选" + total + "个");
            }
        } catch (Exception e) {
        }

        initBatchDialog();

        // The answer arrives asynchronously, so predictState stays 0 until then; a gated click in
        // that window shows the retry dialog.
        requestVipRestrictions(7);

        score = WishPreferences.getUserScoreOrZero(this);
        // A cached nonzero score updates the label and loads batches straight away without opening
        // the score editor.
        if (!TextUtils.isEmpty(score) && !"0".equals(score)) { //优先显示缓存中的分数
            scoreText.setText(score + "分 " + provinceName + examType);
            requestPotentialLevel(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.score_lay: {
                // The score editor opens only through requestReportCard, which first decides
                // whether an earlier card exists.
                if (predictState == 2) { //有权限才去拟定成绩
                    requestReportCard();
                } else if (predictState == 1) { //数据未就绪，不去拟定成绩
                    showTipDialog(getString(R.string.data_no_read_no_submit));
                } else {
                    //重新调用一次权限
                    showRetryDialog();
                }
                break;
            }
            case R.id.pre_lay: { //报考偏好
                Intent intent = new Intent(IntelligentSubmitActivity.this, PreferenceSetActivity2.class);
                // Only groups with a non-empty map are forwarded, so the preference screen
                // receives nothing for groups that were never set.
                if (!TextUtils.isEmpty(majorMap)) {
                    intent.putExtra("majorMap", majorMap);
                    intent.putExtra("majorNum", majorNum);
                    intent.putStringArrayListExtra("majorNameSelect", majorNames);
                    intent.putStringArrayListExtra("majorIdSelect", majorIds);
                }
                
                if (!TextUtils.isEmpty(collegeMap)) {
                    intent.putExtra("collegeMap", collegeMap);
                    intent.putExtra("collegeTypeNum", collegeTypeNum);
                    intent.putStringArrayListExtra("collegeIdSelect", collegeIds);
                    intent.putStringArrayListExtra("collegeNameSelect", collegeNames);
                }
                
                if (!TextUtils.isEmpty(areaMap)) {
                    intent.putExtra("areaMap", areaMap);
                    intent.putExtra("areaTypeNum", areaTypeNum);
                    intent.putStringArrayListExtra("areaIdSelect", areaIds);
                    intent.putStringArrayListExtra("areaNameSelect", areaNames);
                }
                startActivityForResult(intent, 1001);
                AVAnalytics.onEvent(this, "IntelligentSubmitPreSetting");
                break;
            }
            case R.id.batch_lay: { //批次筛选
                // A score of "0" keeps the batch sheet closed, because batches are loaded only
                // after a nonzero score exists.
                if (!TextUtils.isEmpty(score) && "0".equals(score)) {
                    TipUtils.showToast(this, "请完善成绩");
                } else {
                    batchDialog.show();
                }
                break;
            }
            case R.id.ll_auto: { //智能设计
                // Checks run in order: permission state, nonzero score, a chosen batch (read from
                // the label text), then planType and draft. The first failing check shows its
                // message and stops.
                if (predictState == 2) {
                    if (!TextUtils.isEmpty(score) && "0".equals(score)) {
                        TipUtils.showToast(this, "请完善成绩");
                    } else if (TextUtils.isEmpty(batchText.getText().toString().trim())) {
                        TipUtils.showToast(this, "请选择批次");
                    } else if (planType == 50) {
                        // With planType 50, an existing draft goes through the choice dialog;
                        // without one, the user goes straight to the preference-based auto design.
                        if (planParam != null) { //已有志愿草稿
                            showPlanSubmitDialog(1);
                        } else {
                            AVAnalytics.onEvent(this, "2intelligentDesign2017", "zjSuccess");
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("preItem", buildPreItem());
                            Intent intent = new Intent(this, SelectBaokaoPreActivity.class);
                            intent.putExtra("wishFrom", 1);
                            intent.putExtra("type", 1);
                            intent.putExtra("designType", 1);
                            intent.putExtra("batchIds", batchIds);
                            intent.putExtra("isVIP", isVip);
                            intent.putParcelableArrayListExtra("batchlist", selectedBatches);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        // Other plan types start the same auto design directly, with only a
                        // different analytics label.
                        AVAnalytics.onEvent(this, "2intelligentDesign2017", "otherSuccess");
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("preItem", buildPreItem());
                        Intent intent = new Intent(this, SelectBaokaoPreActivity.class);
                        intent.putExtra("wishFrom", 1);
                        intent.putExtra("type", 1);
                        intent.putExtra("designType", 1);
                        intent.putExtra("batchIds", batchIds);
                        intent.putExtra("isVIP", isVip);
                        intent.putParcelableArrayListExtra("batchlist", selectedBatches);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (predictState == 1) {
                    showTipDialog(getString(R.string.data_no_read_no_submit));
                    AVAnalytics.onEvent(this, "2intelligentDesign2017", "failureNoready");
                } else {
                    AVAnalytics.onEvent(this, "2intelligentDesign2017", "failureNetError");
                    //重新调用一次权限
                    showRetryDialog();
                }
                break;
            }
            case R.id.ll_own: { //自主设计
                if (predictState == 2) {
                    // VIP is checked before score and batch, so a non-VIP user sees the upgrade
                    // dialog even with nothing filled in.
                    if (!isVip) {
                        showOpenVipDialog();
                    } else if (!TextUtils.isEmpty(score) && "0".equals(score)) {
                        TipUtils.showToast(this, "请完善成绩");
                    } else if (TextUtils.isEmpty(batchText.getText().toString().trim())) {
                        TipUtils.showToast(this, "请选择批次");
                    } else if (planType == 50) {
                        // planType 50 uses VolunteerZJPlanActivity with designType 1; other plan
                        // types use VolunteerPlanActivity with designType 2. Neither receives the
                        // VIP flag.
                        Intent intent = new Intent(this, VolunteerZJPlanActivity.class);
                        intent.putExtra("wishFrom", 1);
                        intent.putExtra("type", 1);
                        intent.putExtra("designType", 1);
                        intent.putExtra("batchIds", batchIds);
                        intent.putParcelableArrayListExtra("batchlist", selectedBatches);
                        startActivity(intent);
                        AVAnalytics.onEvent(this, "2ownDesign2017", "zjSuccess");
                    } else {
                        Intent intent = new Intent(this, VolunteerPlanActivity.class);
                        intent.putExtra("wishFrom", 1);
                        intent.putExtra("type", 1);
                        intent.putExtra("designType", 2);
                        intent.putExtra("batchIds", batchIds);
                        intent.putParcelableArrayListExtra("batchlist", selectedBatches);
                        startActivity(intent);
                        AVAnalytics.onEvent(this, "2ownDesign2017", "otherSuccess");
                    }
                } else if (predictState == 1) {
                    showTipDialog(getString(R.string.data_no_read_no_submit));
                    AVAnalytics.onEvent(this, "2ownDesign2017", "failureNoReady");
                } else {
                    AVAnalytics.onEvent(this, "2ownDesign2017", "failureNetError");
                    //重新调用一次权限
                    showRetryDialog();
                }
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            isVip = intent.getBooleanExtra("isVIP", false);
            if (isVip) {
                //更新权限
                requestVipRestrictions(7);
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        // A VIP change arriving through EventBus2 triggers a fresh permission request.
        // Events that are not VIP are ignored.
        if (event instanceof EventVIP) {
            if (((EventVIP) event).isVIP) {
                requestVipRestrictions(7);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume so a draft saved by another screen is seen here. A read or parse
        // failure overwrites the stored "volunteer" entry with null. For other plan types
        // planParam stays null.
        if (planType == 50) {
            try {
                String planStr = (String) ObjectStorage.readObjectFromFile(this, "volunteer");
                planParam = JSONObject.parseObject(planStr, PlanParamItem.class);
            } catch (Exception e) {
                ObjectStorage.writeObjectToFile(IntelligentSubmitActivity.this, "volunteer", null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no EventBus2 event reaches an activity that is
        // being destroyed.
        EventBus2.getInstance().unregister(this);
        super.onDestroy();
    }
}
