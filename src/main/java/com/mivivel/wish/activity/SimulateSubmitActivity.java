/*
 * Lets a logged-in user start a simulated application. It shows the stored score, loads an access
 * flag and a list of selectable batches from the server, and passes the chosen batch to either an
 * automatic or a custom planning screen. onCreate sends the access request and, when a nonzero
 * score is stored, the batch request. Both answers land in fields (status, availableBatches,
 * batchId, selectedBatches) that onClick reads later. Tapping the score row fetches the profile
 * and opens the score editor for a result; a saved score there reloads the batches, and a bottom
 * sheet backed by BatchAdapter holds the batch choice.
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
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.BatchInfo;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.MineInfo;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.BottomDialogListView;
import com.mivivel.wish.view.BottomSheetDialog2;
import com.mivivel.wish.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class SimulateSubmitActivity extends BaseActivity implements View.OnClickListener {
    private TextView scoreView;
    private TextView batchView;

    /**
     * score is the stored score as text; together with gradeLabel and category it forms the score
     * row, e.g. score "600" gives "600分 " followed by the label and the category.
     */
    private String score, category, gradeLabel;
    /**
     * Stored area id; onClick compares it with 50 to pick the screen for custom planning.
     */
    private int planType;
    private LinearLayout emptyView;
    /**
     * A one-element list set by a tap in the sheet and emptied on each batch reload; it is passed
     * to the planning screens together with batchId.
     */
    private ArrayList<BatchItem> selectedBatches;
    private ArrayList<BatchItem> availableBatches;

    private BottomSheetDialog2 batchDialog;
    private BatchAdapter batchAdapter;
    /**
     * Level of the chosen batch as a string; null until a row is tapped, and set back to null on
     * every reload.
     */
    private String batchId;

    /**
     * Set only by the restrictions callback: 2 needs both server flags equal to 1, and an error
     * sets it back to 0 so the next tap checks again.
     */
    private int status = 0;//0代表未加载,1代表没有开启,2代表已开启
    /**
     * Keeps loadRestrictions from sending a second request while one is in flight; that request's
     * onAfter clears it.
     */
    private volatile boolean requesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate_submit);
        ImageView submitImage = findViewById(R.id.iv_submit);
        int screenWidth = CommonUtils.getScreenWidth();
        // Keeps the banner at a 720:358 ratio; a screen 1080 pixels wide gives 358 * 1080 / 720 =
        // 537 pixels of height.
        submitImage.getLayoutParams().height = (int) (358f * screenWidth / 720f);

        TextView titleView = findViewById(R.id.action_title);
        ImageView backView = findViewById(R.id.action_back);
        titleView.setText("模拟填报");
        scoreView = findViewById(R.id.tv_score);
        batchView = findViewById(R.id.tv_batch);

        RelativeLayout backLay = findViewById(R.id.score_lay);
        RelativeLayout batchLay = findViewById(R.id.batch_lay);
        LinearLayout autoBack = findViewById(R.id.ll_auto);
        LinearLayout ownBack = findViewById(R.id.ll_own);

        backView.setOnClickListener(this);
        backLay.setOnClickListener(this);
        batchLay.setOnClickListener(this);
        autoBack.setOnClickListener(this);
        ownBack.setOnClickListener(this);
        gradeLabel = WishPreferences.getArea(this);
        planType = WishPreferences.getAreaId(this);
        category = AppInfo.getEnrollTypeName(this, WishPreferences.getSubjectType(this));
        batchAdapter = new BatchAdapter(this);

        selectedBatches = new ArrayList<>();
        availableBatches = new ArrayList<>();
        // The sheet and its adapter must exist before any batch response arrives, because the
        // callback fills the adapter and toggles emptyView from the sheet.
        setupBatchDialog();
        // The access check runs on every start, but the batch list is requested only when a usable
        // score is stored; without one, the sheet stays empty until a score is saved.
        loadRestrictions(8);
        score = WishPreferences.getUserScore(this);
        if (!TextUtils.isEmpty(score) && !score.equals("0")) {
            scoreView.setText(score + "分 " + gradeLabel + category);
            loadPotentialLevels(2);
        }
    }

    /**
     * Builds the batch bottom sheet once. A tap on a row marks it in the adapter, writes its name
     * into the batch row, records its level as batchId and replaces selectedBatches with that
     * single item, then closes the sheet.
     */
    private void setupBatchDialog() {
        batchDialog = new BottomSheetDialog2(this);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_submit_batch, null);
        BottomDialogListView lv = sheetView.findViewById(R.id.lv_batch);
        emptyView = sheetView.findViewById(R.id.ll_no_data);// 空视图
        batchDialog.setContentView(sheetView);
        CommonUtils.setupBottomSheet(sheetView);

        lv.setAdapter(batchAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                batchAdapter.setSelectedIndex(position);
                batchAdapter.notifyDataSetChanged();
                ArrayList<BatchItem> temp = new ArrayList<>();
                BatchItem item = batchAdapter.getBatch(position);
                temp.add(item);
                batchView.setText(item.levelName);
                batchId = String.valueOf(item.level);

                // A fresh list on each pick, so the planning screens receive only the latest
                // choice.
                selectedBatches = temp;
                if (batchDialog != null && batchDialog.isShowing()) {
                    batchDialog.dismiss();
                }
            }
        });
    }


    /**
     * 获取批次
     */
    private void loadPotentialLevels(int type) {
        // Without a session token the user is sent to login and this screen closes; otherwise the
        // batch list is posted with the given type.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            HttpUtils.post()
                    .url("https://api.college-plan.example/api/2.0/apply4college/recommend/potentialLevel.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .addParams("type", String.valueOf(type))
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo result, int id) {
                            // Only status 1 with a body counts as success; status 0 shows the
                            // server message, and any other reply is ignored.
                            if (result != null && result.status == 1 && result.result != null) {
                                BatchInfo batchInfo = JSONObject.parseObject(result.result.toString(), BatchInfo.class);
                                if (batchInfo != null) {
                                    if (batchInfo.detail != null) {
                                        // An empty detail list leaves the previous batches and
                                        // selection as they were.
                                        if (batchInfo.detail.size() > 0) {
                                            availableBatches = new ArrayList<>();
                                            for (int i = 0; i < batchInfo.detail.size(); i++) {
                                                // Only entries flagged available are offered; e.g.
                                                // three entries with one unavailable give a sheet of
                                                // two rows.
                                                if (batchInfo.detail.get(i).available) {
                                                    availableBatches.add(batchInfo.detail.get(i));
                                                }
                                            }
                                            batchAdapter.setBatches(availableBatches);
                                            // Every reload clears the choice (index -1, empty
                                            // batch text, null batchId, empty list), so the
                                            // planning buttons ask for a batch again.
                                            batchAdapter.setSelectedIndex(-1);
                                            batchView.setText("");
                                            batchId = null;
                                            selectedBatches = new ArrayList<>();
                                            batchAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else if (result != null && result.status == 0) {
                                TipUtils.showToast(SimulateSubmitActivity.this, result.msg);
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            hideLoading();
                            // Runs after both success and failure, so the empty hint matches
                            // whatever the adapter holds afterwards.
                            if (batchAdapter.getCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            showLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handle(SimulateSubmitActivity.this, e)) {
                                TipUtils.showToast(SimulateSubmitActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }
                    });
        }
    }

    /**
     * Saves the profile's total score, and the rank when it is nonzero, into preferences, then
     * opens the score editor with request code 1000, which onActivityResult matches. A null report
     * card still opens the editor, only without stored values.
     */
    private void openScoreResult(MineInfo mineInfo) {
        UserScore userScore = mineInfo.reportCard;
        Bundle bundle = new Bundle();
        bundle.putParcelable("userScore", userScore);
        if (userScore != null) {
            WishPreferences.setUserScore(this, userScore.total + "");
            if (userScore.rank != 0) {
                WishPreferences.setRank(this, userScore.rank + "");
            }
        }

        Intent intent = new Intent(this, CompleteScoreActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);
    }

    /**
     * Notice dialog with a single button that only closes it; here it tells the user the
     * simulation data is not ready.
     */
    private void showDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.dialog_title)
                .setMessage(message).setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 获取个人信息
     */
    private void loadMine() {
        // Fetches the profile; a parsed profile goes straight to openScoreResult, and the loading
        // indicator covers the request.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            HttpUtils.post()
                    .url("https://api.college-plan.example/api/2.0/account/mine.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo result, int id) {
                            if (result != null && result.status == 1 && result.result != null) {
                                MineInfo mineInfo = JSONObject.parseObject(result.result.toString(), MineInfo.class);
                                if (mineInfo != null) {
                                    openScoreResult(mineInfo);
                                }
                            } else if (result != null && result.status == 0) {
                                TipUtils.showToast(SimulateSubmitActivity.this, result.msg);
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
                            if (!NetworkErrorHandler.handle(SimulateSubmitActivity.this, e)) {
                                TipUtils.showToast(SimulateSubmitActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }
                    });
        }
    }

    /**
     * 权限控制
     */
    private void loadRestrictions(int type) {
        // A tap while a check is pending is dropped, not queued.
        if (!requesting) {
            requesting = true;
            String sn = WishPreferences.getSn();
            if (TextUtils.isEmpty(sn)) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            } else {
                Map<String, String> params = new HashMap<>();
                // The type comes from the caller, and every call on this screen passes 8.
                params.put("type", String.valueOf(type));
                HttpUtils.post()
                        .url("https://api.college-plan.example/api/2.0/admission/vip/restrictions/show.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("sn", sn)
                        .addHeader("custom-agent", AppInfo.getAppInfoJson())
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {
                            public void handleResult(ResultInfo result, int id) {
                                if (result != null && result.status == 1 && result.result != null) {
                                    //0代表不行，1代表可以
                                    PermissionInfo permissionInfo = JSONObject.parseObject(result.result.toString(), PermissionInfo.class);
                                    if (permissionInfo != null) {
                                        // If either part is missing, status keeps its previous
                                        // value.
                                        if (permissionInfo.data != null && permissionInfo.project != null) {
                                            if (permissionInfo.data.predictedLineReady == 1 && permissionInfo.project.simulateDatasource == 1) {
                                                status = 2;
                                            } else {
                                                status = 1;
                                            }
                                        }
                                    }
                                } else if (result != null && result.status == 0) {
                                    TipUtils.showToast(SimulateSubmitActivity.this, result.msg);
                                    // Code 10001 with status 0 also sends the user to login and
                                    // closes the screen, after the message toast.
                                    if (result.code == 10001) {
                                        Intent intent = new Intent(SimulateSubmitActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                                // The guard is released here, not in handleResult, so errors
                                // release it too.
                                requesting = false;
                            }

                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Returns to the not-loaded state, so the next tap on a guarded
                                // row runs the check again.
                                status = 0;
                                if (!NetworkErrorHandler.handle(SimulateSubmitActivity.this, e)) {
                                    TipUtils.showToast(SimulateSubmitActivity.this, getString(R.string.other_error));
                                }
                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                handleResult((ResultInfo) response, id);
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored, so a plain back press from the editor changes
        // nothing.
        if (data != null) {
            switch (requestCode) {
                case 1000:
                    // Only an explicit isSave flag re-reads the stored score and reloads the
                    // batches, and that reload also clears any batch chosen before.
                    boolean isSave = data.getBooleanExtra("isSave", false);
                    if (isSave) {
                        score = WishPreferences.getUserScore(this);
                        if (!TextUtils.isEmpty(score) && !score.equals("0")) {
                            scoreView.setText(score + "分 " + gradeLabel + category);
                            loadPotentialLevels(2);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three action rows share one gate on status: 2 goes ahead, 1 shows the not-ready
        // dialog, and 0 or any other value runs the access check again instead of acting.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.score_lay://查分，弹出分数界面
                loadMine();
                break;
            case R.id.batch_lay://点击选择批次
                // An empty stored score or "0" is stopped here. Under status 2, any other
                // value opens the sheet.
                if (status == 2) {
                    if (TextUtils.isEmpty(score) || score.equals("0")) {
                        TipUtils.showToast(SimulateSubmitActivity.this, "请完善成绩");
                        return;
                    } else {
                        batchDialog.show();
                    }
                } else if (status == 1) {
                    showDialog(getString(R.string.data_no_ready));
                } else {
                    loadRestrictions(8);
                }
                break;
            case R.id.ll_auto://点击自动填报
                if (status == 2) {
                    if (TextUtils.isEmpty(score) || score.equals("0")) {
                        TipUtils.showToast(SimulateSubmitActivity.this, "请完善成绩");
                        return;
                    }
                    // The batch check reads the displayed text, which every reload empties along
                    // with batchId.
                    String batch = batchView.getText().toString().trim();
                    if (TextUtils.isEmpty(batch)) {
                        TipUtils.showToast(SimulateSubmitActivity.this, "请选择批次");
                        return;
                    }
                    // Automatic mode: designType 1, with the chosen level and the single-item
                    // list.
                    Intent intent = new Intent(SimulateSubmitActivity.this, PreferenceSetActivity.class);
                    intent.putExtra("wishFrom", 0);
                    intent.putExtra("type", 2);
                    intent.putExtra("designType", 1);
                    intent.putExtra("batchIds", batchId);
                    intent.putParcelableArrayListExtra("batchlist", selectedBatches);
                    startActivity(intent);
                } else if (status == 1) {
                    showDialog(getString(R.string.data_no_ready));
                } else {
                    loadRestrictions(8);
                }
                break;
            case R.id.ll_own://点击自定义填报
                if (status == 2) {
                    if (TextUtils.isEmpty(score) || score.equals("0")) {
                        TipUtils.showToast(SimulateSubmitActivity.this, "请完善成绩");
                        return;
                    }
                    String batch = batchView.getText().toString().trim();
                    if (TextUtils.isEmpty(batch)) {
                        TipUtils.showToast(SimulateSubmitActivity.this, "请选择批次");
                        return;
                    }
                    Intent intent;
                    // An area id of 50 gets its own planning screen; every other id uses
                    // VolunteerPlanActivity.
                    if (planType == 50) {
                        intent = new Intent(SimulateSubmitActivity.this, VolunteerZJPlanActivity.class);
                    } else {
                        intent = new Intent(SimulateSubmitActivity.this, VolunteerPlanActivity.class);
                    }
                    intent.putExtra("wishFrom", 0);
                    // Custom mode differs from automatic only in designType 2 and in the target
                    // screen.
                    intent.putExtra("designType", 2);
                    intent.putExtra("type", 2);
                    intent.putExtra("batchIds", batchId);
                    intent.putParcelableArrayListExtra("batchlist", selectedBatches);
                    startActivity(intent);
                } else if (status == 1) {
                    showDialog(getString(R.string.data_no_ready));
                } else {
                    loadRestrictions(8);
                }
                break;
        }
    }

    /**
     * Adapter for the batch sheet; batches is the list given through setBatches, and selectedIndex
     * marks the checked row, with -1 meaning none.
     */
    private class BatchAdapter extends BaseAdapter {
        private List<BatchItem> batches;
        private Context context;
        private int selectedIndex = -1;
        private LayoutInflater inflater;

        BatchAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        void setBatches(List<BatchItem> list) {
            this.batches = list;
        }

        public BatchItem getBatch(int position) {
            // Returns null before any list is set; a position outside the list throws from
            // List.get.
            return batches == null ? null : batches.get(position);
        }

        @Override
        public int getCount() {
            return batches == null ? 0 : batches.size();
        }

        @Override
        public Object getItem(int position) {
            return getBatch(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since rows carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Each row is inflated once and reused through the ViewHolder kept in its tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_preference_select, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.nameView.setText(getBatch(position).levelName);
            // Both branches set the checked state and the icon, because a reused row still shows
            // the state of its previous position.
            if (position == selectedIndex) {
                holder.nameView.setChecked(true);
                holder.statusIcon.setBackgroundResource(R.drawable.accord_yes);
            } else {
                holder.nameView.setChecked(false);
                // Resource id 0 removes the background.
                holder.statusIcon.setBackgroundResource(0);
            }
            return view;
        }

        class ViewHolder {
            CheckedTextView nameView;
            ImageView statusIcon;

            public ViewHolder(View view) {
                nameView = view.findViewById(R.id.tv_name);
                statusIcon = view.findViewById(R.id.iv_status);
            }
        }
    }
}
