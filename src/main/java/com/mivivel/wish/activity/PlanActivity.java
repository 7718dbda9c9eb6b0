/*
 * Shows the admission-plan entry screen, where two buttons lead to a college list and a major list
 * for the project the server reports. Each onResume posts a permission request, and its callback
 * hands the result to applyPermission. That method fills projectId and admissionReady, enables
 * both buttons and rewrites the title. onClick reads those two fields: a tap opens a child screen
 * only after some response has set admissionReady, and otherwise shows a not-ready dialog.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.DensityUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class PlanActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private RelativeLayout collegeButton;
    private RelativeLayout majorButton;
    /**
     * Read once in onCreate and reused by applyPermission each time it rebuilds the title.
     */
    private String province = "";
    private String examCategory = "";
    /**
     * Taken from the last permission response that carried a project, and passed as the projectId
     * extra to both child screens; it stays 0 until such a response arrives.
     */
    private int projectId;
    /**
     * Set before a request starts and cleared in onAfter, so repeated onResume calls made while a
     * request is in flight return early instead of posting again.
     */
    private volatile boolean loading;

    /**
     * Only ever set to true, in applyPermission, and never reset, so once a response reports the
     * data ready the buttons keep opening child screens for the life of this activity.
     */
    private boolean admissionReady = false;

    /**
     * Posts the type form parameter to the permission endpoint along with the stored sn and
     * app-info headers. The reply reaches applyPermission on both success and failure, so the
     * buttons become enabled either way.
     */
    private void loadPermission(int type) {
        if (loading) {
            return;
        }

        loading = true;

        // Without a stored sn there is no session to send, so the user is sent to login and this
        // screen closes before any request is made.
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", type + "");
        PostFormBuilder builder = (PostFormBuilder) HttpUtils.post()
                .url("https://api.admission.example/api/2.0/admission/vip/restrictions/show.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson());
        builder.params(params)
                .build()
                .execute(new JsonCallback() {
                    public void handleResult(ResultInfo result, int id) {
                        PermissionInfo permission = null;
                        // Only status 1 with a non-null result is parsed into PermissionInfo;
                        // every other reply passes null to applyPermission, which still enables
                        // the buttons and sets a title without the year.
                        if (result != null && result.status == 1 && result.result != null) {
                            permission = JSONObject.parseObject(result.result.toString(), PermissionInfo.class);
                            applyPermission(permission);
                        } else {
                            applyPermission(permission);
                            if (result != null && result.status == 0) {
                                if (!TextUtils.isEmpty(result.msg)) {
                                    TipUtils.showToast(PlanActivity.this, result.msg);
                                }
                                // Code 10001 on a status-0 reply is handled like a missing
                                // session: after the optional message toast, the user is sent to
                                // login and this screen closes.
                                if (result.code == 10001) {
                                    Intent intent = new Intent(PlanActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TipUtils.showToast(PlanActivity.this, "获取招生信息出错了");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        hideLoading();
                        loading = false;
                    }
                });
    }

    /**
     * Enables both buttons, takes projectId from permission.project when present, then picks the
     * title. A description of at least four characters plus a non-empty province gives its first
     * four characters, then 年招生计划, then the province and category in parentheses. A province-less
     * or shorter description gives plain 招生计划. A null permission or project, or an empty
     * description, gives 招生计划 with the province and category.
     */
    private void applyPermission(PermissionInfo permission) {
        collegeButton.setEnabled(true);
        majorButton.setEnabled(true);
        if (permission != null && permission.project != null) {
            projectId = permission.project.id;
        }
        String title;
        if (permission != null && permission.project != null && !TextUtils.isEmpty(permission.project.description)) {
            if (!TextUtils.isEmpty(province) && permission.project.description.length() >= 4) {
                String year = permission.project.description.substring(0, 4);
                title = year + "年招生计划" + "(" + province + " " + examCategory + ")";
            } else {
                title = "招生计划";
            }
        } else {
            title = "招生计划" + "(" + province + " " + examCategory + ")";
        }
        titleView.setText(title);

        // Only a data.admissionReady of exactly 1 changes the flag; any other value, or a null
        // permission, leaves it as it was.
        if (permission != null && permission.data != null && permission.data.admissionReady == 1) {
            admissionReady = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Both plan buttons gate on admissionReady and log a success or failure analytics event
        // for the tap; the major screen also receives majorFrom 1.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.plan_college:
                if (admissionReady) {
                    Intent collegeIntent = new Intent(this, PlanCollegeActivity.class);
                    collegeIntent.putExtra("projectId", projectId);
                    startActivity(collegeIntent);
                    AVAnalytics.onEvent(this, "2PlanCollege", "success");
                } else {
                    TipUtils.createDialog(this, getString(R.string.data_no_ready));
                    AVAnalytics.onEvent(this, "2PlanCollege", "failure");
                }
                break;
            case R.id.plan_major:
                if (admissionReady) {
                    Intent majorIntent = new Intent(this, MajorActivity.class);
                    majorIntent.putExtra("majorFrom", 1);
                    majorIntent.putExtra("projectId", projectId);
                    startActivity(majorIntent);
                    AVAnalytics.onEvent(this, "2PlanMajor", "success");
                } else {
                    TipUtils.createDialog(this, getString(R.string.data_no_ready));
                    AVAnalytics.onEvent(this, "2PlanMajor", "failure");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhaosheng_jihua);

        findViewById(R.id.action_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.action_title);
        title.setText(R.string.plan_query);

        titleView = (TextView) findViewById(R.id.plan_title);
        collegeButton = (RelativeLayout) findViewById(R.id.plan_college);
        majorButton = (RelativeLayout) findViewById(R.id.plan_major);
        collegeButton.setOnClickListener(this);
        majorButton.setOnClickListener(this);

        // 初始不能点击，只有权限好了之后才可以点击
        collegeButton.setEnabled(false);
        majorButton.setEnabled(false);

        // UI调整，调整按钮高度为长宽比
        int buttonWidth = (int) ((CommonUtils.getScreenWidth() - DensityUtils.dp2px(this, 50.0F)) * 210.0F / 626.0F);
        collegeButton.getLayoutParams().height = buttonWidth;
        majorButton.getLayoutParams().height = buttonWidth;

        //获取省份、科类信息
        province = WishPreferences.getArea(this);
        examCategory = AppInfo.getEnrollTypeName(this, WishPreferences.getSubjectType(this));

        // With no stored province, the layout's own title text stays until applyPermission
        // replaces it.
        if (!TextUtils.isEmpty(province)) {
            titleView.setText("招生计划" + "(" + province + " " + examCategory + ")");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 进入该页面时都加载权限数据
        loadPermission(1);
    }
}
