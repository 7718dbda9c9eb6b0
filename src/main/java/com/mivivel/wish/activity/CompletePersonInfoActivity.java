/*
 * Collects the profile fields an account still lacks (origin province, subject category, ethnic
 * group, school, class, name and two special-enrolment flags), checks them and posts them to the
 * server. Provinces and the ethnic-group list are fetched once in onCreate and kept in fields that
 * the pickers read. The school is chosen in a bottom sheet with three pager pages, where each pick
 * triggers the next request (province to cities, city to districts, district to schools). On each
 * resume, initArguments hides the rows named in the launching intent and fills them from the
 * passed user, so the commit check still finds values there. A confirmed commit sends one form
 * request; on success it stores the returned account data in preferences and restarts the app on
 * MainActivity with a cleared task.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.slidetab.PagerSlidingMenuTab;
import com.mivivel.wish.R;
import com.mivivel.wish.adapter.SchoolViewPagerAdapter;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.listener.LocationSelectListener;
import com.mivivel.wish.model.CityInfo;
import com.mivivel.wish.model.CityItem;
import com.mivivel.wish.model.DistrictInfo;
import com.mivivel.wish.model.DistrictItem;
import com.mivivel.wish.model.MineInfo;
import com.mivivel.wish.model.NationInfo;
import com.mivivel.wish.model.NationItem;
import com.mivivel.wish.model.ProvinceInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.SchoolInfo;
import com.mivivel.wish.model.SchoolItem;
import com.mivivel.wish.model.UserInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.task.TaskExecutor;
import com.mivivel.wish.view.BottomSheetDialog2;
import com.mivivel.wish.view.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Acts as the click listener for every row, button and sheet item it registers, and as the change
 * listener for both special-enrolment check boxes, so onClick and onCheckedChanged dispatch on the
 * view id.
 */
public class CompletePersonInfoActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView nationText;
    private String schoolId;
    private SchoolViewPagerAdapter schoolPagerAdapter;
    private ArrayList<CityItem> cities;
    private ArrayList<DistrictItem> districts;
    private ArrayList<SchoolItem> schools;
    private List<NationItem> nations;
    private String cityName;
    private String districtName;
    private CheckBox localSpecialCheck;
    private CheckBox nationalSpecialCheck;
    private int localSpecial;
    private int nationalSpecial;
    private UserInfo userInfo;
    private RelativeLayout sourceLayout;
    private RelativeLayout subjectLayout;
    private RelativeLayout schoolLayout;
    private RelativeLayout gradeLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout nationLayout;
    private TextView areaText;
    private TextView subjectText;
    private TextView schoolText;
    private TextView gradeText;
    private TextView nameText;
    private ImageView subjectArrow;
    private ImageView nationArrow;
    private Button commitButton;
    private BottomSheetDialog subjectSheet;
    private List<ProvinceItem> provinces;
    private CheckedTextView scienceCheck;
    private CheckedTextView artCheck;
    private ImageView scienceIcon;
    private ImageView artIcon;
    private TextView sureText;
    private PagerSlidingMenuTab slidingTab;
    private ViewPager viewPager;
    private BottomSheetDialog2 schoolSheet;
    /**
     * -1000 means no ethnic group chosen yet; the commit check compares against it, so any real id
     * picked or taken from the user replaces it.
     */
    private int nationId = -1000;
    private TextView okText;
    /**
     * Keys come from the "needCompleteInfos" intent extra and must match the keys of fieldViews to
     * have any effect on the form.
     */
    private List<String> requiredInfos = new ArrayList<>();

    /**
     * Maps each request field key to the row or check box that edits it; onCreate fills it with
     * eight entries and initArguments looks keys up here to hide the views.
     */
    Map<String, View> fieldViews = new HashMap<String, View>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 2000 (name) and 2004 (class) are handled, and resultCode is not
        // checked. A null intent leaves the text as it was, while an empty or missing "name" extra
        // clears it.
        switch (requestCode) {
            case 2000:
                if (data != null) {
                    String name = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(name)) {
                        nameText.setText(name);
                    } else {
                        nameText.setText("");
                    }
                }
                break;
            case 2004:
                if (data != null) {
                    String className = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(className)) {
                        gradeText.setText(className);
                    } else {
                        gradeText.setText("");
                    }
                }
                break;
        }
    }

    /**
     * Reads the user and the field keys from the launching intent, then hides the matching rows
     * and fills them from the user.
     * It runs on every resume, so keys are appended again each time. Repeats only repeat the same
     * GONE calls.
     */
    private void initArguments() {
        Intent intent = getIntent();
        if (null != intent && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey("userInfo")) {
                userInfo = extras.getParcelable("userInfo");
            }
            if (extras.containsKey("needCompleteInfos")) {
                ArrayList<String> infos = intent.getStringArrayListExtra("needCompleteInfos");
                if (requiredInfos != null) {
                    requiredInfos.addAll(infos);
                }
            }
        }
        if (requiredInfos.size() > 0) {
            for (String field : requiredInfos) {
                if (fieldViews.containsKey(field)) {
                    fieldViews.get(field).setVisibility(View.GONE);
                }
            }
        }
        // A hidden row keeps the account's value from userInfo, so the commit check and the
        // request still have it.
        if (userInfo != null) {
            if (requiredInfos.contains("provinceId")) {
                areaText.setText(userInfo.province);
                areaText.setTag(new ProvinceItem(userInfo.provinceId, userInfo.province));
            }
            if (requiredInfos.contains("subjectId")) {
                subjectText.setText(userInfo.subject);
                subjectText.setTag(userInfo.subjectId);
            }
            if (requiredInfos.contains("nationId")) {
                nationId = userInfo.nationId;
            }
            if (requiredInfos.contains("schoolId")) {
                schoolText.setText(userInfo.schoolName);
                schoolId = userInfo.schoolId;
            }
            if (requiredInfos.contains("grade")) {
                gradeText.setText(userInfo.grade);
            }
            if (requiredInfos.contains("name")) {
                nameText.setText(userInfo.name);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two ifs are independent, so each box writes only its own field: checked stores 1 and
        // unchecked stores 0, and submitInfo sends these ints as "nationalSpecial" and
        // "placeSpecial".
        int id = buttonView.getId();
        if (id == R.id.cb_national_special) {
            if (isChecked) {
                nationalSpecial = 1;
            } else {
                nationalSpecial = 0;
            }
        }
        if (id == R.id.cb_local_special) {
            if (isChecked) {
                localSpecial = 1;
            } else {
                localSpecial = 0;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every registered view lands here; ids not listed below (the check boxes use
        // onCheckedChanged instead) fall through and do nothing.
        switch (v.getId()) {
            case R.id.action_right:
                finish();
                break;
            case R.id.source_lay:
                hideKeyboard();
                // Nothing opens until loadProvinces has stored a non-empty list, so a tap before
                // that request returns, or after it failed, is silently ignored.
                if (provinces != null && provinces.size() > 0) {
                    com.bruce.pickerview.a.a picker = new com.bruce.pickerview.a.a.a_2<ProvinceItem>(this)
                            .a(getString(R.string.btn_sure))
                            .b(20)
                            .c(20)
                            .a(Color.parseColor("#009900"))
                            .a();
                    picker.a(provinces, 0);
                    // The callback's a(position, item) method receives the chosen province and
                    // rewrites the area, subject and school state together.
                    picker.a(new com.bruce.pickerview.a.a.b<ProvinceItem>() {
                        @Override
                        public void a(int position, ProvinceItem item) {
                            Toast.makeText(CompletePersonInfoActivity.this, item.name, Toast.LENGTH_SHORT).show();
                            // The school list depends on the province, so any province pick
                            // discards the previously chosen school name and id.
                            schoolText.setText("");
                            schoolId = "";
                            // Province id 50 gets a fixed subject: the row is filled with the
                            // comprehensive label, tagged 3, disabled and its arrow hidden, so the
                            // user cannot change it.
                            if (item.id == 50) {
                                subjectText.setText(getString(R.string.enroll_type_colligate));
                                subjectLayout.setEnabled(false);
                                subjectArrow.setVisibility(View.GONE);
                                subjectText.setTag(3);
                            } else {
                                // Any other province re-enables the subject row and resets it to
                                // empty with tag 0, so picking a new province always forces a
                                // fresh subject choice.
                                subjectLayout.setEnabled(true);
                                subjectArrow.setVisibility(View.VISIBLE);
                                subjectText.setText("");
                                subjectText.setTag(0);
                            }
                            areaText.setText(item.name);
                            areaText.setTag(item);
                        }
                    });
                    picker.a(this);
                }
                break;
            case R.id.cate_lay:
                // The tag is always an Integer here because onCreate sets 0 before any click. Tag
                // 1 marks art, 2 marks science and anything else (0 or the fixed 3) shows neither
                // option as selected when the sheet opens.
                int choiceType = (Integer) subjectText.getTag();
                if (choiceType == 1) {
                    scienceIcon.setVisibility(View.GONE);
                    artIcon.setVisibility(View.VISIBLE);
                    scienceCheck.setChecked(false);
                    artCheck.setChecked(true);
                } else if (choiceType == 2) {
                    scienceIcon.setVisibility(View.VISIBLE);
                    artIcon.setVisibility(View.GONE);
                    scienceCheck.setChecked(true);
                    artCheck.setChecked(false);
                } else {
                    scienceIcon.setVisibility(View.GONE);
                    artIcon.setVisibility(View.GONE);
                    scienceCheck.setChecked(false);
                    artCheck.setChecked(false);
                }
                subjectSheet.show();
                break;
            case R.id.college_lay:
                // The school sheet needs a province id, so without an area name it only shows a
                // toast and returns.
                if (TextUtils.isEmpty(areaText.getText().toString())) {
                    TipUtils.showToast(CompletePersonInfoActivity.this, "请先选择生源地");
                    return;
                }
                // Resets the sheet to a single city tab and clears all three page lists before
                // showing it, so data from a previous province is not left behind while the new
                // cities load.
                schoolPagerAdapter.setTitles(new String[]{"请选择城市"});
                schoolPagerAdapter.notifyDataSetChanged();
                slidingTab.a();
                ProvinceItem itemData = (ProvinceItem) areaText.getTag();
                schoolSheet.show();
                schoolPagerAdapter.setCities(null, -1);
                schoolPagerAdapter.setDistricts(null, -1);
                schoolPagerAdapter.setSchools(null, -1);
                viewPager.setCurrentItem(0);
                // The id comes from the ProvinceItem stored as the area tag, set either by the
                // province picker or by initArguments.
                loadCities(String.valueOf(itemData.id));
                break;
            case R.id.banji_lay:
                Intent intent = new Intent(this, PersonNameActivity.class);
                // The current class text is passed in so PersonNameActivity can prefill it; the
                // result comes back under request code 2004. Only this path adds "from" = 1, which
                // is all that tells the two launches of the same activity apart.
                CharSequence className = gradeText.getText();
                if (!TextUtils.isEmpty(className)) {
                    intent.putExtra("name", className.toString());
                }
                intent.putExtra("from", 1);
                intent.putExtra("isFirst", true);
                startActivityForResult(intent, 2004);
                break;
            case R.id.user_name_lay:
                // Same activity as the class row but without "from"; its result comes back under
                // request code 2000.
                Intent intent2 = new Intent(this, PersonNameActivity.class);
                CharSequence text = nameText.getText();
                if (!TextUtils.isEmpty(text)) {
                    intent2.putExtra("name", text.toString());
                }
                intent2.putExtra("isFirst", true);
                startActivityForResult(intent2, 2000);
                break;
            case R.id.commit_btn:
                // Fields are checked in screen order and the first empty one shows its toast and
                // stops, so at most one message appears per tap. Only when all six pass does the
                // confirm dialog open.
                if (TextUtils.isEmpty(areaText.getText().toString())) {
                    TipUtils.showToast(CompletePersonInfoActivity.this, "必须选择生源地");
                    return;
                }
                if (TextUtils.isEmpty(subjectText.getText().toString())) {
                    TipUtils.showToast(CompletePersonInfoActivity.this, "必须选择科类");
                    return;
                }
                // The ethnic group has no text check; the sentinel is the only sign that none was
                // picked.
                if (nationId == -1000) {
                    TipUtils.showToast(CompletePersonInfoActivity.this, "必须选择民族");
                    return;
                }
                if (TextUtils.isEmpty(schoolText.getText().toString())) {
                    TipUtils.showToast(CompletePersonInfoActivity.this, "必须选择学校");
                    return;
                }
                if (TextUtils.isEmpty(gradeText.getText().toString())) {
                    TipUtils.showToast(CompletePersonInfoActivity.this, "必须填写班级");
                    return;
                }
                if (TextUtils.isEmpty(nameText.getText().toString())) {
                    TipUtils.showToast(CompletePersonInfoActivity.this, "必须填写姓名");
                    return;
                }
                //用户信息选择确认弹出框
                showConfirmDialog();
                break;
            case R.id.tv_sure:
                // Reads the check states, not the last tapped view, and maps science to tag 2, art
                // to tag 1 and neither to an empty text with tag 0 before closing the sheet.
                if (scienceCheck.isChecked()) {
                    subjectText.setText(getString(R.string.enroll_type_science));
                    subjectText.setTag(2);
                } else if (artCheck.isChecked()) {
                    subjectText.setText(getString(R.string.enroll_type_art));
                    subjectText.setTag(1);
                } else {
                    subjectText.setText("");
                    subjectText.setTag(0);
                }
                subjectSheet.dismiss();
                break;
            case R.id.tv_science:
                // Tapping an option already writes the subject text and tag, so the choice holds
                // even if the sheet is dismissed without pressing the confirm text.
                scienceIcon.setVisibility(View.VISIBLE);
                artIcon.setVisibility(View.GONE);
                scienceCheck.setChecked(true);
                artCheck.setChecked(false);
                subjectText.setText(getString(R.string.enroll_type_science));
                subjectText.setTag(2);
                break;
            case R.id.tv_art:
                scienceIcon.setVisibility(View.GONE);
                artIcon.setVisibility(View.VISIBLE);
                scienceCheck.setChecked(false);
                artCheck.setChecked(true);
                subjectText.setText(getString(R.string.enroll_type_art));
                subjectText.setTag(1);
                break;
            case R.id.rl_select_nation:
                // Like the province row, this does nothing until loadNations has stored a
                // non-empty list. A pick sets both the label and nationId, which is what the
                // commit check and the request read.
                if (nations != null && nations.size() > 0) {
                    com.bruce.pickerview.a.a picker = new com.bruce.pickerview.a.a.a_2<NationItem>(this)
                            .a(getString(R.string.btn_sure))
                            .b(20)
                            .c(22)
                            .a(Color.parseColor("#009900"))
                            .a();
                    picker.a(nations, 0);
                    picker.a(new com.bruce.pickerview.a.a.b<NationItem>() {
                        @Override
                        public void a(int position, NationItem item) {
                            nationText.setText(item.nation);
                            nationId = item.id;
                        }
                    });
                    picker.a(this);
                }
                break;
        }
    }

    /**
     * Asks for confirmation before sending: the positive button closes the dialog and then calls
     * commitInfo, the negative one only closes it.
     */
    private void showConfirmDialog() {
        CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.sure_commit));
        dialogBuilder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                commitInfo();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CommonDialog dialog = dialogBuilder.build();
        dialog.show();
    }

    private void commitInfo() {
        // The subject tag is read as an Integer, so it must never be null; onCreate guarantees a
        // starting 0. A null province tag means the area text was set without an item, and the
        // commit stops with an error toast.
        int category = (Integer) subjectText.getTag();
        ProvinceItem itemData = (ProvinceItem) areaText.getTag();
        if (itemData == null) {
            TipUtils.showToast(CompletePersonInfoActivity.this, "出错了，请重新选择");
            return;
        }
        // 该省份的科类固定为综合
        if (itemData.id == 50) {
            // Both branches save the area locally before the request. Only this one also stores
            // subject type 3 and sends 3 whatever the tag holds.
            WishPreferences.setAreaInfo(CompletePersonInfoActivity.this, itemData.name, itemData.id);
            WishPreferences.setSubjectType(CompletePersonInfoActivity.this, 3);
            submitInfo(3, itemData.id, schoolId);
        } else {
            WishPreferences.setAreaInfo(CompletePersonInfoActivity.this, itemData.name, itemData.id);
            submitInfo(category, itemData.id, schoolId);
        }
    }

    // 提交用户信息数据
    private void submitInfo(final int category, final int destArea, String schoolId) {
        // Without a stored session sn no request is sent; the user is taken to LoginActivity and
        // this screen finishes. Every loader below starts with the same guard.
        String sessionSn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sessionSn)) {
            startActivity(new Intent(CompletePersonInfoActivity.this, LoginActivity.class));
            finish();
            return;
        }
        // All values go out as strings via concatenation, for example category 2, province 11,
        // nationId 5 and unchecked boxes give "2", "11", "5", "0", "0".
        Map<String, String> params = new HashMap<>();
        params.put("subjectId", category + "");
        params.put("provinceId", destArea + "");
        params.put("nationId", nationId + "");
        params.put("nationalSpecial", nationalSpecial + "");
        params.put("placeSpecial", localSpecial + "");
        // The schoolId key is omitted entirely when no school id is held, such as after a province
        // change cleared it.
        if (!TextUtils.isEmpty(schoolId)) {
            params.put("schoolId", schoolId);
        }
        HttpUtils.post()
                .url("https://api.app-server.example/api/2.0/account/supplement.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sessionSn)
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    public void onSuccess(ResultInfo response, int id) {
                        // Success needs status 1 and a non-null result. The result is parsed as
                        // MineInfo, and each non-empty user field is copied into AppInfo and
                        // preferences; empty fields leave the stored values unchanged.
                        if (response != null && response.status == 1 && response.result != null) {
                            LogConfig.parseCode("========commitData=" + response.toString());
                            MineInfo userData = JSONObject.parseObject(response.result.toString(), MineInfo.class);
                            if (userData != null && userData.user != null) {
                                WishPreferences.setAreaInfo(CompletePersonInfoActivity.this, userData.user.province, userData.user.provinceId);
                                if (!TextUtils.isEmpty(userData.user.mobile)) {
                                    AppInfo.setDeviceId(userData.user.mobile);
                                    WishPreferences.setUserPhone(userData.user.mobile);
                                }
                                if (!TextUtils.isEmpty(userData.user.id)) {
                                    AppInfo.setAccessToken(userData.user.id);
                                    WishPreferences.setUserId(userData.user.id);
                                }
                                if (!TextUtils.isEmpty(userData.user.name)) {
                                    WishPreferences.setUserName(CompletePersonInfoActivity.this, userData.user.name);
                                }
                                if (!TextUtils.isEmpty(userData.user.schoolName)) {
                                    WishPreferences.setSchool(userData.user.schoolName);
                                }
                            }
                            //跳转到主页
                            Intent intent = new Intent(CompletePersonInfoActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the task before
                            // MainActivity starts, so back cannot return to this form; finish()
                            // also closes this instance.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else if (response != null && !TextUtils.isEmpty(response.msg)) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, response.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // NetworkErrorHandler gets the first chance; only when it returns false is
                        // the generic error toast shown. The three loaders below follow the same
                        // rule.
                        if (!NetworkErrorHandler.handleError(CompletePersonInfoActivity.this, e)) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The commit button stays disabled from the start of the request until
                        // onAfter, which blocks a second submit while one is in flight.
                        commitButton.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        commitButton.setEnabled(true);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Forwards the delivered object, cast to ResultInfo, to onSuccess; an
                        // object of another type would throw here.
                        onSuccess((ResultInfo) response, id);
                    }
                });

    }

    // 获取学校
    private void loadSchools(String id) {
        // Posts the district code and, on status 1 with a non-empty list, fills the third pager
        // page. An empty list leaves that page as the district pick left it (null), and status 0
        // shows the server message.
        String sessionSn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sessionSn)) {
            startActivity(new Intent(CompletePersonInfoActivity.this, LoginActivity.class));
            finish();
            return;
        }
        HttpUtils.post()
                .url("https://api.app-server.example/api/2.0/biz/school.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sessionSn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addParams("id", id)
                .build()
                .execute(new JsonCallback() {
                    public void onSuccess(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            LogConfig.parseCode("========getSchoolData=" + response.toString());
                            SchoolInfo schoolsData = JSONObject.parseObject(response.result.toString(), SchoolInfo.class);
                            if (schoolsData != null && schoolsData.schools != null && schoolsData.schools.size() > 0) {
                                schools = schoolsData.schools;
                                schoolPagerAdapter.setSchools(schoolsData.schools, -1);
                            }
                        } else if (response != null && response.status == 0) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, response.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(CompletePersonInfoActivity.this, e)) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        onSuccess((ResultInfo) response, id);
                    }
                });
    }

    // 获取区县
    private void loadDistricts(String id) {
        // Same pattern as loadSchools for the second page, keyed by the chosen city code; the
        // result also stays in the districts field.
        String sessionSn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sessionSn)) {
            startActivity(new Intent(CompletePersonInfoActivity.this, LoginActivity.class));
            finish();
            return;
        }
        HttpUtils.post()
                .url("https://api.app-server.example/api/2.0/biz/districts.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sessionSn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addParams("id", id)
                .build()
                .execute(new JsonCallback() {
                    public void onSuccess(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            LogConfig.parseCode("========getDisdrictData=" + response.toString());
                            DistrictInfo distrctData = JSONObject.parseObject(response.result.toString(), DistrictInfo.class);
                            if (distrctData != null && distrctData.districts != null && distrctData.districts.size() > 0) {
                                districts = distrctData.districts;
                                schoolPagerAdapter.setDistricts(distrctData.districts, -1);
                            }
                        } else if (response != null && response.status == 0) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, response.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(CompletePersonInfoActivity.this, e)) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        onSuccess((ResultInfo) response, id);
                    }
                });
    }

    // 获取城市
    private void loadCities(String provinceId) {
        // First step of the school sheet, keyed by the province id. A non-empty city list is kept
        // in cities and shown on page 0 with no selection (-1).
        String sessionSn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sessionSn)) {
            startActivity(new Intent(CompletePersonInfoActivity.this, LoginActivity.class));
            finish();
            return;
        }
        HttpUtils.post()
                .url("https://api.app-server.example/api/2.0/biz/cities.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sessionSn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addParams("id", provinceId)
                .build()
                .execute(new JsonCallback() {
                    public void onSuccess(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            LogConfig.parseCode("========getCityData=" + response.toString());
                            CityInfo cityData = JSONObject.parseObject(response.result.toString(), CityInfo.class);
                            if (cityData != null && cityData.cities != null && cityData.cities.size() > 0) {
                                cities = cityData.cities;
                                schoolPagerAdapter.setCities(cities, -1);
                            }
                        } else if (response != null && response.status == 0) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, response.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(CompletePersonInfoActivity.this, e)) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        onSuccess((ResultInfo) response, id);
                    }
                });
    }

    /**
     * Fetches the ethnic-group list once from onCreate. Unlike the others it stores an empty list
     * too, which keeps the nation picker closed.
     */
    private void loadNations() {
        String sessionSn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sessionSn)) {
            startActivity(new Intent(CompletePersonInfoActivity.this, LoginActivity.class));
            finish();
            return;
        }
        HttpUtils.post()
                .url("https://api.app-server.example/api/2.0/biz/nations.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sessionSn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .build()
                .execute(new JsonCallback() {

                    public void onSuccess(ResultInfo response, int id) {
                        // Status 1 with a result is parsed as NationInfo; status 0 shows the
                        // server message and any other status is ignored.
                        if (response != null && response.status == 1 && response.result != null) {
                            NationInfo nationInfo = JSONObject.parseObject(response.result.toString(), NationInfo.class);
                            if (nationInfo != null && nationInfo.nations != null) {
                                nations = nationInfo.nations;
                            }
                        } else if (response != null && response.status == 0) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, response.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(CompletePersonInfoActivity.this, e)) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        onSuccess((ResultInfo) response, id);
                    }
                });
    }

    // 获取省份
    private void loadProvinces() {
        // Fetches the province list for the origin picker once from onCreate and stores it in
        // provinces, even when empty.
        String sessionSn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sessionSn)) {
            startActivity(new Intent(CompletePersonInfoActivity.this, LoginActivity.class));
            finish();
            return;
        }
        HttpUtils.post()
                .url("https://api.app-server.example/api/2.0/biz/province.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sessionSn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addParams("status", "1")
                .build()
                .execute(new JsonCallback() {
                    public void onSuccess(ResultInfo response, int id) {
                        if (response != null && response.status == 1 && response.result != null) {
                            LogConfig.parseCode("========commitData=" + response.toString());
                            ProvinceInfo provinceData = JSONObject.parseObject(response.result.toString(), ProvinceInfo.class);
                            if (provinceData != null && provinceData.provinces != null) {
                                provinces = provinceData.provinces;
                            }
                        } else if (response != null && response.status == 0) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, response.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handleError(CompletePersonInfoActivity.this, e)) {
                            TipUtils.showToast(CompletePersonInfoActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        onSuccess((ResultInfo) response, id);
                    }
                });
    }

    // 初始化科类选择界面
    private void initSubjectSheet() {
        // Builds the subject sheet once; its confirm text and both options report to this
        // activity's onClick, where tv_sure, tv_science and tv_art are handled.
        subjectSheet = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_complete_info, null);
        sureText = (TextView) view.findViewById(R.id.tv_sure);
        scienceCheck = (CheckedTextView) view.findViewById(R.id.tv_science);
        artCheck = (CheckedTextView) view.findViewById(R.id.tv_art);
        scienceIcon = (ImageView) view.findViewById(R.id.iv_science);
        artIcon = (ImageView) view.findViewById(R.id.iv_art);
        sureText.setOnClickListener(this);
        scienceCheck.setOnClickListener(this);
        artCheck.setOnClickListener(this);
        subjectSheet.setContentView(view);
        CommonUtils.setupBottomSheet(view);
    }

    // 初始化学校选择界面
    private void initSchoolSheet() {
        // Builds the school sheet once and wires the adapter's selection listener, which drives
        // the city, district and school steps; onClick for college_lay resets and reopens this
        // same sheet each time.
        schoolSheet = new BottomSheetDialog2(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_school, null);
        slidingTab = (PagerSlidingMenuTab) view.findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        okText = (TextView) view.findViewById(R.id.tv_ok);
        schoolSheet.setContentView(view);
        CommonUtils.setupBottomSheet(view);
        schoolPagerAdapter = new SchoolViewPagerAdapter(this);
        viewPager.setAdapter(schoolPagerAdapter);
        slidingTab.setViewPager(viewPager);
        // With a limit of 2 the pager keeps every page of the three-step sheet alive, so moving
        // back to the city page does not rebuild it.
        viewPager.setOffscreenPageLimit(2);
        schoolPagerAdapter.setTitles(new String[]{"请选择城市"});
        schoolPagerAdapter.notifyDataSetChanged();
        slidingTab.a();
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() keeps the dialog and its pager state, so reopening shows the same sheet
                // until onClick resets it.
                schoolSheet.hide();
            }
        });
        schoolPagerAdapter.setSelectListener(new LocationSelectListener() {
            @Override
            public void onCitySelected(int position, final CityItem city) {
                // cityName is kept because the later district and school steps rebuild the full
                // title array. Picking a city clears the district and school pages, so a stale
                // school list from an older district cannot remain.
                cityName = city.name;
                schoolPagerAdapter.setTitles(new String[]{city.name, "请选择区县"});
                schoolPagerAdapter.notifyDataSetChanged();
                slidingTab.a();
                schoolPagerAdapter.selectCity(position);
                schoolPagerAdapter.setDistricts(null, -1);
                schoolPagerAdapter.setSchools(null, -1);
                // The page switch and district request wait about 300 ms on a worker thread. Both
                // must then run on the UI thread, since they touch views and the adapter.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        CompletePersonInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(1);
                                loadDistricts(city.code);
                            }
                        });
                    }
                });
            }

            @Override
            public void onDistrictSelected(int position, final DistrictItem district) {
                // Mirrors the city step one level down: titles become city, district and a prompt,
                // the school page is cleared, and after the same delay page 2 opens and schools
                // load for the district code.
                districtName = district.name;
                schoolPagerAdapter.setTitles(new String[]{cityName, district.name, "请选择学校"});
                schoolPagerAdapter.notifyDataSetChanged();
                slidingTab.a();
                schoolPagerAdapter.selectDistrict(position);
                schoolPagerAdapter.setSchools(null, -1);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        CompletePersonInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(2);
                                loadSchools(district.code);
                            }
                        });
                    }
                });
            }

            @Override
            public void onSchoolSelected(int position, SchoolItem school) {
                // The school is the last step, so this sets both the id sent by submitInfo and the
                // visible school text. The tab titles show the whole path: city, district and
                // school.
                schoolId = school.id;
                schoolPagerAdapter.setTitles(new String[]{cityName, districtName, school.name});
                slidingTab.a();
                schoolPagerAdapter.selectSchool(position);
                schoolText.setText(school.name);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back button is hidden and the right action icon becomes a close button that finishes
        // the screen.
        setContentView(R.layout.activity_complete_personinfo);
        findViewById(R.id.action_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.action_title)).setText(getString(R.string.title_complete_personinfo));
        ImageView rightImage = (ImageView) findViewById(R.id.action_right);
        rightImage.setImageResource(R.drawable.action_close);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(this);
        sourceLayout = (RelativeLayout) findViewById(R.id.source_lay);
        sourceLayout.setOnClickListener(this);
        // Each key matches a request field name (or "grade" and "name"), so a key in the intent
        // extra hides exactly the view that edits it.
        fieldViews.put("provinceId", sourceLayout);
        nationLayout = (RelativeLayout) findViewById(R.id.rl_select_nation);
        fieldViews.put("nationId", nationLayout);
        subjectLayout = (RelativeLayout) findViewById(R.id.cate_lay);
        subjectLayout.setOnClickListener(this);
        fieldViews.put("subjectId", subjectLayout);
        schoolLayout = (RelativeLayout) findViewById(R.id.college_lay);
        schoolLayout.setOnClickListener(this);
        fieldViews.put("schoolId", schoolLayout);
        gradeLayout = (RelativeLayout) findViewById(R.id.banji_lay);
        gradeLayout.setOnClickListener(this);
        fieldViews.put("grade", gradeLayout);
        nameLayout = (RelativeLayout) findViewById(R.id.user_name_lay);
        nameLayout.setOnClickListener(this);
        fieldViews.put("name", nameLayout);
        areaText = (TextView) findViewById(R.id.area);
        subjectText = (TextView) findViewById(R.id.cate);
        schoolText = (TextView) findViewById(R.id.college);
        gradeText = (TextView) findViewById(R.id.banji);
        nameText = (TextView) findViewById(R.id.user_name);
        nationArrow = (ImageView) findViewById(R.id.iv_nation);
        subjectArrow = (ImageView) findViewById(R.id.iv_cate);
        nationText = (TextView) findViewById(R.id.tv_tip_select_nation);
        localSpecialCheck = (CheckBox) findViewById(R.id.cb_local_special);
        fieldViews.put("placeSpecial", localSpecialCheck);
        nationalSpecialCheck = (CheckBox) findViewById(R.id.cb_national_special);
        fieldViews.put("nationalSpecial", nationalSpecialCheck);
        commitButton = (Button) findViewById(R.id.commit_btn);
        commitButton.setOnClickListener(this);
        findViewById(R.id.rl_select_nation).setOnClickListener(this);
        localSpecialCheck.setOnCheckedChangeListener(this);
        nationalSpecialCheck.setOnCheckedChangeListener(this);
        // Must come before any click or commit reads the tag, since both unbox it as an Integer
        // and a null tag would throw.
        subjectText.setTag(0);
        initSubjectSheet();
        // The school sheet and its adapter must exist before any onClick for college_lay, which
        // uses them without a null check.
        initSchoolSheet();
        // Starts the province and ethnic-group requests in parallel; the pickers stay inert until
        // each list arrives.
        loadInitialData();
        loadNations();
    }

    private void loadInitialData() {
        loadProvinces();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the school sheet before the activity goes, so its dialog window does not
        // outlive the activity.
        if (schoolSheet != null) {
            schoolSheet.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key event reaches the default handling; only back has
        // an action here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return true;
    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long lastBackPressTime = 0;

    private void handleBackPress() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit. For example, with the last press at 0, a press at 10000
        // gives 10000 > 2000, stores the time and shows the hint; a press at 11500 gives 1500,
        // which is not above 2000, so finishAll() runs.
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            finishAll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs initArguments after onCreate has built every view and filled fieldViews, which it
        // depends on.
        initArguments();
    }
}
