/*
 * Screen that, after a permission lookup, lets the user open a score-completion screen, pick an
 * admission batch from a bottom sheet and launch one of four strategy views. onCreate wires the
 * views and calls requestPermission. Its response goes through applyPermission, which sets state
 * (2 usable, 1 data not ready, 0 error), chooses between exam-score and own-score mode, shows the
 * cached score and, when a nonzero score is cached, calls loadBatchLevels to fill the batch list.
 * Taps on the score row, the batch row and the strategy buttons all branch on state. Saving in a
 * score screen comes back through onActivityResult and reruns the permission request, which
 * refreshes the score text and the batches.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.BatchInfo;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.GaoKaoScoreInfo;
import com.mivivel.wish.model.MineInfo;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.task.TaskExecutor;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.BottomSheetDialog2;
import com.mivivel.wish.view.CommonDialog;
import com.mivivel.wish.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class GradeActivity extends BaseActivity implements View.OnClickListener {
    private String provinceName;
    private String categoryName;
    private TextView batchText;
    /**
     * Level of the selected batch, or -1 when none is selected; it is passed to StrategyActivity,
     * and loadBatchLevels uses it to re-check the same batch after a reload.
     */
    private int levelId = -1;
    private BottomSheetDialog2 batchDialog;
    /**
     * Available batches shown in the sheet; indexes match adapter positions and the keys of
     * checkedStates.
     */
    private ArrayList<BatchItem> batchItems;
    private BatchAdapter adapter;
    /**
     * Maps list position to whether that batch is checked, with at most one true entry after a
     * tap; get results are unboxed to boolean, so every drawn or tapped position needs an entry.
     */
    private Map<Integer, Boolean> checkedStates;

    private TextView yearText;
    private TextView scoreText;
    private TextView scoreTipText;
    private LinearLayout emptyView;
    /**
     * 0 means the permission lookup failed, 1 that the data is not yet ready, 2 that the features
     * are usable; only applyPermission sets it.
     */
    private int state = 0;
    /**
     * True while a permission request is in flight, so repeated calls do nothing; onAfter clears
     * it.
     */
    private volatile boolean requesting;
    /**
     * Cached scores are held as strings read from WishPreferences, and the value "0" counts as no
     * score entered.
     */
    private String myScore;
    private String gaoKaoScore;
    /**
     * Passed to CompleteGaoKaoScoreActivity; true when the server returned no exam report card.
     */
    private volatile boolean isEdit = false;
    /**
     * Picks exam-score mode or own-score mode, based on the project's data source in
     * applyPermission.
     */
    private boolean isGaoKao = false;
    /**
     * Project id from the permission response, 1 by default; it is sent with strategy launches and
     * batch requests.
     */
    private int projectId = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 comes from openCompleteScore. A save there reruns the permission
        // request, so the score text and batch list are rebuilt from the newly cached score.
        if (data != null) {
            switch (requestCode) {
                case 1000:
                    boolean isSave = data.getBooleanExtra("isSave", false);
                    if (isSave) {
                        requestPermission(9);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.score_lay:
                // The score row fetches the current report from the server and then opens the
                // matching completion screen.
                if (state == 2) {
                    if (isGaoKao) {
                        loadGaoKaoScore();
                    } else {
                        loadMineScore();
                    }
                } else if (state == 1) {
                    // 暂未产出
                    showMessage(getString(R.string.data_no_ready));
                } else {
                    // 权限异常, 重试
                    showRetryDialog();
                }
                break;
            case R.id.batch_lay:
                if (state == 2) {
                    if (isGaoKao) {
                        // Only a cached score of exactly "0" blocks the sheet; a null or empty
                        // cached score passes this check.
                        if (!TextUtils.isEmpty(gaoKaoScore) && "0".equals(gaoKaoScore)) {
                            TipUtils.showToast(this, "请完善成绩");
                            break;
                        }
                    } else {
                        if (!TextUtils.isEmpty(myScore) && "0".equals(myScore)) {
                            TipUtils.showToast(this, "请完善成绩");
                            break;
                        }
                    }
                    // The sheet is shown only if it is not already visible; it is null only before
                    // initBatchDialog runs.
                    if (batchDialog != null && !batchDialog.isShowing()) {
                        batchDialog.show();
                    }
                } else if (state == 1) {
                    // 暂未产出
                    showMessage(getString(R.string.data_no_ready));
                } else {
                    // 权限异常
                    showRetryDialog();
                }
                break;
            // Each of the four buttons passes its advice type, 1 to 4, to StrategyActivity.
            case R.id.iv_grade_one:
                startStrategy(1);
                break;
            case R.id.iv_grade_two:
                startStrategy(2);
                break;
            case R.id.iv_grade_three:
                startStrategy(3);
                break;
            case R.id.iv_grade_four:
                startStrategy(4);
                break;
            case R.id.tv_recommend:
                startActivity(new Intent(this, RecommendPrincipleActivity.class));
                break;
        }
    }

    /**
     * Lets the user rerun the permission request after a failed lookup; cancelling only closes the
     * dialog.
     */
    private void showRetryDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.request_again));
        builder.setPositiveButton(getString(R.string.btn_again), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestPermission(9);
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
     * Opens StrategyActivity only when state is 2, gaoKaoScore is not exactly "0" and the batch
     * label is non-empty. The label is cleared whenever a tap unselects the batch, so an empty
     * label means no batch is chosen.
     */
    private void startStrategy(int adviceType) {
        if (state == 2) {
            if (!TextUtils.isEmpty(gaoKaoScore) && "0".equals(gaoKaoScore)) {
                TipUtils.showToast(this, "请完善成绩");
            } else if (TextUtils.isEmpty(batchText.getText())) {
                TipUtils.showToast(this, "请选择批次");
            } else {
                Intent intent = new Intent(this, StrategyActivity.class);
                intent.putExtra("levelId", levelId);
                intent.putExtra("adviceType", adviceType);
                intent.putExtra("isGaoKao", isGaoKao);
                intent.putExtra("projectId", projectId);
                startActivity(intent);
                // The analytics event is recorded only when the launch happens.
                AVAnalytics.onEvent(this, "2GradeFourBtn");
            }
        } else if (state == 1) {
            // 暂未产出
            showMessage(getString(R.string.data_no_ready));
        } else {
            // 权限异常
            showRetryDialog();
        }
    }

    /**
     * Turns a parsed permission result into state, mode, labels and a batch load; a null result
     * stands for any failed lookup.
     */
    private void applyPermission(PermissionInfo permissionInfo) {
        String projectName = null;
        if (permissionInfo != null && permissionInfo.project != null) {
            projectId = permissionInfo.project.id;
            // Uses the first four characters of the description as the year label, so a
            // description ABCDEF gives ABCD in parentheses. With a shorter description projectName
            // stays null, and the concatenation on the last line renders it as the text null.
            if (permissionInfo.project.description.length() >= 4) {
                projectName = permissionInfo.project.description.substring(0, 4);
            }
            // A college entrance data source of 1 selects exam mode. There, state 2 also needs the
            // predicted line to be ready; otherwise state is 1.
            if (permissionInfo.project.collegeEntranceDatasource == 1) {
                isGaoKao = true;
                scoreTipText.setText("高考成绩");
                if (permissionInfo.data.predictedLineReady == 1
                        && permissionInfo.project.collegeEntranceDatasource == 1) {
                    state = 2;
                } else {
                    state = 1;
                }
                gaoKaoScore = WishPreferences.getGaoKaoScore(this);
                // Only a cached nonzero score is shown and triggers the batch load. For example
                // "560" gives 560, the score suffix, a space, then province and category.
                // Otherwise the score text keeps its layout default and the batch list stays
                // empty.
                if (!TextUtils.isEmpty(gaoKaoScore) && !"0".equals(gaoKaoScore)) {
                    scoreText.setText(gaoKaoScore + "分" + " " + provinceName + categoryName);
                    loadBatchLevels(projectId);
                }
            } else {
                isGaoKao = false;
                scoreTipText.setText("我的成绩");
                // In own-score mode, state 2 needs both the predicted line and the simulate data
                // source to be 1.
                if (permissionInfo.data.predictedLineReady == 1
                        && permissionInfo.project.simulateDatasource == 1) {
                    state = 2;
                } else {
                    state = 1;
                }
                myScore = WishPreferences.getUserScore(this);
                if (!TextUtils.isEmpty(myScore) && !"0".equals(myScore)) {
                    scoreText.setText(myScore + "分" + " " + provinceName + categoryName);
                    loadBatchLevels(projectId);
                }
            }
        } else {
            // A null result comes from a network error, a failed status or a missing project. It
            // sets state 0, so every action then offers the retry dialog.
            projectName = "--";
            isGaoKao = false;
            scoreTipText.setText("出错了");
            state = 0;
            scoreText.setText("--" + "分" + " " + provinceName + categoryName);
        }
        yearText.setText("(" + projectName + "年)");
    }

    /**
     * Caches the server's total score locally before opening the completion screen, so
     * applyPermission shows it when it reruns after a save. A null report card is still placed in
     * the bundle and leaves the cache unchanged.
     */
    private void openCompleteScore(UserScore userScore) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("userScore", userScore);
        if (userScore != null) {
            if (isGaoKao) {
                WishPreferences.setGaoKaoScore(this, userScore.total + "");
            } else {
                WishPreferences.setUserScore(this, userScore.total + "");
            }
        }
        Intent intent = null;
        // Only the exam-score screen receives isEdit.
        if (isGaoKao) {
            intent = new Intent(this, CompleteGaoKaoScoreActivity.class);
            intent.putExtra("isEdit", isEdit);
        } else {
            intent = new Intent(this, CompleteScoreActivity.class);
        }
        intent.putExtras(bundle);
        // onActivityResult matches on request code 1000.
        startActivityForResult(intent, 1000);
    }

    /**
     * One-button dialog, used when state is 1.
     */
    private void showMessage(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.dialog_title).setMessage(message)
                .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade);
        TextView tvTitle = (TextView) findViewById(R.id.action_title);
        ImageView ivBack = (ImageView) findViewById(R.id.action_back);
        ivBack.setOnClickListener(this);
        tvTitle.setText("冲收稳保");
        ImageView gradeOne = (ImageView) findViewById(R.id.iv_grade_one);
        ImageView gradeTwo = (ImageView) findViewById(R.id.iv_grade_two);
        ImageView gradeThree = (ImageView) findViewById(R.id.iv_grade_three);
        ImageView gradeFour = (ImageView) findViewById(R.id.iv_grade_four);
        gradeOne.setOnClickListener(this);
        gradeTwo.setOnClickListener(this);
        gradeThree.setOnClickListener(this);
        gradeFour.setOnClickListener(this);
        TextView tvRecommend = (TextView) findViewById(R.id.tv_recommend);
        tvRecommend.setOnClickListener(this);
        RelativeLayout scoreLayout = (RelativeLayout) findViewById(R.id.score_lay);
        RelativeLayout batchLayout = (RelativeLayout) findViewById(R.id.batch_lay);
        scoreLayout.setOnClickListener(this);
        batchLayout.setOnClickListener(this);
        scoreText = (TextView) findViewById(R.id.tv_score);
        scoreTipText = (TextView) findViewById(R.id.score_tip);
        batchText = (TextView) findViewById(R.id.tv_batch);
        yearText = (TextView) findViewById(R.id.tv_project);

        // Province and category are read once here and appended to every score label built in
        // applyPermission.
        provinceName = WishPreferences.getArea(this);
        categoryName = AppInfo.getEnrollTypeName(this, WishPreferences.getSubjectType(this));
        levelId = -1;
        // Position 0 starts as false; loadBatchLevels writes an entry for each loaded batch.
        checkedStates = new HashMap<Integer, Boolean>();
        checkedStates.put(0, false);
        adapter = new BatchAdapter(this);

        // The dialog and adapter must exist before requestPermission runs, because its result can
        // call loadBatchLevels, which updates the adapter and emptyView.
        initBatchDialog();
        requestPermission(9);
    }

    /**
     * Builds the batch bottom sheet once; loadBatchLevels toggles the emptyView inside it.
     */
    private void initBatchDialog() {
        batchDialog = new BottomSheetDialog2(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_batch, null);
        ListView batchList = (ListView) contentView.findViewById(R.id.lv_batch);
        emptyView = (LinearLayout) contentView.findViewById(R.id.ll_no_data);
        batchDialog.setContentView(contentView);
        CommonUtils.setupBottomSheet(contentView);

        batchList.setAdapter(adapter);
        batchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping the checked batch clears the selection, and tapping any other batch
                // checks only that one. With three batches, tapping position 1 gives false, true,
                // false and sets levelId to that batch's level. Tapping it again gives all false,
                // levelId -1 and an empty label.
                if (checkedStates.get(position)) {
                    levelId = -1;
                    batchText.setText("");
                    for (int i = 0; i < batchItems.size(); i++) {
                        checkedStates.put(i, false);
                    }
                } else {
                    levelId = batchItems.get(position).level;
                    batchText.setText(batchItems.get(position).levelName);
                    for (int i = 0; i < batchItems.size(); i++) {
                        if (i == position) {
                            checkedStates.put(i, true);
                        } else {
                            checkedStates.put(i, false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // The sheet closes from a background task after a 100 ms pause, posted back to the
                // UI thread, which leaves time for the refreshed row to be drawn before it closes.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                batchDialog.dismiss();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Draws batches from the list given to setItems and reads the shared checkedStates map for the
     * check mark; getCount is 0 until items are set.
     */
    private class BatchAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<BatchItem> items;

        BatchAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        /**
         * Returns null before setItems is called; otherwise the position must lie inside the list.
         */
        public BatchItem getBatchItem(int position) {
            return items == null ? null : items.get(position);
        }

        void setItems(List<BatchItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getBatchItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids refer to the current filtered list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder kept in the view's tag, so every binding must
            // set both the checked state and the icon background.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_preference_select, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(getBatchItem(position).levelName);
            if (checkedStates.get(position)) {
                holder.nameView.setChecked(true);
                holder.statusView.setBackgroundResource(R.drawable.accord_yes);
            } else {
                holder.nameView.setChecked(false);
                // Resource 0 removes the background, clearing any icon left over from a recycled
                // row.
                holder.statusView.setBackgroundResource(0);
            }
            return convertView;
        }

        class ViewHolder {
            CheckedTextView nameView;
            ImageView statusView;

            public ViewHolder(View view) {
                nameView = (CheckedTextView) view.findViewById(R.id.tv_name);
                statusView = (ImageView) view.findViewById(R.id.iv_status);
            }
        }
    }

    /**
     * The parameter shadows the projectId field. Its value is sent as the type parameter, and the
     * field is updated only from the response.
     */
    private void requestPermission(int projectId) {
        if (!requesting) {
            requesting = true;
            String sn = WishPreferences.getSn();
            // Without a session sn, the user is sent to login and this screen closes.
            if (TextUtils.isEmpty(sn)) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "" + projectId);
            PostFormBuilder builder = HttpUtils.post()
                    .url("https://api.service.example/api/2.0/admission/vip/restrictions/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            // onAfter hides the loading indicator and clears the in-flight flag, whether the
            // request succeeded or failed.
            builder.params(params).build().execute(new JsonCallback() {
                @Override
                public void onBefore(Request request, int id) {
                    showLoading();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request still resets the screen to the error state; if the network
                    // handler does not take the error, a generic toast is shown.
                    applyPermission(null);
                    if (!NetworkErrorHandler.handleError(GradeActivity.this, e)) {
                        TipUtils.showToast(GradeActivity.this, getString(R.string.other_error));
                    }
                }

                public void handleResult(ResultInfo resultInfo, int id) {
                    // Status 1 with a result counts as success, and the result is parsed from its
                    // string form into PermissionInfo.
                    if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                        PermissionInfo permissionInfo = JSONObject.parseObject(
                                resultInfo.result.toString(), PermissionInfo.class);
                        applyPermission(permissionInfo);
                    } else {
                        applyPermission(null);
                        // Response code 10001 also sends the user to login and closes this screen.
                        if (resultInfo != null && resultInfo.code == 10001) {
                            Intent intent = new Intent(GradeActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResult((ResultInfo) response, id);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    hideLoading();
                    requesting = false;
                }
            });
        }
    }

    /**
     * Fetches the project's batch levels, keeps only the available ones and refreshes the sheet,
     * keeping the current selection checked if its level is still listed.
     */
    private void loadBatchLevels(int projectId) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        PostFormBuilder builder = HttpUtils.post()
                .url("https://api.service.example/api/2.0/data4college/project/level.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addParams("projectId", String.valueOf(projectId));
        builder.build().execute(new JsonCallback() {
            @Override
            public void onBefore(Request request, int id) {
                showLoading();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (!NetworkErrorHandler.handleError(GradeActivity.this, e)) {
                    TipUtils.showToast(GradeActivity.this, getString(R.string.other_error));
                }
            }

            public void handleResult(ResultInfo resultInfo, int id) {
                if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                    BatchInfo batchInfo = JSONObject.parseObject(
                            resultInfo.result.toString(), BatchInfo.class);
                    // An empty or missing detail list leaves the previous items and check states
                    // in place.
                    if (batchInfo != null && batchInfo.detail != null && batchInfo.detail.size() > 0) {
                        batchItems = new ArrayList<BatchItem>();
                        for (int i = 0; i < batchInfo.detail.size(); i++) {
                            // Unavailable batches are dropped, so positions refer to the filtered
                            // list, not the server's list.
                            if (batchInfo.detail.get(i).available) {
                                batchItems.add(batchInfo.detail.get(i));
                            }
                        }
                        for (int i = 0; i < batchItems.size(); i++) {
                            // Re-checks the batch whose level equals levelId and unchecks the
                            // rest.
                            if (levelId == batchItems.get(i).level) {
                                checkedStates.put(i, true);
                            } else {
                                checkedStates.put(i, false);
                            }
                        }
                        adapter.setItems(batchItems);
                        adapter.notifyDataSetChanged();
                    }
                } else if (resultInfo != null && resultInfo.status == 0) {
                    // Status 0 shows the server message; other failures show nothing here.
                    TipUtils.showToast(GradeActivity.this, resultInfo.msg);
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResult((ResultInfo) response, id);
            }

            @Override
            public void onAfter(int id) {
                hideLoading();
                // After any outcome, errors included, the empty view follows the adapter count.
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fetches the account's own report card and opens CompleteScoreActivity with it, or with null
     * when the response has none; a status 0 response shows the server message instead.
     */
    private void loadMineScore() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        PostFormBuilder builder = HttpUtils.post()
                .url("https://api.service.example/api/2.0/account/mine.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson());
        builder.build().execute(new JsonCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showLoading();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (!NetworkErrorHandler.handleError(GradeActivity.this, e)) {
                    TipUtils.showToast(GradeActivity.this, getString(R.string.other_error));
                }
            }

            public void handleResult(ResultInfo resultInfo, int id) {
                if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                    MineInfo mineInfo = JSONObject.parseObject(
                            resultInfo.result.toString(), MineInfo.class);
                    if (mineInfo != null && mineInfo.reportCard != null) {
                        openCompleteScore(mineInfo.reportCard);
                    } else {
                        openCompleteScore(null);
                    }
                } else if (resultInfo != null && resultInfo.status == 0) {
                    TipUtils.showToast(GradeActivity.this, resultInfo.msg);
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResult((ResultInfo) response, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                hideLoading();
            }
        });
    }

    /**
     * Fetches the exam report card. When the response has none, isEdit is set to true before the
     * exam completion screen opens; when a card is present, isEdit is set to false.
     */
    private void loadGaoKaoScore() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        PostFormBuilder builder = HttpUtils.post()
                .url("https://api.service.example/api/2.0/biz/ncee/report/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson());
        builder.build().execute(new JsonCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showLoading();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (!NetworkErrorHandler.handleError(GradeActivity.this, e)) {
                    TipUtils.showToast(GradeActivity.this, getString(R.string.other_error));
                }
            }

            public void handleResult(ResultInfo resultInfo, int id) {
                if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                    GaoKaoScoreInfo gaoKaoInfo = JSONObject.parseObject(
                            resultInfo.result.toString(), GaoKaoScoreInfo.class);
                    // isEdit must be set before openCompleteScore, which reads it into the intent.
                    if (gaoKaoInfo != null && gaoKaoInfo.nceeReportCard != null) {
                        isEdit = false;
                        openCompleteScore(gaoKaoInfo.nceeReportCard);
                    } else {
                        isEdit = true;
                        openCompleteScore(null);
                    }
                } else if (resultInfo != null && resultInfo.status == 0) {
                    TipUtils.showToast(GradeActivity.this, resultInfo.msg);
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResult((ResultInfo) response, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                hideLoading();
            }
        });
    }
}
