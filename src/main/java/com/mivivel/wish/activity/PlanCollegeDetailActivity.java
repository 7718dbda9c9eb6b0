/*
 * Shows one university's enrollment plan at a given level, with its majors in a scrollable table
 * and a bottom button for the admission probability. onCreate reads the university, project and
 * level from the launching intent, builds the major adapter and calls loadCollegeDetail. That
 * request's callback sets charging, vipMember and scoreAction, which the bottom button and the
 * major-selection listener read afterwards. Score screens are started with request code 1000, and
 * a saved score triggers a reload. Leaving returns result code 1000 with a needRefresh flag that
 * tells the caller whether anything reloaded.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.MajorPlanAdapter2;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.MajorListener;
import com.mivivel.wish.model.EnrollCollegeItem;
import com.mivivel.wish.model.MajorCollegeInfo;
import com.mivivel.wish.model.MajorItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;
import com.mivivel.wish.view.DisPatchRecyclerView;
import com.mivivel.wish.view.HVScrollView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class PlanCollegeDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both are set in onCreate: projectId from the intent extra, defaulting to 0, and userType
     * from the stored area id. A userType of 50 shows the own-major column and turns on course
     * display in the adapter.
     */
    public int projectId;
    public int userType;
    private String universityId;
    private int levelId;
    private String levelName;
    private TextView collegeNameView;
    private TextView collegeCodeView;
    private TextView planNameView;
    private TextView totalPlanView;
    private CheckedTextView probabilityView;
    private HVScrollView hScrollView;
    private RelativeLayout noDataView;
    private MajorPlanAdapter2 majorAdapter;
    /**
     * Shared by reference with the adapter built in onCreate; each load with majors puts false at
     * every index from 0 to majorCount − 1.
     */
    private SparseBooleanArray checkedMajors;  //专业选中的状态
    private int majorCount;   // 该学校下所有专业的数量
    /**
     * Built in onCreate from the intent extras and passed as a Parcelable to the enrollment-result
     * screen; a reply that carries a university name overwrites its name.
     */
    private EnrollCollegeItem collegeItem;
    /**
     * Set true when membership.level is at least 2. Only the paid non-VIP branch sets it back to
     * false, so a free project keeps whatever value it had before.
     */
    private boolean vipMember = false;
    /**
     * Assigned on each parsed reply and read by the major listener. Before the first reply it is
     * false, so a tap on a major at that point goes down the paid path.
     */
    private boolean charging;  // 为true时表示项目免费
    /**
     * Becomes true once a saved score or an isVIP intent triggers a reload, and is handed back to
     * the caller on both exit paths.
     */
    private boolean needRefresh = false;
    private int scoreAction = 0;  // 0：无需完善成绩；1：打开CompleteScoreActivity；2：打开CompleteGaoKaoScoreActivity

    /**
     * Confirming dismisses the dialog, opens the VIP screen with from 9 and logs a sure event;
     * cancelling logs a cancel event and dismisses. The VIP screen is not started for a result, so
     * the only membership-driven reload here is the isVIP handling in onNewIntent.
     */
    private void showVipDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.open_vip_info));
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent vipIntent = new Intent(PlanCollegeDetailActivity.this, VIPOpenActivity.class);
                vipIntent.putExtra("from", 9);
                startActivity(vipIntent);
                AVAnalytics.onEvent(PlanCollegeDetailActivity.this, "4PlanCollegeDetailVip", "sure");
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AVAnalytics.onEvent(PlanCollegeDetailActivity.this, "4PlanCollegeDetailVip", "cancel");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 完善成绩对话框
     */
    private void showScoreDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.complete_score_info));
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Request code 1000 routes the returned result to onActivityResult, and the
                // CompleteGaoKaoScoreActivity screen also gets isEdit true. With scoreAction 0,
                // the OK button only dismisses the dialog.
                if (scoreAction == 1) {
                    Intent intent = new Intent(PlanCollegeDetailActivity.this, CompleteScoreActivity.class);
                    startActivityForResult(intent, 1000);
                } else if (scoreAction == 2) {
                    Intent intent = new Intent(PlanCollegeDetailActivity.this, CompleteGaoKaoScoreActivity.class);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 1000);
                }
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
     * Posts the university search request and fills the header, the bottom button and the major
     * table from the reply. Parameters are sent only when meaningful: a projectId above 0, a
     * levelId above 0 (the extra defaults to −1, so a missing level is left out) and a non-empty
     * universityId. Called from onCreate, after a saved score, and from onNewIntent.
     */
    private void loadCollegeDetail() {
        String sn = WishPreferences.getSn();
        // With no stored sn there is no session to send, so the user goes to login and this screen
        // closes.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        if (projectId > 0) {
            params.put("projectId", String.valueOf(projectId));
        }
        if (levelId > 0) {
            params.put("levelId", String.valueOf(levelId));
        }
        if (!TextUtils.isEmpty(universityId)) {
            params.put("universityId", universityId);
        }
        HttpUtils.post()
                .url("https://api.admission.example/api/2.0/admission/search/university/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    public void handleResult(ResultInfo result, int id) {
                        LogConfig.parseCode("=======plan college detail: " + JSONObject.toJSONString(result));
                        MajorCollegeInfo collegeInfo = null;
                        // Only status 1 with a non-null result is parsed; any other reply changes
                        // nothing on screen apart from the no-data check in onAfter.
                        if (result != null && result.status == 1 && result.result != null) {
                            collegeInfo = JSONObject.parseObject(result.result.toString(), MajorCollegeInfo.class);
                            if (collegeInfo != null) {
                                // 如果有收费项目，优先判断收费项目；否则判断会员。
                                if (collegeInfo.university != null) {
                                    if (!TextUtils.isEmpty(collegeInfo.university.name)) {
                                        collegeItem.name = collegeInfo.university.name;
                                        collegeNameView.setText("(" + levelName + ")" + collegeInfo.university.name);
                                        planNameView.setText("(" + levelName + ")" + collegeInfo.university.name);
                                    }
                                    if (!TextUtils.isEmpty(collegeInfo.university.code)) {
                                        collegeCodeView.setText(collegeInfo.university.code);
                                    }
                                    if (collegeInfo.university.enrollment != null) {
                                        totalPlanView.setText("总计划: " + collegeInfo.university.enrollment + "人");
                                    } else {
                                        totalPlanView.setText("总计划: -人");
                                    }
                                }
                                if (collegeInfo.membership != null && collegeInfo.membership.level >= 2) {
                                    vipMember = true;
                                }
                                // 判断项目是否收费
                                if (collegeInfo.project != null) {
                                    if (collegeInfo.project.charging == 0) {  // 免费项目
                                        charging = true;
                                        // 该页面中不显示专业中的概率，隐藏该view
                                        majorAdapter.setProbabilityHidden(true);
                                        // A transcriptComplete of 100 or more counts as complete,
                                        // and the same rule repeats in the paid-VIP and
                                        // missing-project branches. The button then shows the
                                        // probability and is disabled, so 72 reads 72% and null
                                        // reads -. Below 100 it becomes an enabled, checked 完善成绩
                                        // button.
                                        if (collegeInfo.transcriptComplete >= 100) {   // 如果用户的成绩已经完善，底部按钮显示概率
                                            scoreAction = 0;
                                            probabilityView.setText(collegeInfo.probability != null ? collegeInfo.probability + "%" : "-");
                                            probabilityView.setEnabled(false);
                                            probabilityView.setChecked(false);
                                        } else {  // 如果用户的成绩未完善，底部按钮显示完善成绩；并且不能查看概率。
                                            // A collegeEntranceDatasource of 1 selects the
                                            // CompleteGaoKaoScoreActivity screen (scoreAction 2);
                                            // any other value selects CompleteScoreActivity
                                            // (scoreAction 1).
                                            if (collegeInfo.project.collegeEntranceDatasource == 1) {  // 如果是高考成绩项目
                                                scoreAction = 2;
                                            } else {  // 其他项目
                                                scoreAction = 1;
                                            }
                                            probabilityView.setText("完善成绩");
                                            probabilityView.setEnabled(true);
                                            probabilityView.setChecked(true);
                                        }
                                    } else {  // 付费项目
                                        charging = false;
                                        majorAdapter.setProbabilityHidden(false);
                                        if (collegeInfo.membership != null) {
                                            if (collegeInfo.membership.level >= 2) {
                                                vipMember = true;
                                                majorAdapter.setProbabilityViewable(true);
                                                if (collegeInfo.transcriptComplete >= 100) {   // 如果用户的成绩已经完善，底部按钮显示概率
                                                    scoreAction = 0;
                                                    probabilityView.setText(collegeInfo.probability != null ? collegeInfo.probability + "%" : "-");
                                                    probabilityView.setEnabled(false);
                                                    probabilityView.setChecked(false);
                                                } else {  // 如果用户的成绩未完善，底部按钮显示完善成绩
                                                    if (collegeInfo.project.collegeEntranceDatasource == 1) {  // 如果是高考成绩项目
                                                        scoreAction = 2;
                                                    } else {  // 其他项目
                                                        scoreAction = 1;
                                                    }
                                                    probabilityView.setText("完善成绩");
                                                    probabilityView.setEnabled(true);
                                                    probabilityView.setChecked(true);
                                                }
                                            } else {  // 非VIP
                                                vipMember = false;
                                                majorAdapter.setProbabilityViewable(false);
                                                probabilityView.setText("查看");
                                                probabilityView.setEnabled(true);
                                                probabilityView.setChecked(true);
                                            }
                                        }
                                    }
                                } else {  // 免费项目
                                    // With no project in the reply, an incomplete score always
                                    // maps to scoreAction 1, with no data-source check.
                                    charging = true;
                                    // 该页面中不显示专业中的概率，隐藏该view
                                    majorAdapter.setProbabilityHidden(true);
                                    if (collegeInfo.transcriptComplete >= 100) {   // 如果用户的成绩已经完善，底部按钮显示概率
                                        scoreAction = 0;
                                        probabilityView.setText(collegeInfo.probability != null ? collegeInfo.probability + "%" : "-");
                                        probabilityView.setEnabled(false);
                                        probabilityView.setChecked(false);
                                    } else {  // 如果用户的成绩未完善，底部按钮显示完善成绩；并且不能查看概率。
                                        scoreAction = 1;
                                        probabilityView.setText("完善成绩");
                                        probabilityView.setEnabled(true);
                                        probabilityView.setChecked(true);
                                    }
                                }

                                // The adapter's list is replaced only when majors are present; an
                                // empty or missing list keeps the previous majors through the
                                // refresh. For three majors, keys 0, 1 and 2 are set to unchecked.
                                if (collegeInfo.majors != null && collegeInfo.majors.list != null && collegeInfo.majors.list.size() > 0) {
                                    majorCount = collegeInfo.majors.list.size();
                                    // 初始化选中情况为未选中状态
                                    for (int i = 0; i < majorCount; i++) {
                                        checkedMajors.put(i, false);
                                    }
                                    majorAdapter.setMajors(collegeInfo.majors.list);
                                }
                                majorAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // When NetworkErrorHandler.handle returns true, the error is taken as
                        // already dealt with and the generic toast is skipped.
                        if (NetworkErrorHandler.handle(PlanCollegeDetailActivity.this, e)) {
                            return;
                        }
                        TipUtils.showToast(PlanCollegeDetailActivity.this, getString(R.string.other_error));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                        // The adapter's item count decides which view is visible: zero shows the
                        // no-data layout and hides the scroll table, and any other count does the
                        // reverse.
                        if (majorAdapter.getItemCount() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            hScrollView.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                            hScrollView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored. For request 1000, only an isSave of true marks
        // needRefresh and reloads.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1000:
                boolean saveSuccess = data.getBooleanExtra("isSave", false);
                if (saveSuccess) {
                    needRefresh = true;
                    loadCollegeDetail();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar back button both return result code 1000 with needRefresh, so the
        // caller learns whether this screen reloaded after a score or VIP change.
        Intent intent = new Intent();
        intent.putExtra("needRefresh", needRefresh);
        setResult(1000, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back: {
                Intent intent = new Intent();
                intent.putExtra("needRefresh", needRefresh);
                setResult(1000, intent);
                finish();
            }
            break;
            case R.id.tv_college_luqu: {
                Bundle bundle = new Bundle();
                bundle.putParcelable("collegeItem", collegeItem);
                Intent intent = new Intent(this, EnrollCollegeResultActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                AVAnalytics.onEvent(this, "4PlanCollegeDetailEnroll");
            }
            break;
            case R.id.tv_college_probability:
                // Opens the same score screens as the score dialog, with request code 1000. With
                // scoreAction 0 the VIP dialog opens instead; the non-VIP paid branch never sets
                // scoreAction, so from its initial 0 a tap lands here.
                if (scoreAction == 1) {
                    Intent intent = new Intent(this, CompleteScoreActivity.class);
                    startActivityForResult(intent, 1000);
                } else if (scoreAction == 2) {
                    Intent intent = new Intent(this, CompleteGaoKaoScoreActivity.class);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 1000);
                } else {
                    showVipDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_college_detail);

        findViewById(R.id.action_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(getString(R.string.plan_college_detail));

        noDataView = (RelativeLayout) findViewById(R.id.no_data);
        hScrollView = (HVScrollView) findViewById(R.id.h_scroll);
        collegeNameView = (TextView) findViewById(R.id.tv_college_name);
        planNameView = (TextView) findViewById(R.id.tv_plan_name);
        collegeCodeView = (TextView) findViewById(R.id.tv_college_code);
        totalPlanView = (TextView) findViewById(R.id.tv_total_plan);
        TextView ownMajorView = (TextView) findViewById(R.id.tv_major_own);
        TextView areaSubject = (TextView) findViewById(R.id.plan_area_subject);

        TextView enrollResultView = (TextView) findViewById(R.id.tv_college_luqu);
        enrollResultView.setOnClickListener(this);
        probabilityView = (CheckedTextView) findViewById(R.id.tv_college_probability);
        probabilityView.setOnClickListener(this);
        DisPatchRecyclerView majorRecyclerView = (DisPatchRecyclerView) findViewById(R.id.rcv_major);

        checkedMajors = new SparseBooleanArray();

        userType = WishPreferences.getAreaId(this);

        Intent intent = getIntent();
        universityId = intent.getStringExtra("universityId");
        projectId = intent.getIntExtra("projectId", 0);
        // universityId is required for the request, so without it the screen closes before any
        // view is filled.
        if (TextUtils.isEmpty(universityId)) {
            finish();
            return;
        }
        levelId = intent.getIntExtra("levelId", -1);
        String collegeName = intent.getStringExtra("value");
        levelName = intent.getStringExtra("levelName");
        // Shown as (levelName)collegeName from the extras until the reply arrives;
        // loadCollegeDetail replaces both texts when the reply carries a university name.
        collegeNameView.setText("(" + levelName + ")" + collegeName);
        planNameView.setText("(" + levelName + ")" + collegeName);
        collegeItem = new EnrollCollegeItem();
        collegeItem.name = collegeName;
        collegeItem.universityId = universityId;
        collegeItem.level = levelId;
        collegeItem.levelName = levelName;
        ownMajorView.setVisibility(userType == 50 ? View.VISIBLE : View.GONE);
        //获取省份、科类信息
        String province = WishPreferences.getArea(this);
        String examCategory = AppInfo.getEnrollTypeName(this, WishPreferences.getSubjectType(this));

        if (!TextUtils.isEmpty(province)) {
            // Unlike the plan entry screen, the province and category are joined here without a
            // space.
            areaSubject.setText("(" + province + examCategory + ")");
        }

        majorAdapter = new MajorPlanAdapter2(this, checkedMajors);
        majorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        majorAdapter.setShowCourse(userType == 50);
        majorRecyclerView.setAdapter(majorAdapter);
        majorAdapter.setListener(new MajorListener() {
            @Override
            public void onPositionSelected(int position) {
            }

            @Override
            public void onMajorSelected(MajorItem major, int status) {
                // 判断项目是否免费
                if (charging) {
                    if (major.transcriptComplete < 100) {  // 成绩未完善
                        showScoreDialog();
                    }
                } else {  // 付费项目
                    if (vipMember) {
                        if (major.transcriptComplete < 100) {  // 成绩未完善
                            showScoreDialog();
                        }
                    } else {  // 非VIP
                        showVipDialog();
                    }
                }
            }
        });
        // The first load runs only here, after the adapter and listener exist, since its callback
        // writes to the adapter.
        loadCollegeDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An isVIP extra of true marks needRefresh and reloads, so a new membership level shows up
        // in the probability button and the major table.
        if (intent != null) {
            boolean isOpenVip = intent.getBooleanExtra("isVIP", false);
            if (isOpenVip) {
                needRefresh = true;
                loadCollegeDetail();
            }
        }
    }
}
