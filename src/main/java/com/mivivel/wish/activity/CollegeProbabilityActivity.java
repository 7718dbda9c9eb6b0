/*
 * Lets a signed-in user pick a college and request an admission probability for their stored
 * score, then shows the prediction on a separate screen. Each time the screen resumes,
 * loadPermission fetches the user's quota and project, and applyPermission uses it to set
 * examType, the score label, the quota text and the submit button's tag. Tapping the score row
 * calls the score endpoint that matches examType and opens a score-entry screen, storing any
 * returned total in preferences so the next resume shows it. Tapping the college row opens a
 * search screen whose pick comes back through onActivityResult. Submit then reads the button tag
 * to either call loadProbability or open the membership screen.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.EnrollCollegeItem;
import com.mivivel.wish.model.GaoKaoScoreInfo;
import com.mivivel.wish.model.MineInfo;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.PrecastCollegeProbabilityInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Every click on the back, score, college and submit views is routed through this activity's
 * onClick, keyed on the view id.
 */
public class CollegeProbabilityActivity extends BaseActivity implements View.OnClickListener {
    private TextView areaTv;
    private TextView cateTv;
    private RelativeLayout scoreLay;
    private RelativeLayout collegeLay;
    private Button submitBtn;
    private TextView limitCount;
    private TextView scoreTip;
    private TextView tvScore;
    private TextView collegeTv;

    /**
     * Set by loadGaokaoScore to true when the server has no report card yet, and passed to the
     * score-entry screen only when examType is 1.
     */
    private volatile boolean isEdit = false;

    /**
     * 1 or 2, chosen by applyPermission from the project's data source; it picks which score
     * preference is shown, which score endpoint the score row calls, and which score-entry screen
     * opens.
     */
    private int examType = 2;
    /**
     * Guards loadPermission so overlapping resumes do not start a second quota request; cleared in
     * that request's onAfter.
     */
    private volatile boolean loading = false;
    /**
     * Only ever set to true by applyPermission, so once the server reports readiness the college
     * row stays usable for the rest of this activity's life.
     */
    private boolean admissionReady = false;
    private int adviceType;
    private int projectId;
    /**
     * The college last returned from the search screen; it stays null until the user picks one,
     * and submit then does nothing.
     */
    private EnrollCollegeItem collegeItem;
    private int probability;
    /**
     * normalScore and gaokaoScore cache the preference values seen last, so applyPermission can
     * tell when a score changed and clear the chosen college.
     */
    private String normalScore;
    private String gaokaoScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_probability);
        findViewById(R.id.action_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.action_title)).setText("院校预测分析");

        ImageView ivTop = (ImageView) findViewById(R.id.enroll_top);
        int screenWidth = CommonUtils.getScreenWidth();
        ViewGroup.LayoutParams lp = ivTop.getLayoutParams();
        // Scales the banner height to keep a 419:720 ratio, e.g. a 1080 px wide screen gives
        // (int)(1080 × 419 / 720) = 628 px; the params object is changed in place before the first
        // layout pass.
        lp.height = (int) (screenWidth * 419f / 720f);

        areaTv = (TextView) findViewById(R.id.area_tv);
        cateTv = (TextView) findViewById(R.id.cate_tv);

        scoreLay = (RelativeLayout) findViewById(R.id.score_lay);
        scoreLay.setOnClickListener(this);
        collegeLay = (RelativeLayout) findViewById(R.id.college_lay);
        collegeLay.setOnClickListener(this);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setText(getString(R.string.enroll_test_probability_btn));
        submitBtn.setOnClickListener(this);
        limitCount = (TextView) findViewById(R.id.limit_count);
        scoreTip = (TextView) findViewById(R.id.score_tip);
        tvScore = (TextView) findViewById(R.id.tv_score);
        collegeTv = (TextView) findViewById(R.id.college_tv);

        // The college row stays disabled until the first permission reply reaches applyPermission,
        // which enables it whether or not the reply succeeded.
        collegeLay.setEnabled(false);

        String sArea = WishPreferences.getArea(this);
        areaTv.setText(sArea);
        int subjectType = WishPreferences.getSubjectType(this);
        // A subject type of 0 leaves the category label empty.
        if (subjectType != 0) {
            cateTv.setText(AppInfo.getEnrollTypeName(this, subjectType));
        }

        // Seeds the score caches from preferences so the first applyPermission call does not clear
        // the college label unless the stored score has changed since creation.
        normalScore = WishPreferences.getUserScore(this);
        gaokaoScore = WishPreferences.getUserScoreOrZero(this);
    }

    /**
     * Fetches the account's report card and hands it to openCompleteScore; a missing card opens
     * the entry screen empty. With no stored session token the user is sent to login and this
     * screen closes.
     */
    private void loadMineInfo() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils.post().url("https://api.wish-app.example/api/2.0/account/mine.json").addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()).build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo result, int id) {
                            // Status 1 with a body is success; status 0 carries a server message
                            // to show; any other status is ignored without feedback.
                            if (result != null && result.status == 1 && result.result != null) {
                                MineInfo mineInfo = JSONObject.parseObject(result.result.toString(), MineInfo.class);
                                if (mineInfo != null && mineInfo.reportCard != null) {
                                    openCompleteScore(mineInfo.reportCard);
                                } else {
                                    openCompleteScore(null);
                                }

                            } else if (result != null && result.status == 0) {
                                TipUtils.showToast(CollegeProbabilityActivity.this, result.msg);
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            // onAfter runs on success and on error, so the loading indicator shown
                            // in onBefore is always hidden.
                            hideLoading();
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // NetworkErrorHandler gets first chance at the exception; the generic
                            // error toast appears only when it returns false.
                            if (!NetworkErrorHandler.handle(CollegeProbabilityActivity.this, e)) {
                                TipUtils.showToast(CollegeProbabilityActivity.this,
                                        getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object obj, int id) {
                            ResultInfo result = (ResultInfo) obj;
                            handleResult(result, id);
                        }
                    });

        }
    }

    /**
     * Requests the user's quota and project for the given type and passes the result to
     * applyPermission, which sets up the whole form. The submit button is disabled while the
     * request is in flight and is re-enabled on success or by applyPermission.
     */
    private void loadPermission(int type) {
        if (!loading) {
            loading = true;
            submitBtn.setEnabled(false);
            String sn = WishPreferences.getSn();
            if (TextUtils.isEmpty(sn)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                Map<String, String> params = new HashMap<>();
                // The type is sent as a decimal string form field; onResume always passes 3.
                params.put("type", type + "");
                ((PostFormBuilder) HttpUtils.post().url("https://api.wish-app.example/api/2.0/admission/vip/restrictions/show.json").addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson())).params(params).build()
                        .execute(new JsonCallback() {
                            public void handleResult(ResultInfo result, int id) {
                                LogConfig.log("===========permission info=" + (result != null ? result.result : null));
                                if (result != null && result.status == 1 && result.result != null) {
                                    PermissionInfo info = JSONObject.parseObject(result.result.toString(), PermissionInfo.class);
                                    applyPermission(info);
                                    // Re-enables submit after applyPermission even if that method
                                    // left it disabled, so a successful reply always leaves the
                                    // button tappable.
                                    submitBtn.setEnabled(true);
                                } else {
                                    // A failed reply still goes through applyPermission with null,
                                    // which shows the error text on the button and sets tag 3.
                                    applyPermission(null);
                                    // 10001: the session is no longer valid
                                    if (result != null && result.status == 0 && result.code == 10001) {
                                        Intent intent = new Intent(CollegeProbabilityActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                                // Clears the guard on both success and error, so the next resume
                                // can query again.
                                loading = false;
                            }

                            @Override
                            public void onBefore(Request request, int id) {
                                super.onBefore(request, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Network failures take the same null path as a failed reply,
                                // leaving the button in the error state.
                                applyPermission(null);
                                if (!NetworkErrorHandler.handle(CollegeProbabilityActivity.this, e)) {
                                    TipUtils.showToast(CollegeProbabilityActivity.this,
                                            getString(R.string.other_error));
                                }
                            }

                            @Override
                            public void onResponse(Object obj, int id) {
                                ResultInfo result = (ResultInfo) obj;
                                handleResult(result, id);
                            }
                        });
            }
        }
    }

    /**
     * Turns the permission reply into UI state: it enables the college row, may set
     * admissionReady, picks examType and the score label from the project's data source, shows the
     * matching stored score, and sets the submit button's text, look and tag from the membership.
     * Null info takes the fallback branches for score and button.
     */
    private void applyPermission(PermissionInfo info) {
        collegeLay.setEnabled(true);
        if (info != null && info.data != null && info.data.admissionReady == 1) {
            admissionReady = true;
        }

        if (info != null && info.project != null) {
            projectId = info.project.id;
            // A data source of 1 selects examType 2 and reads the score through
            // getUserScoreOrZero; any other value selects examType 1 and getUserScore.
            if (info.project.simulateDatasource == 1) {
                examType = 2;
                scoreTip.setText(getString(R.string.enroll_probability_score_tip_gaokao));
                String score = WishPreferences.getUserScoreOrZero(this);
                // An empty or "0" score leaves the score label unchanged, so onClick later still
                // sees it as missing if it was never filled.
                if (!TextUtils.isEmpty(score) && !"0".equals(score)) {
                    tvScore.setText(score + "分");
                    // When the stored score differs from the cached one, the chosen college label
                    // is cleared so the user must pick again before submitting, and the cache is
                    // updated.
                    if (!gaokaoScore.equals(score)) {
                        collegeTv.setText("");
                        gaokaoScore = score;
                    }
                }
            } else {
                examType = 1;
                scoreTip.setText(getString(R.string.enroll_probability_score_tip));
                String score = WishPreferences.getUserScore(this);
                if (!TextUtils.isEmpty(score) && !"0".equals(score)) {
                    tvScore.setText(score + "分");
                    if (!normalScore.equals(score)) {
                        collegeTv.setText("");
                        normalScore = score;
                    }
                }
            }
        } else {
            // With no project info the screen falls back to examType 2 with the normal score label
            // and preference.
            examType = 2;
            scoreTip.setText(getString(R.string.enroll_probability_score_tip));
            String score = WishPreferences.getUserScore(this);
            if (!TextUtils.isEmpty(score) && !"0".equals(score)) {
                tvScore.setText(score + "分");
                if (!normalScore.equals(score)) {
                    collegeTv.setText("");
                    normalScore = score;
                }
            }
        }

        if (info != null && info.membership != null) {
            // Unlimited members get tag 1 (predict) with no quota line; the button text adds the
            // project name in parentheses when one is present.
            if (info.membership.unlimit) {
                limitCount.setVisibility(View.GONE);
                String btnText = (info.project != null && !TextUtils.isEmpty(info.project.name)) ? getString(R.string.enroll_test_probability_btn) + "(" + info.project.name + ")" : getString(R.string.enroll_test_probability_btn);
                submitBtn.setTag(1);
                submitBtn.setText(btnText);
                submitBtn.setBackgroundResource(R.drawable.common_btn_bg);
                submitBtn.setEnabled(true);
            } else {
                if (info.membership.remain > 0) {
                    String remainStr = String.valueOf(info.membership.remain);
                    String firstText = getString(R.string.enroll_limit_count, info.membership.remain);
                    SpannableStringBuilder builder = new SpannableStringBuilder(firstText);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#f49d29"));
                    // Colours and enlarges the characters from index 2 for as many characters as
                    // the count has digits, e.g. remain 12 gives the span 2 to 4.
                    builder.setSpan(colorSpan, 2, 2 + remainStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The true flag makes 16 a density-independent size rather than pixels.
                    AbsoluteSizeSpan abs = new AbsoluteSizeSpan(16, true);
                    builder.setSpan(abs, 2, 2 + remainStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    limitCount.setText(builder);
                    limitCount.setVisibility(View.VISIBLE);
                    String btnText = (info.project != null && !TextUtils.isEmpty(info.project.name)) ? getString(R.string.enroll_test_probability_btn) + "(" + info.project.name + ")" : getString(R.string.enroll_test_probability_btn);
                    submitBtn.setTag(1);
                    submitBtn.setText(btnText);
                    submitBtn.setBackgroundResource(R.drawable.common_btn_bg);
                    submitBtn.setEnabled(true);
                } else {
                    // With no uses left, levels 0 and 1 get tag 2, which sends submit to the
                    // membership screen; other levels leave the button as it was.
                    if (info.membership.level == 0 || info.membership.level == 1) {
                        submitBtn.setTag(2);
                        submitBtn.setText(getString(R.string.vip_open_btn_str));
                        submitBtn.setBackgroundResource(R.drawable.button_vip_open_bg);
                        submitBtn.setEnabled(true);
                        limitCount.setText(getString(R.string.enroll_limit_count_used));
                        limitCount.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            limitCount.setVisibility(View.GONE);
            // Tag 3 matches neither submit branch, so the disabled button also does nothing if it
            // is later re-enabled.
            submitBtn.setTag(3);
            submitBtn.setEnabled(false);
            submitBtn.setText(getString(R.string.error_happen));
        }
    }

    /**
     * Opens the score-entry screen that matches examType, passing the report card, which may be
     * null, under "userScore". When a card exists its total is saved to the preference for that
     * exam type first, so the next onResume pass through applyPermission can show it.
     */
    private void openCompleteScore(UserScore userScore) {
        Intent intent;
        Bundle bundle = new Bundle();
        bundle.putParcelable("userScore", userScore);
        if (userScore != null) {
            int total = userScore.total;
            // examType 1 writes the total through setGaoKaoScore; otherwise it goes through
            // setUserScore.
            if (examType == 1) {
                WishPreferences.setGaoKaoScore(this, String.valueOf(total));
            } else {
                WishPreferences.setUserScore(this, String.valueOf(total));
            }
        }
        if (examType == 1) {
            intent = new Intent(this, CompleteGaoKaoScoreActivity.class);
            // Only the examType 1 screen receives the isEdit flag.
            intent.putExtra("isEdit", isEdit);
        } else {
            intent = new Intent(this, CompleteScoreActivity.class);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Asks the server for the probability of the given college under the current projectId, then
     * opens the result screen with the probability, advice type and readiness. Submit is disabled
     * for the duration and re-enabled in onAfter.
     */
    private void loadProbability(String id, String universityId) {
        submitBtn.setEnabled(false);
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("id", id);
            // The request type is fixed at "2" for this college prediction, independent of
            // examType.
            params.put("type", "2");
            params.put("universityId", universityId);
            params.put("projectId", projectId + "");
            ((PostFormBuilder) HttpUtils.post().url("https://api.wish-app.example/api/2.0/admission/predicted/probability/university/show.json").addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson())).params(params).build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo result, int id) {
                            if (result != null && result.status == 1 && result.result != null) {
                                PrecastCollegeProbabilityInfo info = JSONObject.parseObject(result.result.toString(), PrecastCollegeProbabilityInfo.class);
                                // adviceType and probability are kept in fields and also passed as
                                // extras to the result screen.
                                if (info != null) {
                                    adviceType = info.adviceType;
                                    probability = info.probability;
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("collegeItem", collegeItem);
                                    Intent intent = new Intent(CollegeProbabilityActivity.this, PredictProbabilityActivity.class);
                                    intent.putExtras(bundle);
                                    intent.putExtra("proba_value", probability);
                                    intent.putExtra("proba_type", adviceType);
                                    intent.putExtra("projectId", projectId);
                                    // The prediction counts as prepared only at 100 or above, e.g.
                                    // 99 sends false.
                                    intent.putExtra("isPrepared", info.predictedLineComplete >= 100);
                                    intent.putExtra("type", examType);
                                    // majorCollege is sent as the constant 2.
                                    intent.putExtra("majorCollege", 2);
                                    startActivity(intent);
                                    // The success analytics event is logged after the result
                                    // screen is launched, only when parsing produced an info
                                    // object.
                                    AVAnalytics.onEvent(CollegeProbabilityActivity.this, "2CollegeProbabilityBtn", "success");
                                } else {
                                    TipUtils.showToast(CollegeProbabilityActivity.this, getString(R.string.other_error));
                                }
                            } else if (result != null && result.status == 0) {
                                // 410202: the data source is not ready yet
                                if (result.code == 410202) {
                                    TipUtils.showToast(CollegeProbabilityActivity.this, "数据源准备中...");
                                } else {
                                    TipUtils.showToast(CollegeProbabilityActivity.this, result.msg);
                                }
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                            // Submit is re-enabled here on every outcome, including errors and
                            // unparsable replies.
                            submitBtn.setEnabled(true);
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handle(CollegeProbabilityActivity.this, e)) {
                                TipUtils.showToast(CollegeProbabilityActivity.this,
                                        getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object obj, int id) {
                            ResultInfo result = (ResultInfo) obj;
                            handleResult(result, id);
                        }
                    });
        }
    }

    /**
     * Fetches the exam report card for examType 1 and opens the entry screen with it, setting
     * isEdit so that screen knows whether a card already exists. With no stored session token the
     * user is sent to login instead.
     */
    private void loadGaokaoScore() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            HttpUtils.post().url("https://api.wish-app.example/api/2.0/biz/ncee/report/show.json").addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn).addHeader("custom-agent", AppInfo.getAppInfoJson()).build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo result, int id) {
                            LogConfig.log("====================gaokao score=" + (result != null ? result.result : null));
                            if (result != null && result.status == 1 && result.result != null) {
                                GaoKaoScoreInfo info = JSONObject.parseObject(result.result.toString(), GaoKaoScoreInfo.class);
                                if (info != null && info.nceeReportCard != null) {
                                    // isEdit must be set before openCompleteScore, which reads it
                                    // into the intent.
                                    isEdit = false;
                                    openCompleteScore(info.nceeReportCard);
                                } else {
                                    isEdit = true;
                                    openCompleteScore(null);
                                }
                            } else if (result != null && result.status == 0) {
                                TipUtils.showToast(CollegeProbabilityActivity.this, result.msg);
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
                            if (!NetworkErrorHandler.handle(CollegeProbabilityActivity.this, e)) {
                                TipUtils.showToast(CollegeProbabilityActivity.this,
                                        getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object obj, int id) {
                            ResultInfo result = (ResultInfo) obj;
                            handleResult(result, id);
                        }
                    });
        }
    }


    /**
     * Reloading on every resume refreshes the quota, examType and displayed score after the user
     * returns from score entry, membership or search screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPermission(3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, so cancelling the search screen leaves the previous
        // college in place.
        if (data == null) return;
        switch (requestCode) {
            // 1000 is the request code used when the college row opens the search screen in
            // onClick.
            case 1000:
                EnrollCollegeItem tempItem = data.getParcelableExtra("collegeItem");
                // Items with no name are discarded, keeping collegeTv and collegeItem in step,
                // since submit checks the label while loadProbability uses the item.
                if (tempItem != null && !TextUtils.isEmpty(tempItem.name)) {
                    collegeItem = tempItem;
                    collegeTv.setText(collegeItem.name);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.score_lay:
                if (examType == 1) {
                    loadGaokaoScore();
                } else {
                    loadMineInfo();
                }
                break;
            case R.id.college_lay:
                // The search screen opens only once data is ready and the score label is
                // non-empty; otherwise a toast or dialog explains why.
                if (admissionReady) {
                    String score = tvScore.getText().toString().trim();
                    if (TextUtils.isEmpty(score)) {
                        TipUtils.showToast(this, getString(R.string.please_complete_score_before));
                    } else {
                        Intent intent = new Intent(this, EnrollCollegeSearchActivity.class);
                        // The search screen gets type 3 and the current projectId and reports its
                        // choice back under request code 1000.
                        intent.putExtra("type", 3);
                        intent.putExtra("projectId", projectId);
                        startActivityForResult(intent, 1000);
                    }
                } else {
                    TipUtils.createDialog(this, getString(R.string.data_no_ready));
                }
                break;
            case R.id.submit_btn:
                // Submit checks the score label and then the college label, both as shown text,
                // before acting on the button's tag.
                String score = tvScore.getText().toString().trim();
                if (TextUtils.isEmpty(score)) {
                    TipUtils.showToast(this, getString(R.string.please_complete_score));
                } else {
                    String college = collegeTv.getText().toString().trim();
                    if (TextUtils.isEmpty(college)) {
                        TipUtils.showToast(this, getString(R.string.please_select_college));
                    } else {
                        // Tag 2 opens the membership screen, tag 1 runs the prediction, and tag 3
                        // or no tag does nothing.
                        Object tag = submitBtn.getTag();
                        if (tag != null) {
                            int type = (int) tag;
                            if (type == 2) {
                                Intent intent = new Intent(this, VIPOpenActivity.class);
                                // from 6 is the value this screen passes when opening the
                                // membership screen.
                                intent.putExtra("from", 6);
                                startActivity(intent);
                                AVAnalytics.onEvent(this, "2CollegeProbabilityBtn", "vip");
                            } else if (type == 1) {
                                // A college label can be set without collegeItem only if the two
                                // fall out of step; in that case the tap is ignored.
                                if (collegeItem != null) {
                                    loadProbability(collegeItem.id, collegeItem.universityId);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }
}
