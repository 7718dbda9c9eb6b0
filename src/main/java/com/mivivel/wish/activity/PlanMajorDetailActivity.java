/*
 * Shows the admission plan for one major at one university, using a MajorPlanItem taken from the
 * launching intent. onCreate fills the header text, then sends two form POST requests: one for the
 * major summary and one for the university's major list. The major response decides whether the
 * probability views show a percentage, a prompt to complete scores or a view prompt, and records
 * that choice in probabilityAction, isFree and isVip. The college response sets how the list
 * adapter shows probabilities and fills the list. Clicks read those fields to open a score screen
 * with request code 1000 or a membership dialog, and a saved score or a new intent carrying isVIP
 * reloads both requests and sets needRefresh.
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
import com.mivivel.wish.model.MajorPlanItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.DisPatchRecyclerView;
import com.mivivel.wish.view.HVScrollView;
import com.mivivel.wish.view.CommonDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class PlanMajorDetailActivity extends BaseActivity implements View.OnClickListener {
    // 总计划
    private TextView totalPlanView;
    // 学校代码
    private TextView collegeCodeView;
    // 专业计划
    private TextView majorPlanView;
    // 学制
    private TextView majorStudyView;
    // 语种要求
    private TextView majorLanguageView;
    // 命中率
    private CheckedTextView collegeProbabilityView;
    // 命中率
    private CheckedTextView majorProbabilityView;
    // 选考科目
    private TextView courseRequirementView;

    // 代码
    private TextView majorCodeView;

    private HVScrollView hScrollView;
    private RelativeLayout noDataLayout;

    /**
     * Created in onCreate only when the intent carries a major item; the college response callback
     * writes visibility flags and the major list into it.
     */
    private MajorPlanAdapter2 majorAdapter;

    /**
     * The same instance is handed to the adapter, so the resets done when a list loads are seen by
     * the adapter without passing it again.
     */
    private SparseBooleanArray checkedStates;

    /**
     * majorId, majorName, universityId and levelId are copied from the intent item once in
     * onCreate and reused as request parameters on every reload.
     */
    private String majorId;
    private String majorName;
    private String universityId;
    /**
     * The major request sends this unless it is -1, while the college request sends it only when
     * it is positive, so a level of 0 reaches only the major request.
     */
    private int levelId;
    /**
     * Defaults to 0 when the extra is missing; both requests send it only when it is positive.
     */
    private int projectId;

    /**
     * Built from the intent item and passed as the "collegeItem" parcelable when the
     * admission-result screen is opened.
     */
    private EnrollCollegeItem enrollCollegeItem;

    /**
     * A value of 1 makes probability clicks open CompleteScoreActivity and 2 opens
     * CompleteGaoKaoScoreActivity with isEdit; any other value, including the starting 3, makes
     * clicks show the membership dialog. A value of 0 goes with disabled views, so clicks do not
     * reach it.
     */
    private int probabilityAction = 3;
    /**
     * Set to true when the major response reports a membership level of 2 or more; the shown code
     * never sets it back to false.
     */
    private boolean isVip = false;

    /**
     * Set before each reload and returned to the caller as the "needRefresh" extra when this
     * screen closes.
     */
    private boolean needRefresh = false;

    /**
     * Holds the size of the last non-empty major list and bounds the loop that resets
     * checkedStates.
     */
    private int majorCount;

    //项目是否免费
    private boolean isFree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_major_detail);
        findViewById(R.id.action_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(getString(R.string.plan_major_detail));

        noDataLayout = (RelativeLayout) findViewById(R.id.no_data);

        TextView luquView = (TextView) findViewById(R.id.tv_college_luqu);
        hScrollView = (HVScrollView) findViewById(R.id.h_scroll);
        TextView collegeNameView = (TextView) findViewById(R.id.tv_college_name);
        TextView planNameView = (TextView) findViewById(R.id.tv_plan_name);
        collegeCodeView = (TextView) findViewById(R.id.tv_college_code);
        totalPlanView = (TextView) findViewById(R.id.tv_total_plan);
        TextView majorCourseView = (TextView) findViewById(R.id.tv_major_couse);
        TextView planAreaView = (TextView) findViewById(R.id.plan_area_subject);
        luquView.setOnClickListener(this);

        collegeProbabilityView = (CheckedTextView) findViewById(R.id.tv_college_probability);
        collegeProbabilityView.setOnClickListener(this);

        TextView majorNameView = (TextView) findViewById(R.id.tv_major_name);
        majorProbabilityView = (CheckedTextView) findViewById(R.id.tv_major_probability);
        majorProbabilityView.setOnClickListener(this);

        majorCodeView = (TextView) findViewById(R.id.tv_major_code);

        majorPlanView = (TextView) findViewById(R.id.tv_major_plan);
        majorStudyView = (TextView) findViewById(R.id.tv_major_study);
        majorLanguageView = (TextView) findViewById(R.id.tv_major_language);

        courseRequirementView = (TextView) findViewById(R.id.tv_major_own);

        DisPatchRecyclerView majorRecycleView = (DisPatchRecyclerView) findViewById(R.id.rcv_major);
        checkedStates = new SparseBooleanArray();
        // The caller must put the major item under "majorItem"; without it the screen finishes at
        // once and no request is sent.
        Intent intent = getIntent();
        projectId = intent.getIntExtra("projectId", 0);
        MajorPlanItem majorPlanItem = intent.getParcelableExtra("majorItem");
        if (majorPlanItem != null) {
            majorId = majorPlanItem.majorId;
            levelId = majorPlanItem.level;
            universityId = majorPlanItem.universityId;
            majorName = majorPlanItem.majorName;
            String universityName = majorPlanItem.universityName;
            String levelName = majorPlanItem.levelName;

            // The college and plan titles both use the same "(level)name" form, for example level
            // "A" and university "B" give "(A)B".
            collegeNameView.setText("(" + levelName + ")" + universityName);
            planNameView.setText("(" + levelName + ")" + universityName);
            majorNameView.setText(majorName);

            enrollCollegeItem = new EnrollCollegeItem();
            enrollCollegeItem.name = universityName;
            enrollCollegeItem.universityId = universityId;
            enrollCollegeItem.level = levelId;
            enrollCollegeItem.levelName = levelName;

            // The course-requirement text, its header and the adapter's course column are shown
            // only when the stored area id equals 50.
            int areaId = WishPreferences.getAreaId(this);

            courseRequirementView.setVisibility(areaId == 50 ? View.VISIBLE : View.GONE);
            majorCourseView.setVisibility(areaId == 50 ? View.VISIBLE : View.GONE);

            String perferenceArea = WishPreferences.getArea(this);
            int subjectType = WishPreferences.getSubjectType(this);
            String gradeName = AppInfo.getEnrollTypeName(this, subjectType);
            // The area and subject label is written only when a stored area exists; otherwise the
            // layout's own text stays.
            if (!TextUtils.isEmpty(perferenceArea)) {
                planAreaView.setText("(" + perferenceArea + gradeName + ")");
            }

            // The adapter is created before either request is sent, because both response
            // callbacks call into it.
            majorAdapter = new MajorPlanAdapter2(this, checkedStates);

            majorRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            majorAdapter.setShowCourse(areaId == 50);
            majorRecycleView.setAdapter(majorAdapter);

            // onPositionSelected does nothing; only selecting a major reacts.
            majorAdapter.setListener(new MajorListener() {
                @Override
                public void onPositionSelected(int position) {

                }

                @Override
                public void onMajorSelected(MajorItem majorItem, int action) {
                    // For a free project or a member, an item with transcriptComplete below 100
                    // brings up the complete-score dialog, and a complete item does nothing. For
                    // everyone else the membership dialog appears. The action argument is not
                    // read.
                    if(isFree) {
                        if(majorItem.transcriptComplete < 100){
                            showCompleteScoreDialog();
                        }
                    }else if(isVip){
                        if(majorItem.transcriptComplete < 100){
                            showCompleteScoreDialog();
                        }
                    }else{
                        hideStatusBarIfNeeded();
                    }
                }
            });

            // Both requests start together and may finish in either order; each shows and hides
            // the loading view on its own.
            loadMajorDetail();

            loadCollegeDetail();
        } else {
            // Without an item there is nothing to query, so the screen closes instead of showing
            // empty fields.
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with isVIP true triggers a reload; this covers returning from the
        // membership screen while this activity is reused.
        if (intent != null) {
            boolean isVIP = intent.getBooleanExtra("isVIP", false);
            if (isVIP) {
                needRefresh = true;
                //刷新数据
                loadMajorDetail();
                loadCollegeDetail();
            }
        }
    }

    /**
     * Asks the user to open membership. OK starts VIPOpenActivity with from=10 and logs "sure"
     * under the event "4PlanMajorDetailVip", and Cancel only logs "cancel".
     */
    private void hideStatusBarIfNeeded() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.open_vip_info));
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent openIntent = new Intent(PlanMajorDetailActivity.this, VIPOpenActivity.class);
                openIntent.putExtra("from", 10);
                startActivity(openIntent);
                AVAnalytics.onEvent(PlanMajorDetailActivity.this, "4PlanMajorDetailVip", "sure");
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AVAnalytics.onEvent(PlanMajorDetailActivity.this, "4PlanMajorDetailVip", "cancel");
            }
        });
        builder.create().show();
    }


    /*完善成绩提示框*/
    private void showCompleteScoreDialog() {
        // Asks the user to complete scores; the chosen screen depends on probabilityAction as set
        // by the last major response.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.complete_score_info));
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With probabilityAction 0 or 3, OK only closes the dialog and opens nothing.
                if(probabilityAction == 1){
                    Intent completeIntent = new Intent(PlanMajorDetailActivity.this, CompleteScoreActivity.class);
                    startActivityForResult(completeIntent, 1000);
                }else if(probabilityAction == 2){
                    Intent completeHighScoreIntent = new Intent(PlanMajorDetailActivity.this, CompleteGaoKaoScoreActivity.class);
                    completeHighScoreIntent.putExtra("isEdit", true);
                    startActivityForResult(completeHighScoreIntent, 1000);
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
     * Requests the major summary and uses it to fill the plan fields and set the probability views
     * and state fields.
     */
    private void loadMajorDetail() {
        String sn = WishPreferences.getSn();
        // With no stored sn the user is sent to login and this screen closes, so no request runs;
        // loadCollegeDetail repeats this check, so a missing sn starts the login screen once per
        // call.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            String url = "https://api.admission.example/api/2.0/admission/search/major/show.json";
            Map<String, String> params = new HashMap<>();
            // Parameters are added only when they carry a value, so the server receives just the
            // known keys.
            if (projectId > 0) {
                params.put("projectId", String.valueOf(projectId));
            }
            if (levelId != -1) {
                params.put("levelId", String.valueOf(levelId));
            }
            if (!TextUtils.isEmpty(majorId)) {
                params.put("majorId", majorId);
            }
            if (!TextUtils.isEmpty(universityId)) {
                params.put("universityId", universityId);
            }
            // The post builder result is cast to PostFormBuilder so that form params can be
            // attached; the sn header carries the login value.
            PostFormBuilder builder = (PostFormBuilder) HttpUtils.post().url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(params).build().execute(new JsonCallback() {
                public void handleResult(ResultInfo info, int id) {
                    // Only a status of 1 with a non-null result is used; any other response leaves
                    // every view as it was.
                    if (info != null && info.status == 1) {
                        if (info.result != null) {
                            String result = info.result.toString();
                            // The result object is turned back into a JSON string and parsed again
                            // so it maps onto the MajorPlanItem fields.
                            MajorPlanItem summaryItem = JSONObject.parseObject(result, MajorPlanItem.class);
                            if (summaryItem != null) {
                                if (!TextUtils.isEmpty(summaryItem.majorCourseRequirement)) {
                                    courseRequirementView.setText(String.format("选考科目: %s", summaryItem.majorCourseRequirement));
                                } else {
                                    courseRequirementView.setText("选考科目: -");
                                }

                                // A missing enrollment shows "-" in place of the number, keeping
                                // the "人" unit; each field below uses "-" in the same way.
                                if (summaryItem.university.enrollment != null) {
                                    totalPlanView.setText("总计划: " + summaryItem.university.enrollment + "人");
                                } else {
                                    totalPlanView.setText("总计划: -人");
                                }

                                collegeCodeView.setText(!TextUtils.isEmpty(summaryItem.university.code) ? summaryItem.university.code : "-");
                                if (!TextUtils.isEmpty(summaryItem.code)) {
                                    majorCodeView.setText(String.format("代码: %s", summaryItem.code));
                                } else {
                                    majorCodeView.setText("代码: -");
                                }
                                if (summaryItem.enrollment != null) {
                                    majorPlanView.setText(String.format("计划: %s", String.valueOf(summaryItem.enrollment)));
                                } else {
                                    majorPlanView.setText("计划: -");
                                }
                                if (!TextUtils.isEmpty(summaryItem.schoolSystem)) {
                                    majorStudyView.setText(String.format("学制: %s年", summaryItem.schoolSystem));
                                } else {
                                    majorStudyView.setText("学制: -年");
                                }
                                if (!TextUtils.isEmpty(summaryItem.languageRequirement)) {
                                    majorLanguageView.setText(String.format("语种: %s", summaryItem.languageRequirement));
                                } else {
                                    majorLanguageView.setText("语种: -");
                                }

                                // This flag is what onMajorSelected checks for paid projects.
                                if (summaryItem.membership != null) {
                                    if (summaryItem.membership.level >= 2) {
                                        isVip = true;
                                    }
                                }

                                //处理选了不同项目的逻辑
                                if (summaryItem.project != null) {
                                    // 免费项目
                                    if (summaryItem.project.charging == 0) {
                                        // A project with charging 0 counts as free, so clicks on
                                        // list items check only whether scores are complete.
                                        isFree = true;
                                        // With complete scores the percentages are shown and the
                                        // views are disabled and unchecked, so they take no
                                        // clicks; for example a probability of 73 shows "73%", and
                                        // null shows "-".
                                        if (summaryItem.transcriptComplete >= 100) {   //已完善成绩
                                            probabilityAction = 0;
                                            collegeProbabilityView.setText(summaryItem.university.probability != null ? summaryItem.university.probability + "%" : "-");
                                            collegeProbabilityView.setEnabled(false);
                                            collegeProbabilityView.setChecked(false);
                                            majorProbabilityView.setText(summaryItem.probability != null ? summaryItem.probability + "%" : "-");
                                            majorProbabilityView.setEnabled(false);
                                            majorProbabilityView.setChecked(false);
                                        } else {
                                            // A data source of 1 picks the exam score screen
                                            // (action 2); any other value picks the general score
                                            // screen (action 1).
                                            if (summaryItem.project.collegeEntranceDatasource == 1) {
                                                //高考
                                                probabilityAction = 2;
                                            } else {
                                                probabilityAction = 1;
                                            }
                                            // Incomplete scores turn both views into enabled,
                                            // checked "完善成绩" prompts that lead to the score screen
                                            // chosen above.
                                            collegeProbabilityView.setText("完善成绩");
                                            collegeProbabilityView.setEnabled(true);
                                            collegeProbabilityView.setChecked(true);
                                            majorProbabilityView.setText("完善成绩");
                                            majorProbabilityView.setEnabled(true);
                                            majorProbabilityView.setChecked(true);
                                        }

                                    } else {
                                        //获取会员状态
                                        isFree = false;
                                        // For a paid project a missing membership leaves both
                                        // views and probabilityAction unchanged.
                                        if (summaryItem.membership != null) {
                                            // A member at level 2 or more is handled exactly like
                                            // a free project.
                                            if (summaryItem.membership.level >= 2) {
                                                if (summaryItem.transcriptComplete >= 100) {   //已完善成绩
                                                    probabilityAction = 0;
                                                    collegeProbabilityView.setText(summaryItem.university.probability != null ? summaryItem.university.probability + "%" : "-");
                                                    collegeProbabilityView.setEnabled(false);
                                                    collegeProbabilityView.setChecked(false);
                                                    majorProbabilityView.setText(summaryItem.probability != null ? summaryItem.probability + "%" : "-");
                                                    majorProbabilityView.setEnabled(false);
                                                    majorProbabilityView.setChecked(false);
                                                } else {
                                                    if (summaryItem.project.collegeEntranceDatasource == 1) {
                                                        //高考
                                                        probabilityAction = 2;
                                                    } else {
                                                        probabilityAction = 1;
                                                    }
                                                    collegeProbabilityView.setText("完善成绩");
                                                    collegeProbabilityView.setEnabled(true);
                                                    collegeProbabilityView.setChecked(true);
                                                    majorProbabilityView.setText("完善成绩");
                                                    majorProbabilityView.setEnabled(true);
                                                    majorProbabilityView.setChecked(true);
                                                }
                                            } else {
                                                // Below level 2 the views read "查看" and
                                                // probabilityAction is left as it was, so with its
                                                // starting value of 3 a click shows the membership
                                                // dialog.
                                                collegeProbabilityView.setText("查看");
                                                collegeProbabilityView.setEnabled(true);
                                                collegeProbabilityView.setChecked(true);
                                                majorProbabilityView.setText("查看");
                                                majorProbabilityView.setEnabled(true);
                                                majorProbabilityView.setChecked(true);
                                            }
                                        }
                                    }
                                } else {
                                    //未选择项目
                                    isFree = true;
                                    // With no project the user counts as free; incomplete scores
                                    // always pick action 1, because no data source is available to
                                    // choose between screens.
                                    if (summaryItem.transcriptComplete >= 100) {   //已完善成绩
                                        probabilityAction = 0;
                                        collegeProbabilityView.setText(summaryItem.university.probability != null ? summaryItem.university.probability + "%" : "-");
                                        collegeProbabilityView.setEnabled(false);
                                        collegeProbabilityView.setChecked(false);
                                        majorProbabilityView.setText(summaryItem.probability != null ? summaryItem.probability + "%" : "-");
                                        majorProbabilityView.setEnabled(false);
                                        majorProbabilityView.setChecked(false);
                                    } else {
                                        probabilityAction = 1;
                                        collegeProbabilityView.setText("完善成绩");
                                        collegeProbabilityView.setEnabled(true);
                                        collegeProbabilityView.setChecked(true);
                                        majorProbabilityView.setText("完善成绩");
                                        majorProbabilityView.setEnabled(true);
                                        majorProbabilityView.setChecked(true);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    // The loading view is shown before sending and hidden in onAfter, so it closes
                    // whether or not the request succeeds.
                    showLoading();
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    hideLoading();
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(ResultInfo response, int id) {
                    // Both success paths go through handleResult.
                    handleResult(response, id);
                }
            });
        }
    }

    /**
     * Requests the university's major list and tells the adapter how to show probability columns.
     */
    private void loadCollegeDetail() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            String url = "https://api.admission.example/api/2.0/admission/search/university/show.json";
            Map<String, String> params = new HashMap<>();
            if (projectId > 0) {
                params.put("projectId", String.valueOf(projectId));
            }
            // Unlike the major request, a level of 0 or -1 is left out here.
            if (levelId > 0) {
                params.put("levelId", String.valueOf(levelId));
            }
            if (!TextUtils.isEmpty(universityId)) {
                params.put("universityId", universityId);
            }

            PostFormBuilder builder = HttpUtils.post().url(url)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());
            builder.params(params).build().execute(new JsonCallback() {
                public void handleResult(ResultInfo info, int id) {
                    // Logs the whole response as JSON before any checks, including failed ones.
                    LogConfig.log("=======plan college detail: " + JSONObject.toJSONString(info));
                    if (info != null && info.status == 1) {
                        if (info.result != null) {
                            String result = info.result.toString();
                            MajorCollegeInfo collegeInfo = JSONObject.parseObject(result, MajorCollegeInfo.class);
                            if (collegeInfo != null) {
                                //处理选了不同项目的逻辑
                                if (collegeInfo.project != null) {
                                    // 免费项目
                                    if (collegeInfo.project.charging == 0) {
                                        majorAdapter.setProbabilityHidden(true);
                                    }else{
                                        // A paid project shows the probability column, and only a
                                        // membership of level 2 or more makes its values viewable;
                                        // with no membership the adapter keeps its earlier
                                        // viewable setting.
                                        majorAdapter.setProbabilityHidden(false);
                                        //获取会员状态
                                        if (collegeInfo.membership != null) {
                                            if (collegeInfo.membership.level >= 2) {
                                                majorAdapter.setProbabilityViewable(true);
                                            } else {
                                                majorAdapter.setProbabilityViewable(false);
                                            }
                                        }
                                    }

                                }else {
                                    //未选择项目
                                    majorAdapter.setProbabilityHidden(true);
                                }

                                // Only a non-empty list replaces the adapter's data; an empty or
                                // missing list keeps whatever was shown before.
                                if (collegeInfo.majors != null && collegeInfo.majors.list != null && collegeInfo.majors.list.size() > 0) {
                                    majorCount = collegeInfo.majors.list.size();
                                    for (int i = 0; i < majorCount; i++) {
                                        // Every index of the new list is reset to unchecked, for
                                        // example 5 majors reset keys 0 to 4; keys beyond that
                                        // from a longer earlier list keep their values.
                                        checkedStates.put(i, false);
                                    }
                                    majorAdapter.setMajors(collegeInfo.majors.list);
                                }
                                // The adapter is refreshed even when the list is unchanged, so the
                                // new probability flags take effect.
                                majorAdapter.notifyDataSetChanged();
                            }
                        }
                    }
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
                    // This runs after both success and failure, so a failed first load shows the
                    // no-data layout because the adapter holds no items.
                    if (majorAdapter.getItemCount() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        hScrollView.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        hScrollView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // When NetworkErrorHandler returns false, a generic error toast is shown
                    // instead.
                    if (!NetworkErrorHandler.handle(PlanMajorDetailActivity.this, e)) {
                        TipUtils.showToast(PlanMajorDetailActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(ResultInfo response, int id) {
                    handleResult(response, id);
                }
            });
        }
    }


    /**
     * Both score screens are started with request code 1000; only a non-null result carrying
     * isSave true reloads both requests, and the result code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 1000:
                    boolean isSave = data.getBooleanExtra("isSave", false);
                    if (isSave) {
                        needRefresh = true;
                        loadMajorDetail();
                        loadCollegeDetail();
                    }
                    break;
            }
        }

    }

    /**
     * Returns needRefresh to the caller with result code 1000, the same result that the toolbar
     * back button sends.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("needRefresh", needRefresh);
        setResult(1000, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Mirrors onBackPressed so that both ways of leaving report needRefresh.
            case R.id.action_back:
                intent = new Intent();
                intent.putExtra("needRefresh", needRefresh);
                setResult(1000, intent);
                finish();
                break;
            // The college and major probability views act alike, using the probabilityAction
            // chosen by the last major response.
            case R.id.tv_college_probability:
                if (probabilityAction == 1) {
                    intent = new Intent(PlanMajorDetailActivity.this, CompleteScoreActivity.class);
                    startActivityForResult(intent, 1000);
                } else if (probabilityAction == 2) {
                    intent = new Intent(PlanMajorDetailActivity.this, CompleteGaoKaoScoreActivity.class);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 1000);
                } else {
                    //非vip
                    hideStatusBarIfNeeded();
                }
                break;
            // Opens the admission results for this university, passing the prepared college item
            // together with the major id and name, and logs the "4PlanMajorDetailEnroll" event.
            case R.id.tv_college_luqu:
                Bundle bundle = new Bundle();
                bundle.putParcelable("collegeItem", enrollCollegeItem);
                intent = new Intent(this, EnrollCollegeResultActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("majorId", majorId);
                intent.putExtra("majorValue", majorName);
                startActivity(intent);
                AVAnalytics.onEvent(PlanMajorDetailActivity.this, "4PlanMajorDetailEnroll");
                break;
            // Same branching as the college view; an action of 0 cannot reach here because that
            // state disables the view.
            case R.id.tv_major_probability:
                if (probabilityAction == 1) {
                    intent = new Intent(PlanMajorDetailActivity.this, CompleteScoreActivity.class);
                    startActivityForResult(intent, 1000);
                } else if (probabilityAction == 2) {
                    intent = new Intent(PlanMajorDetailActivity.this, CompleteGaoKaoScoreActivity.class);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 1000);
                } else {
                    hideStatusBarIfNeeded();
                }
                break;
        }
    }
}
