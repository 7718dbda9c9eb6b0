/*
 * Lets a logged-in user view and change three application preferences: school type, major and
 * area. On create it loads the saved preferences from the server and shows each category's names
 * in its label, joined with commas. Tapping a row opens that category's picker for a result. The
 * returned IDs are joined with commas and posted as one field, and the label then shows the picked
 * names or 不限. Every request first reads the stored sn; when it is empty, the login screen opens
 * and this screen finishes.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WillInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 报考意愿设置
 */
public class BaoKaoWillActivity extends MaterialBaseActivity implements View.OnClickListener {

    /**
     * Each category keeps the selection map its picker returned, its item count and, after a pick,
     * the chosen IDs. onClick hands the map and count back to the picker as extras.
     */
    private TextView schoolTypeText;
    private TextView majorText;
    private TextView areaText;

    /**
     * Selection map string returned by the school type picker under collegeMap. It stays null
     * until the first pick, and while it is null or empty onClick sends the picker no extras.
     */
    private String schoolTypeNames;
    /**
     * Set either from the loaded list's size in showWill or from collegeTypeNum after a pick.
     * onActivityResult joins the IDs only when this is above zero.
     */
    private int schoolTypeCount;
    /**
     * IDs returned under collegeIdSelect. They are read only when the count is above zero.
     */
    private ArrayList<String> schoolTypeIds;

    private String majorNames;
    private int majorCount;
    private ArrayList<String> majorIds;

    private String areaNames;
    private int areaCount;
    private ArrayList<String> areaIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_kao_will);
        setToolbarTitle("报考意愿");
        // Views are looked up before the load starts, because showWill writes into them when the
        // reply arrives.
        initViews();
        loadWill();
    }

    private void initViews() {
        areaText = (TextView) findViewById(R.id.tv_school_area);
        schoolTypeText = (TextView) findViewById(R.id.tv_school_type);
        majorText = (TextView) findViewById(R.id.tv_major_type);

        findViewById(R.id.rl_school_type).setOnClickListener(this);
        findViewById(R.id.rl_major_type).setOnClickListener(this);
        findViewById(R.id.rl_school_area).setOnClickListener(this);
    }

    /**
     * Posts a single preference field, key to value, to the save endpoint. A null reply or a
     * status other than 1 shows the generic error toast. The loading view is shown in onBefore and
     * hidden in onAfter.
     */
    private void saveWill(String key, String value) {
        String sn = WishPreferences.getSn();
        // Without an sn no request is made: the user is sent to login and this screen closes.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        HttpUtils.post()
                .url("https://api.wishapp.example/api/3.0/willDesire/save.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSONObject obj = response.result;
                        } else {
                            TipUtils.showToast(BaoKaoWillActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        BaoKaoWillActivity.this.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        BaoKaoWillActivity.this.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The shared handler reports whether it dealt with the exception itself.
                        // The generic toast appears only when it did not.
                        if (!NetworkErrorHandler.handle(BaoKaoWillActivity.this, e)) {
                            TipUtils.showToast(BaoKaoWillActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * Fetches the saved preferences with an empty form body; the sn header alone identifies the
     * user. Only a status 1 reply with a non-null result is parsed and shown. Any other reply
     * leaves the labels as laid out and shows no toast.
     */
    private void loadWill() {
        String sn = WishPreferences.getSn();

        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        HttpUtils.post()
                .url("https://api.wishapp.example/api/3.0/willDesire/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        if (response != null && response.status == 1) {
                            JSONObject obj = response.result;
                            if (obj != null) {
                                // The result object is turned back into JSON text and parsed again
                                // so that it binds to WillInfo's fields.
                                WillInfo info = JSON.parseObject(obj.toJSONString(), WillInfo.class);
                                showWill(info);
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        BaoKaoWillActivity.this.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        BaoKaoWillActivity.this.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (!NetworkErrorHandler.handle(BaoKaoWillActivity.this, e)) {
                            TipUtils.showToast(BaoKaoWillActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    /**
     * Joins the names in each list with commas, e.g. names A, B, C become "A,B,C". The count is
     * set even for an empty list. The text view changes only when at least one name exists. The
     * names fields keep only what a picker returned (its selection map), which onClick hands back.
     */
    private void showWill(WillInfo info) {
        List<WillInfo.ProvinceBean> areaList = info.getProvince();
        List<WillInfo.UniversityTypeBean> universityList = info.getUniversityType();
        List<WillInfo.MajorBean> majorList = info.getMajor();

        // A null list skips the category entirely, so its count keeps whatever value it had
        // before.
        if (areaList != null) {
            StringBuffer sb = new StringBuffer();
            areaCount = areaList.size();
            for (int i = 0; i < areaList.size(); i++) {
                sb.append(i == 0 ? areaList.get(i).getName() : ("," + areaList.get(i).getName()));
            }
            if (sb.length() > 0) {
                areaText.setText(sb.toString());
            }
        }

        if (universityList != null) {
            StringBuffer sb = new StringBuffer();
            schoolTypeCount = universityList.size();
            for (int i = 0; i < universityList.size(); i++) {
                sb.append(i == 0 ? universityList.get(i).getName() : ("," + universityList.get(i).getName()));
            }
            if (sb.length() > 0) {
                schoolTypeText.setText(sb.toString());
            }
        }

        if (majorList != null) {
            StringBuffer sb = new StringBuffer();
            majorCount = majorList.size();
            for (int i = 0; i < majorList.size(); i++) {
                sb.append(i == 0 ? majorList.get(i).getName() : ("," + majorList.get(i).getName()));
            }
            if (sb.length() > 0) {
                majorText.setText(sb.toString());
            }
        }
    }

    /**
     * Handles the three pickers by request code: 1001 is school type, 1002 is area and 1003 is
     * major. Each branch stores the returned map, count and IDs, then posts the IDs under its own
     * key (universityTypes, provinceIds or majors), then sets the label. The result is handled
     * whenever data is present, whatever resultCode is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 1001) {
                schoolTypeNames = data.getStringExtra("collegeMap");
                schoolTypeCount = data.getIntExtra("collegeTypeNum", 0);
                schoolTypeIds = data.getStringArrayListExtra("collegeIdSelect");
                StringBuffer sb = new StringBuffer();
                // IDs are joined only when the count is above zero, so a count of 0 posts an empty
                // string. For example, IDs 3 and 7 with a count of 2 give "3,7".
                if (schoolTypeCount > 0) {
                    for (int i = 0; i < schoolTypeIds.size(); i++) {
                        sb.append(i == 0 ? schoolTypeIds.get(i) : ("," + schoolTypeIds.get(i)));
                    }
                }
                // The label is set right after the save request starts and does not depend on the
                // server reply. No picked name shows "不限".
                saveWill("universityTypes", sb.toString());
                // The label comes from the names list, not from the IDs, so the posted value and
                // the shown text come from separate extras.
                String shown = TextUtils.join(",", data.getStringArrayListExtra("collegeNameSelect"));
                if (TextUtils.isEmpty(shown)) {
                    schoolTypeText.setText("不限");
                } else {
                    schoolTypeText.setText(shown);
                }
            }
            if (requestCode == 1002) {
                areaNames = data.getStringExtra("areaMap");
                areaIds = data.getStringArrayListExtra("areaIdSelect");
                areaCount = data.getIntExtra("areaTypeNum", 0);

                StringBuffer sb = new StringBuffer();
                // The same rule as school type applies: an areaTypeNum of 0 sends provinceIds as
                // an empty string, even if IDs were returned.
                if (areaCount > 0) {
                    for (int i = 0; i < areaIds.size(); i++) {
                        sb.append(i == 0 ? areaIds.get(i) : ("," + areaIds.get(i)));
                    }
                }
                saveWill("provinceIds", sb.toString());
                String shown = TextUtils.join(",", data.getStringArrayListExtra("areaNameSelect"));
                if (TextUtils.isEmpty(shown)) {
                    areaText.setText("不限");
                } else {
                    areaText.setText(shown);
                }
            }
            if (requestCode == 1003) {
                majorIds = data.getStringArrayListExtra("majorIdSelect");
                majorNames = data.getStringExtra("majorMap");
                majorCount = data.getIntExtra("majorNum", 0);
                StringBuffer sb = new StringBuffer();
                // A majorNum of 0 sends majors as an empty string, while a count of 1 with the
                // single ID 12 sends "12".
                if (majorCount > 0) {
                    for (int i = 0; i < majorIds.size(); i++) {
                        sb.append(i == 0 ? majorIds.get(i) : ("," + majorIds.get(i)));
                    }
                }
                saveWill("majors", sb.toString());
                String shown = TextUtils.join(",", data.getStringArrayListExtra("majorNameSelect"));
                if (TextUtils.isEmpty(shown)) {
                    majorText.setText("不限");
                } else {
                    majorText.setText(shown);
                }
            }
        }
    }

    /**
     * The map and count go to the picker only when a map is held. Their extra keys are the
     * same ones onActivityResult reads back.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_school_area) {
            Intent intent = new Intent(this, SelectCollegeAreaActivity.class);
            // On the first open after loading, the map is still null, so the picker starts with no
            // extras even though showWill has already set the count.
            if (!TextUtils.isEmpty(areaNames)) {
                intent.putExtra("areaMap", areaNames);
                intent.putExtra("areaTypeNum", areaCount);
            }
            // Each request code here must match its branch in onActivityResult, or the result
            // would be ignored.
            startActivityForResult(intent, 1002);
        }
        if (id == R.id.rl_school_type) {
            Intent intent = new Intent(this, SelectCollegeTypeActivity.class);
            if (!TextUtils.isEmpty(schoolTypeNames)) {
                intent.putExtra("collegeMap", schoolTypeNames);
                intent.putExtra("collegeTypeNum", schoolTypeCount);
            }
            startActivityForResult(intent, 1001);
        }
        if (id == R.id.rl_major_type) {
            Intent intent = new Intent(this, SelectMajorActivity.class);
            if (!TextUtils.isEmpty(majorNames)) {
                intent.putExtra("majorMap", majorNames);
                intent.putExtra("majorNum", majorCount);
            }
            startActivityForResult(intent, 1003);
        }
    }
}
