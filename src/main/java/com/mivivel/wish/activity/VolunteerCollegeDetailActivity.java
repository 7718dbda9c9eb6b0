/*
 * Shows one recommended college from a volunteer plan: a header with its code, name, plan count
 * and logo, an admission-probability ring, an optional match summary, and a table of past
 * admission data. onCreate fills the header from a parcelable or from single intent extras, then
 * calls checkPermission. When that request succeeds it sets year and hands the intent's
 * collegeItem to updateProbability. onResume calls loadEnrollHistory, unless memberLevel is 50,
 * and the result flows through showHistoryInfo and fillHistoryTable into the shared
 * ExcelPanelAdapter. Each of the three requests first needs a stored sn; without one the screen is
 * replaced by LoginActivity.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.linghu.excelpanel.ExcelPanel;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.squareup.picasso.Picasso;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.ExcelPanelAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.Cell;
import com.mivivel.wish.model.ColumnTitle;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.RowTitle;
import com.mivivel.wish.model.WishCollegeDetailInfo;
import com.mivivel.wish.model.WishCollegeDetailItem;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CircleProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 志愿页面推荐院校详情
 *
 */
public class VolunteerCollegeDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate and read by the probability, detail and history paths. When no
     * parcelable is passed, it is built from the code, name, enroll, logo and universityId extras.
     */
    private WishCollegeItem collegeItem;

    /**
     * Hidden by both branches of showHistoryInfo once a successful history response arrives. The
     * open button inside it starts VIPOpenActivity.
     */
    private RelativeLayout vipLayout;

    private RelativeLayout probabilityLayout;  // 有概率数据
    private CircleProgressView probabilityView;
    private ImageView probabilityNoIcon; // 无概率数据
    private TextView probabilityDescrip; // 概率描述
    private LinearLayout probabilityNoDataLayout; // 无概率数据
    /**
     * Replaced by the first four characters of the permission project's description when that has
     * at least four. Until then, or when it is shorter, the probability text shows -- in that
     * place.
     */
    private String year = "--";

    /**
     * Taken from the type extra, -1 when absent. onCreate declares a local of the same name for
     * the subject type, so the area label is built from preferences, not from this field.
     */
    private int type;
    /**
     * Sent as the levelId form field with every history request. A missing extra gives -1, which
     * is sent as the text -1.
     */
    private int levelId;

    private LinearLayout enrollNoDataLayout;
    private ExcelPanel excelPanel;
    private ExcelPanelAdapter adapter;

    /**
     * Makes loadEnrollHistory return at once while an earlier history request has not yet reached
     * its onAfter, for example when onResume fires again quickly.
     */
    private volatile boolean loading;
    /**
     * Row labels for the history table. fillHistoryTable reads indexes 0 to 7, so the array
     * resource must hold at least eight entries.
     */
    private String[] excelTitles;

    /**
     * Filled from WishPreferences.getAreaId. When it is 50, onCreate hides the bottom sections and
     * onResume also skips the history request.
     */
    private int memberLevel;

    /**
     * Shared by the system back key and the toolbar back icon, so both just finish this activity.
     */
    private void goBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_college_detail);
        ImageView backView = (ImageView) findViewById(R.id.action_back);
        backView.setOnClickListener(this);

        TextView titleView = (TextView)findViewById(R.id.action_title);
        titleView.setText(getString(R.string.plan_volunteer_title));

        LinearLayout adjustLayout = (LinearLayout)findViewById(R.id.ll_adjust_lay);
        // The adjustment row as a whole is disabled. Its visibility is decided further down by
        // memberLevel.
        adjustLayout.setEnabled(false);

        RelativeLayout recommendLayout = (RelativeLayout) findViewById(R.id.recommend_lay);
        TextView recommendContentTv = (TextView) findViewById(R.id.recommend_content);

        RelativeLayout collegeLayout = (RelativeLayout)findViewById(R.id.rl_college_detail);
        collegeLayout.setOnClickListener(this);
        TextView nameView = (TextView) findViewById(R.id.college_name);
        TextView codeView = (TextView) findViewById(R.id.college_code);
        TextView planView = (TextView) findViewById(R.id.college_plan);
        TextView areaSubjectTv = (TextView)findViewById(R.id.enroll_area_subject);
        TextView tvAreaSubject2 = (TextView)findViewById(R.id.tv_area_subject2);
        ImageView imageView = (ImageView) findViewById(R.id.college_logo);
        ImageView adjustIv = (ImageView)findViewById(R.id.iv_adjust);
        adjustIv.setOnClickListener(this);

        vipLayout = (RelativeLayout) findViewById(R.id.enroll_vip_lay);
        RelativeLayout contentLay = (RelativeLayout)findViewById(R.id.content_lay);
        Button openBt = (Button) findViewById(R.id.enroll_vip_open);
        openBt.setOnClickListener(this);

        probabilityLayout = (RelativeLayout)findViewById(R.id.probability_data);
        probabilityView= (CircleProgressView)findViewById(R.id.probability_num_view);
        probabilityNoIcon = (ImageView)findViewById(R.id.probability_num_no);
        probabilityDescrip = (TextView)findViewById(R.id.probability_descrip);
        probabilityNoDataLayout = (LinearLayout)findViewById(R.id.probability_nodata_lay);

        excelTitles = getResources().getStringArray(R.array.enroll_excel_title_college);
        enrollNoDataLayout = (LinearLayout) findViewById(R.id.enroll_nodata_lay);
        excelPanel = (ExcelPanel) findViewById(R.id.enroll_excel);

        // Both values are fractions of the screen width, truncated to int. On a 1080 px screen,
        // 1080*10/41 is 263.4 and gives 263, and 1080*8/41 is 210.7 and gives 210. The float cast
        // keeps 10/41 from being integer division to 0.
        int screenWidth = CommonUtils.getScreenWidth();
        excelPanel.a(
                (int) (screenWidth * (float) 10 / 41),
                -1, (int) (screenWidth * (float) 8 / 41), -1);

        // The adapter starts with no data. fillHistoryTable later pushes all rows, columns and
        // cells into it at once, and load-more is off because history comes from a single request.
        adapter = new ExcelPanelAdapter(this, null);
        excelPanel.setAdapter(adapter);
        excelPanel.setHasLoadMore(false);
        adapter.setTitle(getString(R.string.college_history_excel_enroll_title));

        Intent intent = getIntent();

        collegeItem = intent.getParcelableExtra("collegeItem");
        // In this fallback only the header fields and universityId are copied, so matched,
        // adviceType and probability are not set here. A missing enroll extra gives enrollment 0,
        // which then displays as 0.
        if(collegeItem == null){
            collegeItem = new WishCollegeItem();
            collegeItem.code = intent.getStringExtra("code");
            collegeItem.name = intent.getStringExtra("name");
            collegeItem.enrollment = intent.getIntExtra("enroll",0);
            collegeItem.logo = intent.getStringExtra("logo");
            collegeItem.universityId = intent.getStringExtra("universityId");

        }

        // Missing extras default to -1, which never passes the from == 1 && designType == 1 check
        // below, so the recommendation block stays hidden.
        int from = intent.getIntExtra("wishFrom",-1);
        int designType = intent.getIntExtra("designType",-1);
        type = intent.getIntExtra("type",-1);
        levelId = intent.getIntExtra("levelId",-1);

        // Null or empty strings show a dash. Enrollment is only checked against null, so 0 shows
        // as 0.
        codeView.setText(!TextUtils.isEmpty(collegeItem.code) ? collegeItem.code : "-");
        nameView.setText(!TextUtils.isEmpty(collegeItem.name) ? collegeItem.name : "-");
        planView.setText(collegeItem.enrollment != null ? String.valueOf(collegeItem.enrollment) : "-");
        if (!TextUtils.isEmpty(collegeItem.logo)) {
            Picasso.with(this).load(collegeItem.logo).into(imageView);
        } else {
            Picasso.with(this).load(R.drawable.college_default_icon).into(imageView);
        }

        // 为50时底部不显示 招生历史 调剂
        memberLevel = WishPreferences.getAreaId(this);
        if(memberLevel == 50) {
            contentLay.setVisibility(View.GONE);
            adjustLayout.setVisibility(View.GONE);
        }else{
            contentLay.setVisibility(View.VISIBLE);
            adjustLayout.setVisibility(View.VISIBLE);

            // Defaults to true, so a caller that omits obeyDispensing gets the accord icon.
            boolean isAccord = intent.getBooleanExtra("obeyDispensing",true);
            if(!isAccord){
                // 不服从调剂
                adjustIv.setBackgroundResource(R.drawable.small_empty_oval);
            }else{
                // 服从调剂
                adjustIv.setBackgroundResource(R.drawable.accord_yes);
            }
        }

        String area = WishPreferences.getArea(this);
        // This local shadows the type field. A subject type of 0 leaves both area labels as laid
        // out; any other value writes the same text to both, namely the area followed by the type
        // name, wrapped in parentheses.
        int type = WishPreferences.getSubjectType(this);
        if(type != 0){
            // 类型不为空
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append(area);
            sb.append(AppInfo.getEnrollTypeName(this,type));
            sb.append(")");
            String string = sb.toString();
            areaSubjectTv.setText(string);
            tvAreaSubject2.setText(string);
        }

        // The match summary appears only for wishFrom 1 with designType 1 and an item whose
        // matched flag is set. Every other case hides recommendLayout.
        if(from == 1 && designType == 1){
            if(collegeItem.matched){
                recommendLayout.setVisibility(View.VISIBLE);

                 String matchedTypeIds = collegeItem.matchedTypeIds; // 类别
                 String matchedMajorIds = collegeItem.matchedMajorIds; // 专业
                 String matchedProvinceIds = collegeItem.matchedProvinceIds; // 省份

                 StringBuilder builder = new StringBuilder();
                 // Labels are appended in the fixed order type, major, province, one for each
                 // non-empty id string. For example, if only the major and province ids are
                 // present, the major label comes first, then the province label.
                 if(!TextUtils.isEmpty(matchedTypeIds)){
                     builder.append(getString(R.string.plan_university_type));
                 }
                if(!TextUtils.isEmpty(matchedMajorIds)){
                    builder.append(getString(R.string.plan_major_type));
                }
                if(!TextUtils.isEmpty(matchedProvinceIds)){
                    builder.append(getString(R.string.plan_province_type));
                }

                // The builder is empty only when all three id strings were empty, and in that case
                // the none label is shown. Otherwise its final character is removed before
                // display.
                if(!TextUtils.isEmpty(builder)){
                    builder.deleteCharAt(builder.length() - 1);
                }else{
                    builder.append(getString(R.string.none));
                }

                recommendContentTv.setText(String.valueOf(builder));

            }else{
                recommendLayout.setVisibility(View.GONE);
            }
        }else{
            recommendLayout.setVisibility(View.GONE);
        }

        // Called last, so the header is already filled when the permission response drives
        // updateProbability. The value 7 is sent as the type form field.
        checkPermission(7);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so coming back from
        // another screen reloads the table.
        if(memberLevel != 50){
            loadEnrollHistory(collegeItem.universityId,levelId);
        }
    }

    @Override
    public void onClick(View v) {
        // The VIP button passes from 12 to VIPOpenActivity. The college row goes through
        // openCollegeDetail because CollegeDetailActivity is opened with the reference id the
        // server returns, not with universityId.
        switch (v.getId()) {
            case R.id.action_back:
                goBack();
                break;

            case R.id.rl_college_detail:
                openCollegeDetail(collegeItem.universityId);
                break;

            case R.id.enroll_vip_open: {
                Intent intent = new Intent(VolunteerCollegeDetailActivity.this, VIPOpenActivity.class);
                intent.putExtra("from", 12);
                startActivity(intent);
            }
            break;
            default:
                break;

        }
    }

    // 检查是否享受预测权限
    private void checkPermission(int dataFrom) {
        // Without a stored sn no request is made: LoginActivity is started and this screen
        // finishes, even when called from onCreate.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(dataFrom));

        ((PostFormBuilder) HttpUtils
                .post()
                .url("https://api.college-app.example/api/2.0/admission/vip/restrictions/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())).params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    public void handleResult(ResultInfo result, int id) {

                        // Only status 1 with a non-null result reaches updateProbability with real
                        // data. Status 0 shows the no-data view plus the server message. Any other
                        // status, or a null result, leaves the probability views as laid out.
                        if (result != null && result.status == 1 && result.result != null) {

                            PermissionInfo info = JSONObject.parseObject(result.result.toString(), PermissionInfo.class);
                            if (info != null) {
                                if (info.project != null && !TextUtils.isEmpty(info.project.description)) {
                                    if(info.project.description.length() >= 4){
                                        // A description such as ABCDxyz makes year ABCD. Shorter
                                        // descriptions keep the earlier value.
                                        year = info.project.description.substring(0, 4);
                                    }
                                }
                            }

                            // The percentage and advice type come from collegeItem as passed in
                            // the intent, not from this response. year is set first so that the
                            // description string includes it.
                            updateProbability(collegeItem);

                        } else if (result != null && result.status == 0) {
                            updateProbability(null);
                            TipUtils.showToast(VolunteerCollegeDetailActivity.this, result.msg);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // When NetworkErrorHandler returns true it has dealt with the exception,
                        // so the generic other_error toast is shown only when it returns false.
                        if (NetworkErrorHandler.handle(VolunteerCollegeDetailActivity.this, e)) {
                            return;
                        }
                        TipUtils.showToast(VolunteerCollegeDetailActivity.this, getString(R.string.other_error));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The cast expects JsonCallback to deliver a ResultInfo. handleResult
                        // itself copes with a null one.
                        handleResult((ResultInfo) response, id);
                    }
                });
    }

    /**
     * 显示概率数据
     *
     * @param item 院校数据，为空时显示无概率数据
     */
    public void updateProbability(WishCollegeItem item) {

        // A null item, a null adviceType or probability, and adviceType 0 all end in the same
        // state: probabilityLayout gone and probabilityNoDataLayout visible. In this file a null
        // item comes only from the permission check returning status 0.
        if (item != null) {

            probabilityLayout.setVisibility(View.VISIBLE);
            probabilityNoIcon.setVisibility(View.GONE);

            if (item.adviceType == null || item.probability == null) {
                probabilityLayout.setVisibility(View.GONE);
                probabilityNoDataLayout.setVisibility(View.VISIBLE);
                return;
            }

            // The description view is disabled before the adviceType branches, so it stays
            // disabled whichever of them runs.
            probabilityDescrip.setEnabled(false);
            int adviceType = item.adviceType;
            // Values above 99 are capped: 100 or 130 show as 99, while 85 stays 85. Values below
            // zero pass through unchanged.
            int probability = item.probability > 99 ? 99 : item.probability;
            if (adviceType == 0) {
                probabilityLayout.setVisibility(View.GONE);
                probabilityNoDataLayout.setVisibility(View.VISIBLE);
                return;

            } else if (adviceType == -1) {
                // adviceType -1 uses the same color as 1 and the same year-based text. The two
                // paths show the same result and differ only in where the color is chosen.
                probabilityView.setCircleColor(Color.parseColor("#99805f"));
                probabilityView.setPercent(probability);
                probabilityView.setVisibility(View.VISIBLE);
                probabilityNoIcon.setVisibility(View.GONE);
                probabilityDescrip.setText(String.format("基于%s年数据预测结果", year));
            } else {

                // Any adviceType other than -1 to 4 reaches the grey default below.
                if (adviceType == 1) {
                    probabilityView.setCircleColor(Color.parseColor("#99805f"));
                } else if (adviceType == 2) {
                    // 绿色
                    probabilityView.setCircleColor(Color.parseColor("#2aaa91"));
                } else if (adviceType == 3) {
                    // 蓝色
                    probabilityView.setCircleColor(Color.parseColor("#5fcff7"));
                } else if (adviceType == 4) {
                    // 橙色
                    probabilityView.setCircleColor(Color.parseColor("#f49d29"));
                } else {
                    // 默认灰色
                    probabilityView.setCircleColor(Color.parseColor("#899498"));
                }

                probabilityView.setPercent(probability);
                probabilityView.setVisibility(View.VISIBLE);
                probabilityNoIcon.setVisibility(View.GONE);
                probabilityDescrip.setText(String.format("基于%s年数据预测结果", year));
            }

        } else {
            probabilityLayout.setVisibility(View.GONE);
            probabilityNoDataLayout.setVisibility(View.VISIBLE);
        }

    }

    // 跳转学校详情页面
    private void openCollegeDetail(final String universityId) {
        // Asks the server to map universityId to refUniversityId. A non-empty result opens
        // CollegeDetailActivity with it as collegeId; an empty one shows the college_id_null toast
        // instead.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("universityId", universityId);

        ((PostFormBuilder) HttpUtils
                .post()
                .url("https://api.college-app.example/api/2.0/admission/university/to/refUniversity.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())).params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // showLoading here is paired with hideLoading in onAfter.
                        showLoading();
                    }

                    public void handleResult(ResultInfo result, int id) {
                        if (result != null && result.status == 1 && result.result != null) {
                            WishCollegeItem item = JSONObject.parseObject(result.result.toString(), WishCollegeItem.class);
                            if (item != null) {
                                if (TextUtils.isEmpty(item.refUniversityId)) {
                                    TipUtils.showToast(VolunteerCollegeDetailActivity.this, getString(R.string.college_id_null));
                                } else {
                                    Intent intent = new Intent(VolunteerCollegeDetailActivity.this, CollegeDetailActivity.class);
                                    intent.putExtra("collegeId", item.refUniversityId);
                                    startActivity(intent);
                                    // The analytics event is recorded only after the detail screen
                                    // is started, so missing ids and failed requests are not
                                    // counted.
                                    AVAnalytics.onEvent(VolunteerCollegeDetailActivity.this, "volunteerCollegeDetailBtn");
                                }
                            }
                        } else if (result != null && result.status == 0) {
                            TipUtils.showToast(VolunteerCollegeDetailActivity.this, result.msg);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (NetworkErrorHandler.handle(VolunteerCollegeDetailActivity.this, e)) {
                            return;
                        }
                        TipUtils.showToast(VolunteerCollegeDetailActivity.this, getString(R.string.get_college_ref_university_failure));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }

                });
    }

    // 加载招生历史数据
    private void loadEnrollHistory(final String universityId, int levelId) {
        // The flag is set before the sn check and cleared by the request's onAfter.
        if (loading) {
            return;
        }
        loading = true;

        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("universityId", universityId);
        params.put("levelId",levelId+"");

        HttpUtils
                .post()
                .url("https://api.college-app.example/api/2.0/data4college/university/history/index.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()).params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        showLoading();
                    }

                    public void handleResult(ResultInfo result, int id) {
                        // A status 1 result is parsed into WishCollegeDetailInfo and passed on
                        // even when parsing gives null; showHistoryInfo turns that into the empty
                        // state. Status 0 only shows the server message.
                        if (result != null && result.status == 1 && result.result != null) {
                            WishCollegeDetailInfo info = JSONObject.parseObject(result.result.toString(), WishCollegeDetailInfo.class);
                            showHistoryInfo(info);
                        } else if (result != null && result.status == 0) {
                            TipUtils.showToast(VolunteerCollegeDetailActivity.this, result.msg);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                        // Cleared after hideLoading so the next onResume can fetch again.
                        loading = false;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (NetworkErrorHandler.handle(VolunteerCollegeDetailActivity.this, e)) {
                            return;
                        }
                        TipUtils.showToast(VolunteerCollegeDetailActivity.this,
                                getString(R.string.other_error));
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }
                });
    }

    // 显示招生历史数据，无数据时显示空布局
    private void showHistoryInfo(WishCollegeDetailInfo info) {

        // vipLayout is hidden in both branches, but only the null branch hides excelPanel. A
        // non-null info with no rows leaves the panel visible and relies on fillHistoryTable to
        // show the empty layout.
        if (info != null) {
            vipLayout.setVisibility(View.GONE);
            fillHistoryTable(info);
        } else {
            vipLayout.setVisibility(View.GONE);
            enrollNoDataLayout.setVisibility(View.VISIBLE);
            excelPanel.setVisibility(View.GONE);

        }
    }

    /**
     * 表格渲染
     *
     * @param collegeDetailInfo
     */

    private void fillHistoryTable(WishCollegeDetailInfo collegeDetailInfo) {
        // An empty or null luqu list shows the empty layout and returns before the adapter is
        // touched, so any table data the adapter already has stays in it.
        if (collegeDetailInfo != null && collegeDetailInfo.luqu != null && collegeDetailInfo.luqu.size() > 0) {
            enrollNoDataLayout.setVisibility(View.GONE);
        } else {
            enrollNoDataLayout.setVisibility(View.VISIBLE);
            return;
        }

        List<RowTitle> rowTitles = new ArrayList<>();
        List<ColumnTitle> columnTitles = new ArrayList<>();
        List<List<Cell>> cells = new ArrayList<>();

        // The eight row titles match, in the same order, the eight cells built for each item
        // below.
        for (int i = 0; i < 8; i++) {
            rowTitles.add(new RowTitle(excelTitles[i]));
        }

        // Each history item becomes one column, with its year as the column title and its eight
        // cells running down the rows. For example, an item with luqushu 120, an empty zuigaofen
        // and picixian 500 gives 120, its luquzhiyuan or --, --, 500 and so on, with picixian
        // filling both the fourth and the seventh cell.
        for (WishCollegeDetailItem item : collegeDetailInfo.luqu) {

            // 年份
            columnTitles.add(new ColumnTitle(String.valueOf(item.year)));

            List<Cell> cellList = new ArrayList<>();
            // 录取数
            if (TextUtils.isEmpty(item.luqushu)) {
                cellList.add(new Cell("--"));
            } else {
                cellList.add(new Cell(String.valueOf(item.luqushu)));

            }

            // 录取志愿
            if (TextUtils.isEmpty(item.luquzhiyuan)) {
                // Unlike the other fields, an empty luquzhiyuan is written back to the item
                // itself, so the model keeps -- after the table is built.
                item.luquzhiyuan = "--";
            }
            cellList.add(new Cell(item.luquzhiyuan));

            // 最高分
            if (TextUtils.isEmpty(item.zuigaofen)) {
                cellList.add(new Cell("--"));
            } else {
                cellList.add(new Cell(String.valueOf(item.zuigaofen)));

            }

            // 批次线
            if (TextUtils.isEmpty(item.picixian)) {
                cellList.add(new Cell("--"));
            } else {
                cellList.add(new Cell(String.valueOf(item.picixian)));
            }

            // 最高分线差
            if (TextUtils.isEmpty(item.zuigaoxiancha)) {
                cellList.add(new Cell("--"));
            } else {
                cellList.add(new Cell(String.valueOf(item.zuigaoxiancha)));
            }

            // 最低分
            if (TextUtils.isEmpty(item.zuidifen)) {
                cellList.add(new Cell("--"));
            } else {
                cellList.add(new Cell(String.valueOf(item.zuidifen)));
            }

            // 批次线
            if (TextUtils.isEmpty(item.picixian)) {
                cellList.add(new Cell("--"));
            } else {
                cellList.add(new Cell(String.valueOf(item.picixian)));
            }

            // 最低分线差
            if (TextUtils.isEmpty(item.zuidixiancha)) {
                cellList.add(new Cell("--"));
            } else {
                cellList.add(new Cell(String.valueOf(item.zuidixiancha)));
            }

            cells.add(cellList);
        }

        // The three lists are handed over together, one column per luqu item and eight cells in
        // each inner list, and refresh is then called so the panel redraws them.
        adapter.setAllData(rowTitles, columnTitles, cells);
        adapter.refresh();

    }
}
