/*
 * Shows one major choice from a volunteer plan. onCreate reads a WishMajorItem and list positions
 * from the launching Intent, fills the text rows from that item and from stored area and subject
 * settings, then starts two independent request chains. One chain posts the university id to get a
 * related university id, then posts that id to get university details whose comma-separated tags
 * style two label views. The other chain posts a permission query; its reply sets dataYears and
 * then draws the admission probability ring from majorItem. Each request first checks the stored
 * sn, and when it is empty it opens LoginActivity and finishes this screen instead of posting.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.CollegeDetailInfo;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.model.WishMajorItem;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CircleProgressView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 专业详情
 */

public class VolunteerMajorDetailActivity extends BaseActivity implements View.OnClickListener {

    //专业志愿详情
    public WishMajorItem majorItem;
    //大学标签TextView
    private TextView collegeLabel1, collegeLabel2;
    //大学的特色标签
    private String[] collegeLabels;
    //录取概率
    private RelativeLayout probabilityDataLayout;
    /**
     * Ring that shows the capped probability percent; its colour is chosen from adviceType in
     * updateProbability.
     */
    private CircleProgressView probabilityView;
    private TextView probabilityDescrip;
    private ImageView probabilityNoIcon;
    /**
     * Shown in place of probabilityDataLayout whenever there is nothing to draw: a null item, a
     * null probability or advice type, or advice type 0.
     */
    private LinearLayout probabilityNoDataLayout;
    /**
     * Filled from the "type" extra, defaulting to -1; loadPermission sends its own argument, not
     * this field.
     */
    private int type;
    //数据年份
    private String dataYears = "--";

    @Override
    public void onClick(View v) {
        // Only the back button id is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_volunteer_major_detail);
        super.onCreate(savedInstanceState);
        ImageView backView = (ImageView) findViewById(R.id.action_back);
        backView.setOnClickListener(this);
        TextView voluTitle = (TextView) findViewById(R.id.action_title);
        voluTitle.setText(R.string.major);
        RelativeLayout recommendLay = (RelativeLayout) findViewById(R.id.recommend_lay);
        TextView recommendContent = (TextView) findViewById(R.id.recommend_content);
        TextView enrollAreaSubject = (TextView) findViewById(R.id.enroll_area_subject);
        TextView tvAreaSubject2 = (TextView) findViewById(R.id.tv_area_subject2);
        TextView collegeName = (TextView) findViewById(R.id.tv_college_name);//院校名称
        TextView collegeIcon = (TextView) findViewById(R.id.tv_college_icon);//院校图标
        TextView tvMajorName = (TextView) findViewById(R.id.tv_major_name);//专业序号和名称
        TextView tvMajorPlan = (TextView) findViewById(R.id.tv_major_plan);//专业计划
        TextView tvMajorCode = (TextView) findViewById(R.id.tv_major_code);//专业代码
        TextView tvMajorMoney = (TextView) findViewById(R.id.tv_major_money);//专业学费
        TextView tvMajorStudy = (TextView) findViewById(R.id.tv_major_study);//学制
        TextView tv_major_own = (TextView) findViewById(R.id.tv_major_own);//特殊选科
        RelativeLayout rl_major_detail = (RelativeLayout) findViewById(R.id.rl_major_detail);//详情
        collegeLabel1 = (TextView) findViewById(R.id.college_label1);//院校标签1
        collegeLabel2 = (TextView) findViewById(R.id.college_label2);//院校标签2
        // Order matters here: bindCollegeLabel matches tag prefixes against indexes 0 to 6 and
        // picks the background drawable with the same position.
        collegeLabels = getResources().getStringArray(R.array.college_detail_label);//院校标签
        rl_major_detail.setOnClickListener(this);

        probabilityDataLayout = (RelativeLayout) findViewById(R.id.probability_data);
        probabilityView = (CircleProgressView) findViewById(R.id.probability_num_view);
        probabilityNoIcon = (ImageView) findViewById(R.id.probability_num_no);
        probabilityDescrip = (TextView) findViewById(R.id.probability_descrip);
        probabilityNoDataLayout = (LinearLayout) findViewById(R.id.probability_nodata_lay);


        Intent intent = getIntent();
        // A missing item finishes the screen before any text is bound or any request is sent; the
        // integer extras read below fall back to -1 when absent.
        majorItem = (WishMajorItem) intent.getParcelableExtra("majorItem");
        if (majorItem == null) {
            finish();
            return;
        }
        int wishFrom = intent.getIntExtra("wishFrom", -1);
        int designType = intent.getIntExtra("designType", -1);
        type = intent.getIntExtra("type", -1);
        String collegeNameS = intent.getStringExtra("collegeName");
        int posTwo = intent.getIntExtra("posTwo", -1);//院校顺序
        int posThree = intent.getIntExtra("posThree", -1);//专业顺序
        // Area, area id and subject type come from stored preferences, not from the Intent.
        int areaId = WishPreferences.getAreaId(this);
        int subjectType = WishPreferences.getSubjectType(this);
        String area = WishPreferences.getArea(this);
        //文理科
        if (subjectType != 0) {
            // A zero subject type leaves both area/subject views as laid out; otherwise both get
            // the same "(area + enroll type name)" text.
            String enroll = AppInfo.getEnrollTypeName(this, subjectType);
            String rs = "(" + area + enroll + ")";
            String rs2 = "(" + area + enroll + ")";
            enrollAreaSubject.setText(rs);//设置文理科
            tvAreaSubject2.setText(rs2);//设置文理科
        }
        // When the stored area id equals 50, the college position is shown one-based (posTwo 0
        // shows "1") and the special subject-requirement row is visible. In any other area, the
        // zero-based position goes to AppInfo.indexToLetter and that row is hidden.
        if (areaId == 50) {
            //设置数字排列
            collegeIcon.setText(String.valueOf(posTwo + 1));
            tv_major_own.setVisibility(View.VISIBLE);
        } else {//设置AB排列
            collegeIcon.setText(AppInfo.indexToLetter(posTwo));
            tv_major_own.setVisibility(View.GONE);
        }
        // posThree is zero-based, so 2 becomes "3" before AppInfo.toChineseNumber converts it; a
        // missing extra (-1) gives "0".
        String num = String.valueOf(posThree + 1);
        String strNum = AppInfo.toChineseNumber(num);
        tvMajorName.setText(getString(R.string.major) + strNum + ": " + (!TextUtils.isEmpty(majorItem.name) ? majorItem.name : "-"));//设置专业名称和顺序
        if (!TextUtils.isEmpty(collegeNameS)) {
            collegeName.setText(collegeNameS);//设置院校名称
        } else {
            collegeName.setText("-");//设置院校名称
        }
        // Each row prefixes its resource label and falls back to "-" when the value is missing;
        // enrollment is only null-checked, while the string fields also treat an empty string as
        // missing.
        tvMajorPlan.setText(majorItem.enrollment != null ? (getString(R.string.plan) + majorItem.enrollment) : (getString(R.string.plan) + "-"));//专业计划
        tvMajorCode.setText(!TextUtils.isEmpty(majorItem.code) ? (getString(R.string.plan_code) + majorItem.code) : (getString(R.string.plan_code) + "-"));//专业代码
        tvMajorMoney.setText(!TextUtils.isEmpty(majorItem.tuition) ? (getString(R.string.plan_tuition) + majorItem.tuition) : (getString(R.string.plan_tuition) + "-"));//专业学费
        tvMajorStudy.setText(!TextUtils.isEmpty(majorItem.schoolSystem) ? (getString(R.string.plan_schoolSystem) + majorItem.schoolSystem) : (getString(R.string.plan_schoolSystem) + "-"));//学制
        tv_major_own.setText(!TextUtils.isEmpty(majorItem.majorCourseRequirement) ? (getString(R.string.plan_own_subject) + majorItem.majorCourseRequirement) : (getString(R.string.plan_own_subject) + "-"));//特殊选科
        //大学标签
        loadRefUniversity(majorItem.universityId);
        // The recommendation row is shown only when wishFrom is 1, designType is 1 and the item is
        // flagged matched; every other combination hides it.
        if (wishFrom == 1) {
            if (designType == 1 && majorItem.matched) {
                recommendLay.setVisibility(View.VISIBLE);
                String typeIds = majorItem.matchedTypeIds;
                String majorIds = majorItem.matchedMajorIds;
                String provinceIds = majorItem.matchedProvinceIds;
                StringBuilder sb = new StringBuilder();
                // One resource string is appended per non-empty matched-id field, in the fixed
                // order type, major, province.
                if (!TextUtils.isEmpty(typeIds)) {
                    sb.append(getString(R.string.plan_university_type));
                }
                if (!TextUtils.isEmpty(majorIds)) {
                    sb.append(getString(R.string.plan_major_type));
                }
                if (!TextUtils.isEmpty(provinceIds)) {
                    sb.append(getString(R.string.plan_province_type));
                }
                // deleteCharAt drops the final character of the last appended string. For example,
                // with type and province ids set, the text is the type string plus the province
                // string minus its last character. When nothing was appended, the none string is
                // used instead.
                if (!TextUtils.isEmpty(sb)) {
                    sb.deleteCharAt(sb.length() - 1);
                } else {
                    sb.append(getString(R.string.none));
                }
                recommendContent.setText(String.valueOf(sb));
            } else {
                recommendLay.setVisibility(View.GONE);
            }
        } else {
            recommendLay.setVisibility(View.GONE);
        }
        //获取录取概率
        loadPermission(7);
    }

    /**
     * 查询用户账号权限
     */
    private void loadPermission(int type) {
        // The argument, not the field of the same name, is sent as the "type" form value. An empty
        // stored sn sends the user to LoginActivity and finishes this screen rather than posting.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            String createStudentUrl = "https://api.volunteer-service.example/api/2.0/admission/vip/restrictions/show.json";
            // Unlike loadRefUniversity, this request shows no loading indicator; its callbacks
            // only delegate to the base JsonCallback.
            HttpUtils.post()
                    .url(createStudentUrl)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // When NetworkErrorHandler.handleError returns false, a generic error
                            // toast is shown; the probability views are left as laid out.
                            if (!NetworkErrorHandler.handleError(VolunteerMajorDetailActivity.this, e)) {
                                TipUtils.showToast(VolunteerMajorDetailActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object result, int id) {
                            handleResult((ResultInfo) result, id);
                        }

                        public void handleResult(ResultInfo resultInfo, int id) {
                            // A status 1 reply with a result is parsed as PermissionInfo. Status 0
                            // shows the no-data layout and the server message. Any other status or
                            // a null reply changes nothing.
                            if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                                PermissionInfo info = JSONObject.parseObject(resultInfo.result.toString(), PermissionInfo.class);
                                // dataYears takes the first four characters of the project
                                // description, e.g. "abcd-more" gives "abcd"; a shorter or missing
                                // description keeps "--". It is set before updateProbability,
                                // which formats it into the description text.
                                if (info != null && info.project != null && !TextUtils.isEmpty(info.project.description) && info.project.description.length() >= 4) {
                                    dataYears = info.project.description.substring(0, 4);
                                }
                                // The probability values come from majorItem as received in the
                                // Intent; this reply only decides whether and with which year
                                // prefix they are drawn.
                                updateProbability(majorItem);
                            } else if (resultInfo != null && resultInfo.status == 0) {
                                updateProbability(null);
                                TipUtils.showToast(VolunteerMajorDetailActivity.this, resultInfo.msg);
                            }
                        }
                    });
        }
    }

    /**
     * 绑定标签
     */
    private void bindCollegeLabel(TextView tv, String label) {
        // An empty label leaves the view untouched. Otherwise entries are tried from index 0
        // upward, so an earlier prefix wins when two match, and no match falls back to the first
        // background. The array needs at least seven entries for a label that gets past the
        // earlier comparisons.
        if (!TextUtils.isEmpty(label)) {
            tv.setText(label);
            if (label.startsWith(collegeLabels[0])) {
                tv.setBackgroundResource(R.drawable.college_label_bg1);
            } else if (label.startsWith(collegeLabels[1])) {
                tv.setBackgroundResource(R.drawable.college_label_bg2);
            } else if (label.startsWith(collegeLabels[2])) {
                tv.setBackgroundResource(R.drawable.college_label_bg3);
            } else if (label.startsWith(collegeLabels[3])) {
                tv.setBackgroundResource(R.drawable.college_label_bg4);
            } else if (label.startsWith(collegeLabels[4])) {
                tv.setBackgroundResource(R.drawable.college_label_bg5);
            } else if (label.startsWith(collegeLabels[5])) {
                tv.setBackgroundResource(R.drawable.college_label_bg6);
            } else if (label.startsWith(collegeLabels[6])) {
                tv.setBackgroundResource(R.drawable.college_label_bg7);
            } else {
                tv.setBackgroundResource(R.drawable.college_label_bg1);
            }
        }
    }

    /**
     * 更新录取概率
     */
    private void updateProbability(WishMajorItem majorItem) {
        // A null item, passed when the permission reply has status 0, shows only the no-data
        // layout.
        if (majorItem != null) {
            probabilityDataLayout.setVisibility(View.VISIBLE);
            probabilityNoIcon.setVisibility(View.GONE);
            // probability and adviceType are boxed values; either being null hides the ring layout
            // and shows the no-data layout instead.
            if (majorItem.probability == null || majorItem.adviceType == null) {
                probabilityDataLayout.setVisibility(View.GONE);
                probabilityNoDataLayout.setVisibility(View.VISIBLE);
            } else {
                probabilityDescrip.setEnabled(false);
                int adviceType = majorItem.adviceType;
                // The percent is capped at 99 with no lower bound: 120 draws 99, and 45 draws 45.
                int num = majorItem.probability > 99 ? 99 : majorItem.probability;

                // Advice type 0 is treated like missing data, even when a probability exists.
                if (adviceType == 0) {
                    probabilityDataLayout.setVisibility(View.GONE);
                    probabilityNoDataLayout.setVisibility(View.VISIBLE);
                } else if (adviceType == -1) {
                    // Type -1 gets the same ring colour as type 1 and the same description; it
                    // differs only in bypassing the colour switch below.
                    probabilityView.setCircleColor(Color.parseColor("#99805f"));
                    probabilityView.setPercent(num);
                    probabilityView.setVisibility(View.VISIBLE);
                    probabilityNoIcon.setVisibility(View.GONE);
                    String descrip = String.format("基于%s年数据预测结果", dataYears);
                    probabilityDescrip.setText(descrip);
                } else {
                    // Types 1 to 4 each have their own ring colour, and any other non-zero value
                    // gets the fallback colour.
                    if (adviceType == 1) {
                        probabilityView.setCircleColor(Color.parseColor("#99805f"));
                    } else if (adviceType == 2) {
                        probabilityView.setCircleColor(Color.parseColor("#2aaa91"));
                    } else if (adviceType == 3) {
                        probabilityView.setCircleColor(Color.parseColor("#5fcff7"));
                    } else if (adviceType == 4) {
                        probabilityView.setCircleColor(Color.parseColor("#f49d29"));
                    } else {
                        probabilityView.setCircleColor(Color.parseColor("#899498"));
                    }
                    probabilityView.setPercent(num);
                    probabilityView.setVisibility(View.VISIBLE);
                    probabilityNoIcon.setVisibility(View.GONE);
                    // The description embeds dataYears, so it reads "--" when the permission reply
                    // gave no usable description.
                    String descrip = String.format("基于%s年数据预测结果", dataYears);
                    probabilityDescrip.setText(descrip);
                }
            }
        } else {
            probabilityDataLayout.setVisibility(View.GONE);
            probabilityNoDataLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 大学标签(特色标签)
     */
    private void bindCollegeTags(String tags) {
        // Null or empty tags leave both labels as they were. Only the first two comma-separated
        // parts are used, untrimmed. "a,b,c" binds a and b. "a" binds a and clears the second
        // label. A string of only commas such as ",," splits to no parts and clears both.
        if (!TextUtils.isEmpty(tags)) {
            String[] tagsArray = tags.split(",");
            if (tagsArray.length >= 2) {
                bindCollegeLabel(collegeLabel1, tagsArray[0]);
                bindCollegeLabel(collegeLabel2, tagsArray[1]);
            } else if (tagsArray.length == 1) {
                bindCollegeLabel(collegeLabel1, tagsArray[0]);
                collegeLabel2.setText("");
            } else if (tagsArray.length == 0) {
                collegeLabel1.setText("");
                collegeLabel2.setText("");
            }
        }
    }

    /**
     * 加载普通院校的相关院校
     */
    private void loadRefUniversity(String universityId) {
        // First step of the tag chain. onBefore shows the loading indicator and onAfter hides it,
        // whether the request succeeded or failed.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            // universityId is taken from the item as is and sent without an empty check.
            params.put("universityId", universityId);
            String createStudentUrl = "https://api.volunteer-service.example/api/2.0/admission/university/to/refUniversity.json";
            HttpUtils.post()
                    .url(createStudentUrl)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            showLoading();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            hideLoading();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handleError(VolunteerMajorDetailActivity.this, e)) {
                                TipUtils.showToast(VolunteerMajorDetailActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object result, int id) {
                            handleResult((ResultInfo) result, id);
                        }

                        public void handleResult(ResultInfo resultInfo, int id) {
                            // A status 1 reply is parsed as WishCollegeItem only to read
                            // refUniversityId. An empty id shows a toast and stops the chain;
                            // otherwise the detail request follows. Tags therefore load only after
                            // this step succeeds.
                            if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                                WishCollegeItem info = JSONObject.parseObject(resultInfo.result.toString(), WishCollegeItem.class);
                                if (info != null) {
                                    if (TextUtils.isEmpty(info.refUniversityId)) {
                                        TipUtils.showToast(VolunteerMajorDetailActivity.this, getString(R.string.college_id_null));
                                    } else {
                                        //查询大学特色标签
                                        loadCollegeDetail(info.refUniversityId);
                                    }
                                }
                            } else if (resultInfo != null && resultInfo.status == 0) {
                                // Status 0 shows the server message; other statuses and a null
                                // reply are ignored.
                                TipUtils.showToast(VolunteerMajorDetailActivity.this, resultInfo.msg);
                            }
                        }
                    });
        }
    }

    /**
     * 查询院校的详细信息-作为查询院校的特色标签
     */
    private void loadCollegeDetail(String refUniversityId) {
        // Second step of the tag chain, with the same stored-sn check as the other requests.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Map<String, String> params = new HashMap<>();
            // The id is added only when non-empty; the caller in this class already passes a
            // non-empty id.
            if (!TextUtils.isEmpty(refUniversityId)) {
                params.put("id", refUniversityId);
            }
            String createStudentUrl = "https://api.volunteer-service.example/api/2.0/university/detail.json";
            HttpUtils.post()
                    .url(createStudentUrl)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Failures show a college-specific error toast unless the handler
                            // dealt with them, and the two labels stay unchanged.
                            if (!NetworkErrorHandler.handleError(VolunteerMajorDetailActivity.this, e)) {
                                TipUtils.showToast(VolunteerMajorDetailActivity.this
                                        , getString(R.string.get_college_failure));
                            }
                        }

                        @Override
                        public void onResponse(Object result, int id) {
                            handleResult((ResultInfo) result, id);
                        }

                        public void handleResult(ResultInfo resultInfo, int id) {
                            if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                                CollegeDetailInfo info = JSONObject.parseObject(resultInfo.result.toString(), CollegeDetailInfo.class);
                                // A reply without its university object binds nothing, so the
                                // labels keep their layout text.
                                if (info != null && info.university != null) {
                                    bindCollegeTags(info.university.tags);//大学标签
                                }
                            } else if (resultInfo != null && resultInfo.status == 0) {
                                TipUtils.showToast(VolunteerMajorDetailActivity.this, resultInfo.msg);
                            }
                        }
                    });
        }
    }
}
