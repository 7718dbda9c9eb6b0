/*
 * Screen where a signed-in user sets a score and picks a major before opening the admission
 * probability lookup. Each onResume calls fetchPermission, and applyPermission turns its answer
 * into the score type (1 for the plain score, 2 for the gaokao report), projectId, the submit
 * label and whether major search is allowed. Tapping the score row fetches the saved report card
 * for the current score type, and openScoreEditor stores its total in preferences and opens the
 * matching editor. Picks return through onActivityResult as codes 2000 and 2001, and submit passes
 * scoreType, the major and projectId onward.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeProbabilityItem;
import com.mivivel.wish.model.GaoKaoScoreInfo;
import com.mivivel.wish.model.MineInfo;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 专业录取概率界面
 */
public class MajorProbabilityActivity extends BaseActivity implements View.OnClickListener {
    // 专业选择栏布局
    private RelativeLayout majorLayout;
    // 分数提示语
    private TextView scoreTipView;
    // 分数栏
    private TextView scoreView;
    // 专业View
    private TextView majorView;
    // 院校View
    private TextView collegeView;
    // 提交按钮
    private Button submitButton;

    // 缓存分数
    private String cachedScore;
    /**
     * Last gaokao score shown on screen, loaded in onCreate; applyPermission compares the stored
     * value against it to notice a change and clear the chosen college.
     */
    private String cachedGaokaoScore;


    // 正在请求
    private volatile boolean requesting;

    // 当前选择的专业
    private String majorName;
    // 当前选择的专业id
    private String majorKey;

    // 是否未导入高考成绩
    private volatile boolean noGaokaoReport = false;

    // 数据是否就绪
    private boolean admissionReady = false;

    // 项目id
    private int projectId;

    // 分数类型
    private int scoreType = 1;

    /**
     * Wires every click to onClick and fills the area, category and cached scores from
     * preferences; the network state (permission, score type) is filled later, on resume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_probability);

        findViewById(R.id.action_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.action_title)).setText(R.string.major_probability);

        // 设置图片高
        ImageView majorTopImageView = (ImageView) findViewById(R.id.major_top);
        int screenWidth = CommonUtils.getScreenWidth();
        // Keeps the banner at a 720:419 aspect ratio; for a 1080-pixel-wide screen, 1080 * 419 /
        // 720 = 628.5, which the cast below truncates to 628.
        float imgHeight = screenWidth * 419f / 720;
        majorTopImageView.getLayoutParams().height = (int) imgHeight;

        TextView areaView = (TextView) findViewById(R.id.area_tv);
        TextView categoryView = (TextView) findViewById(R.id.cate_tv);

        // 分数输入
        RelativeLayout scoreLayout = (RelativeLayout) findViewById(R.id.score_lay);
        scoreLayout.setOnClickListener(this);

        // 选择专业
        majorLayout = (RelativeLayout) findViewById(R.id.major_lay);
        majorLayout.setOnClickListener(this);
        // 院校栏
        RelativeLayout gaoKaoLayout = (RelativeLayout) findViewById(R.id.college_lay);
        gaoKaoLayout.setOnClickListener(this);

        scoreTipView = (TextView) findViewById(R.id.score_tip);
        scoreView = (TextView) findViewById(R.id.tv_score);
        majorView = (TextView) findViewById(R.id.major_tv);
        collegeView = (TextView) findViewById(R.id.college_tv);

        submitButton = (Button) findViewById(R.id.submit_btn);

        submitButton.setOnClickListener(this);

        // 默认未就绪
        majorLayout.setEnabled(false);

        areaView.setText(WishPreferences.getArea(this));
        // 科类
        int subject = WishPreferences.getSubjectType(this);
        // Zero means no subject type is stored, so the category view keeps its layout text.
        if (subject != 0) {
            categoryView.setText(AppInfo.getEnrollTypeName(this, subject));
        }
        // applyPermission calls equals on both cached fields, so they are read here, before
        // onResume triggers the first permission request.
        cachedScore = WishPreferences.getUserScore(this);
        cachedGaokaoScore = WishPreferences.getUserScoreOrZero(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so returning from the score editor refreshes the
        // shown score and the project settings.
        fetchPermission(5);
    }

    // 获取用户填报的分数
    private void fetchMineScore() {
        String sn = WishPreferences.getSn();
        // Without a session number no request is possible, so the user is sent to login and this
        // screen closes.
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils.post().url("https://api.wishapp.example/api/2.0/account/mine.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build().execute(new JsonCallback() {
                // Status 1 with a result is parsed as MineInfo and its report card opens the
                // editor (null when absent); status 0 shows the server's message; any other status
                // does nothing.
                public void handleMineResult(ResultInfo info, int id) {
                    if (info != null && info.status == 1 && info.result != null) {
                        MineInfo mineInfo = JSONObject.parseObject(info.result.toString(), MineInfo.class);
                        if (mineInfo != null) {//填报的分数
                            openScoreEditor(mineInfo.reportCard);
                        } else {//空分数
                            openScoreEditor(null);
                        }
                    } else if (info != null && info.status == 0) {
                        TipUtils.showToast(MajorProbabilityActivity.this, info.msg);
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    // Pairs with showLoading in onBefore so the loading indicator is hidden on
                    // success and on error alike.
                    hideLoading();
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                    showLoading();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // handleError returns false when it did not deal with the exception itself,
                    // and only then is the generic error toast shown.
                    if (!NetworkErrorHandler.handleError(MajorProbabilityActivity.this, e)) {
                        TipUtils.showToast(MajorProbabilityActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleMineResult((ResultInfo) response, id);
                }
            });
        }

    }

    private void fetchPermission(int code) {
        // The flag blocks a second permission request while one is in flight, for example on quick
        // pause and resume; onAfter clears it.
        if (!requesting) {
            requesting = true;
            // Submit stays disabled until a successful response re-enables it, so it cannot be
            // used with stale project data.
            submitButton.setEnabled(false);
            String sn = WishPreferences.getSn();
            if (TextUtils.isEmpty(sn)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                Map<String, String> params = new HashMap<>();
                // The code is sent as the form field "type"; onResume passes 5.
                params.put("type", "" + code);
                ((PostFormBuilder) HttpUtils.post().url("https://api.wishapp.example/api/2.0/admission/vip/restrictions/show.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("sn", sn)
                        .addHeader("custom-agent", AppInfo.getAppInfoJson()))
                        .params(params)
                        .build().execute(new JsonCallback() {

                    public void handlePermissionResult(ResultInfo info, int id) {
                        LogConfig.parseCode("===========permission info=" + (info != null ? info.result : null));
                        if (info != null && info.status == 1 && info.result != null) {
                            PermissionInfo permissionInfo = JSONObject.parseObject(info.result.toString(),
                                    PermissionInfo.class);
                            applyPermission(permissionInfo);
                            // Enabled here as well because applyPermission only enables the button
                            // itself when a project is present.
                            submitButton.setEnabled(true);
                        } else {
                            // A failed or empty answer still goes through applyPermission, which
                            // enables the major row and falls back to score type 1.
                            applyPermission(null);
                            if (info != null && info.status == 0) {
                                TipUtils.showToast(MajorProbabilityActivity.this, getString(R.string.other_error));
                                // Code 10001 sends the user to login after the error toast and
                                // closes this screen.
                                if (info.code == 10001) {
                                    Intent intent = new Intent(MajorProbabilityActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Cleared in onAfter so the next resume can request again.
                        requesting = false;
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    // Errors are silent here: no toast, and the submit button stays disabled until
                    // a later request succeeds.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 忽略错误
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handlePermissionResult((ResultInfo) response, id);
                    }
                });
            }
        }
    }

    private void applyPermission(PermissionInfo permissionInfo) {
        // The major row becomes clickable whatever the result, but onClick still checks
        // admissionReady before opening the search.
        majorLayout.setEnabled(true);

        // 判断是否准备就绪
        if (permissionInfo != null && permissionInfo.data != null
                && permissionInfo.data.admissionReady == 1) {
            // Only ever set to true in this class, so once the data is ready it stays ready for
            // this activity instance.
            admissionReady = true;
        }

        if (permissionInfo != null && permissionInfo.project != null) {
            // Kept for both the major search and the submit intent.
            projectId = permissionInfo.project.id;
            // 修改按钮文字并启用
            String text;
            if (!TextUtils.isEmpty(permissionInfo.project.name)) {
                // The project name is appended in brackets to the standard label, e.g. label
                // "(name)".
                text = getString(R.string.enroll_test_probability_btn) + "(" + permissionInfo.project.name + ")";
            } else {
                text = getString(R.string.enroll_test_probability_btn);
            }
            submitButton.setText(text);
            submitButton.setBackgroundResource(R.drawable.common_btn_bg);
            submitButton.setEnabled(true);
            //修改提示文案
            if (permissionInfo.project.collegeEntranceDatasource==1)
            {
                // Datasource 1 switches to the gaokao score type, which changes the score editor,
                // the stored preference and the type sent on submit.
                scoreType =2;
                scoreTipView.setText(getString(R.string.enroll_probability_score_tip_gaokao));
                String userScore = WishPreferences.getUserScoreOrZero(this);
                // An empty or "0" score leaves scoreView unchanged, so the submit and major checks
                // still see it as missing if it was empty.
                if (!TextUtils.isEmpty(userScore) && !"0".equals(userScore)) {
                    scoreView.setText(String.format("%s分", userScore));
                    // A changed score clears the chosen college, which was picked for the old
                    // score; e.g. cached "600" and stored "612" clears it and caches "612".
                    if(!cachedGaokaoScore.equals(userScore)) {
                        collegeView.setText("");
                        cachedGaokaoScore = userScore;
                    }
                }
            }
            else
            {
                // Same flow for the plain score, using getUserScore and cachedScore instead.
                scoreType =1;
                scoreTipView.setText(getString(R.string.enroll_probability_score_tip));
                String userScore = WishPreferences.getUserScore(this);
                if (!TextUtils.isEmpty(userScore) && !"0".equals(userScore)) {
                    scoreView.setText(String.format("%s分", userScore));
                    if(!cachedScore.equals(userScore)) {
                        collegeView.setText("");
                        cachedScore = userScore;
                    }
                }
            }
        } else {
            // 默认分数类型
            scoreType =1;
            // No project in the answer falls back to the plain score type with the same display
            // and college-reset rules.
            scoreTipView.setText(getString(R.string.enroll_probability_score_tip));
            String userScore = WishPreferences.getUserScore(this);
            if (!TextUtils.isEmpty(userScore) && !"0".equals(userScore)) {
                scoreView.setText(String.format("%s分", userScore));
                if(!cachedScore.equals(userScore)) {
                    collegeView.setText("");
                    cachedScore = userScore;
                }
            }
        }
    }

    /**
     * Saves the report card total under the preference matching scoreType before opening the
     * editor, so the next resume can show it; a null card saves nothing but is still put in the
     * bundle.
     */
    private void openScoreEditor(UserScore userScore) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("userScore", userScore);
        if (userScore != null) {
            int total = userScore.total;
            if (scoreType ==2) {
                WishPreferences.setGaoKaoScore(this, String.valueOf(total));
            } else {
                WishPreferences.setUserScore(this, String.valueOf(total));
            }
        }
        Intent intent;
        if (scoreType ==2) {
            intent = new Intent(this, CompleteGaoKaoScoreActivity.class);
            // isEdit carries noGaokaoReport, which fetchGaoKaoScore sets just before calling this
            // method.
            intent.putExtra("isEdit", noGaokaoReport);
        } else {
            intent = new Intent(this, CompleteScoreActivity.class);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 获取高考成绩
    private void fetchGaoKaoScore() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils.post().url("https://api.wishapp.example/api/2.0/biz/ncee/report/show.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build().execute(new JsonCallback() {
                // A missing nceeReportCard marks noGaokaoReport true and opens an empty editor; a
                // present one clears the flag.
                public void handleMineResult(ResultInfo info, int id) {
                    LogConfig.parseCode("====================gaokao score=" + (info != null ? info.result : null));
                    if (info != null && info.status == 1 && info.result != null) {
                        GaoKaoScoreInfo gaoKaoScoreInfo = JSONObject.parseObject(info.result.toString(), GaoKaoScoreInfo.class);
                        if (gaoKaoScoreInfo != null && gaoKaoScoreInfo.nceeReportCard != null) {
                            noGaokaoReport = false;
                            openScoreEditor(gaoKaoScoreInfo.nceeReportCard);
                        } else {
                            noGaokaoReport = true;
                            openScoreEditor(null);
                        }
                    } else if (info != null && info.status == 0) {
                        TipUtils.showToast(MajorProbabilityActivity.this, info.msg);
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
                    if (!NetworkErrorHandler.handleError(MajorProbabilityActivity.this, e)) {
                        TipUtils.showToast(MajorProbabilityActivity.this, getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleMineResult((ResultInfo) response, id);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any returned intent is read, and a null intent (such as back
        // without a result) is ignored.
        if (data != null) {
            switch (requestCode) {
                case 2000:
                    // majorKey is taken even when the name is empty, while majorName and the view
                    // change only for a non-empty name.
                    majorKey = data.getStringExtra("majorKey");
                    String majorName = data.getStringExtra("majorName");
                    if (!TextUtils.isEmpty(majorName)) {
                        this.majorName = majorName;
                        majorView.setText(this.majorName);
                        // The college depends on the major, so a new major clears any earlier
                        // college.
                        collegeView.setText("");
                    }
                    break;
                case 2001:
                    // Only a college item with a non-empty name replaces the shown college text.
                    CollegeProbabilityItem collegeItem = data.getParcelableExtra("collegeItem");
                    if (collegeItem != null) {
                        if (!TextUtils.isEmpty(collegeItem.name)) {
                            collegeView.setText(collegeItem.name);
                        }
                    }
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
                // 编辑分数
                if (scoreType==2) {
                    // The score row opens the editor for the current score type, which
                    // applyPermission sets.
                    fetchGaoKaoScore();
                } else {
                    fetchMineScore();
                }
                break;
            case R.id.submit_btn:
                // 录取概率
                if (TextUtils.isEmpty(scoreView.getText().toString().trim())) {
                    // Checks read the text shown on screen rather than fields, so a score counts
                    // as set once scoreView has any non-blank text.
                    TipUtils.showToast(this, getString(R.string.please_complete_score));
                } else if (TextUtils.isEmpty(majorView.getText().toString().trim())) {
                    TipUtils.showToast(this, getString(R.string.please_select_major));
                } else {
                    Intent intent = new Intent(this, ProbabilitySelectCollegeActivity.class);
                    // The type tells the next screen which kind of score to use: 1 plain, 2
                    // gaokao.
                    intent.putExtra("type", scoreType);
                    intent.putExtra("majorName", majorName);
                    intent.putExtra("majorKey", majorKey);
                    intent.putExtra("projectId", projectId);
                    startActivity(intent);
                    // The analytics event is logged only after a valid submit has started the next
                    // screen.
                    AVAnalytics.onEvent(this, "2MajorProbabilityBtn");
                }
                break;
            case R.id.major_lay:
                // 选择专业
                if (admissionReady) {
                    // Major search also needs a score first, and is reached only when the
                    // admission data is ready; otherwise a dialog explains it is not ready.
                    if (TextUtils.isEmpty(scoreView.getText().toString().trim())) {
                        TipUtils.showToast(this, getString(R.string.please_complete_score));
                    } else {
                        Intent intent = new Intent(this, MajorProbabilitySearchActivity.class);
                        intent.putExtra("projectId", projectId);
                        // Request code 2000 is the one onActivityResult reads majorKey and
                        // majorName for.
                        startActivityForResult(intent, 2000);
                    }
                } else {
                    TipUtils.createDialog(this, getString(R.string.data_no_ready));
                }
                break;
            default:
                break;
        }
    }
}
