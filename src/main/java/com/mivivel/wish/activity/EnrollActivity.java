/*
 * Shows the enrollment-data screen. It fills the area and subject labels from saved preferences,
 * then on each resume posts a permission request whose JSON result decides what the submit button
 * does. showPermission stores that decision as an integer tag on the button: 1 opens the result
 * screen, 2 opens the membership purchase screen, and 3 marks an error. onClick dispatches on that
 * tag. The college row opens a search screen under request code 2000, and onActivityResult keeps
 * the picked college, which the tag-1 path needs before it starts the result screen.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.mivivel.wish.model.PermissionInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Description：招生数据
 */
public class EnrollActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Shows the remaining query count or the used-up notice, and is hidden when membership is
     * unlimited or the response failed.
     */
    private TextView limitCountText;

    /**
     * Opens college search; it starts disabled and is enabled only after a response with status 1
     * and a result.
     */
    private RelativeLayout collegeLayout;

    /**
     * Holds the chosen college's name, and submit requires it to be non-blank as well as
     * selectedCollege being set.
     */
    private TextView collegeText;

    private TextView areaText;

    private TextView cateText;

    /**
     * Its tag, set in showPermission, selects the click action, and it is disabled at the start of
     * each permission request.
     */
    private Button submitBtn;

    // 选中的院校对象
    private EnrollCollegeItem selectedCollege;

    // 是否招生数据可查询
    private boolean admissionReady = false;

    // 是否正在请求查询权限
    private volatile boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll);

        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.title_enroll);

        ImageView topImage = (ImageView) findViewById(R.id.enroll_top);
        // Scales the banner height to the screen width at a 720:456 ratio, so a width of 1080
        // gives 1080 * 456 / 720 = 684 px; the float literal stops the division from truncating
        // before the cast.
        int topHeight = (int) (CommonUtils.getScreenWidth() * 456.0f / 720);
        ViewGroup.LayoutParams lp = topImage.getLayoutParams();
        lp.height = topHeight;

        areaText = (TextView) findViewById(R.id.area_tv);
        cateText = (TextView) findViewById(R.id.cate_tv);

        collegeLayout = (RelativeLayout) findViewById(R.id.college_lay);
        collegeLayout.setOnClickListener(this);
        // Stays disabled until the permission callback succeeds, so a search cannot start before
        // readiness is known.
        collegeLayout.setEnabled(false);

        collegeText = (TextView) findViewById(R.id.college_tv);

        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);

        limitCountText = (TextView) findViewById(R.id.limit_count);

        // 获取地区和科类
        String area = WishPreferences.getArea(this);
        areaText.setText(area);

        int subjectType = WishPreferences.getSubjectType(this);
        // Zero means no subject type is saved, and the label is then left unchanged.
        if (subjectType != 0) {
            String subject = AppInfo.getEnrollTypeName(this, subjectType);
            cateText.setText(subject);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from login, purchase or result screens refreshes
        // the membership state; 1 is sent as the type form field.
        requestPermission(1);
    }

    /**
     * 请求查询权限
     */
    private void requestPermission(int type) {
        // Skips the call while a request is in flight; onAfter clears the flag so a later resume
        // can ask again.
        if (!loading) {
            loading = true;
            // Kept disabled until showPermission decides the state, so an old tag cannot be acted
            // on during the request.
            submitBtn.setEnabled(false);
            String sn = WishPreferences.getSn();
            // With no saved sn the user is sent to login and this screen closes instead of sending
            // a request.
            if (TextUtils.isEmpty(sn)) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type + "");
                // The sn travels as a header together with the app-info JSON, and the cast exposes
                // params() on the form builder.
                PostFormBuilder requestBuilder = (PostFormBuilder) HttpUtils.post()
                        .url("https://api.enroll-service.example/api/2.0/admission/vip/restrictions/show.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn)
                        .addHeader("custom-agent", AppInfo.getAppInfoJson());
                requestBuilder.params(params).build().execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The shared handler gets the first chance to report the error, and a
                        // generic toast appears only when it returns false; showPermission is not
                        // called here, so the button stays disabled.
                        if (!NetworkErrorHandler.handleError(EnrollActivity.this, e)) {
                            TipUtils.showToast(EnrollActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        loading = false;
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }

                    public void handleResult(ResultInfo res, int id) {
                        LogConfig.parseCode("===========permission info=" + (res != null ? res.result : null));
                        // A null response, a status other than 1 or a missing result is treated as
                        // failure and shows the error state.
                        if (res == null || res.status != 1 || res.result == null) {
                            showPermission(null);
                            // Status 0 also shows a toast, and code 10001 additionally sends the
                            // user to login and closes this screen.
                            if (res != null && res.status == 0) {
                                TipUtils.showToast(EnrollActivity.this, getString(R.string.other_error));
                                if (res.code == 10001) {
                                    Intent intent = new Intent(EnrollActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else {
                            // 解析权限数据
                            PermissionInfo info = JSONObject.parseObject(res.result.toString(), PermissionInfo.class);
                            collegeLayout.setEnabled(true);
                            showPermission(info);
                        }
                    }
                });
            }
        }
    }

    /**
     * 显示会员状态
     */
    private void showPermission(PermissionInfo info) {
        // Without membership data the button is disabled with the error text and tag 3, which
        // onClick ignores.
        if (info == null || info.membership == null) {
            limitCountText.setVisibility(View.GONE);
            submitBtn.setEnabled(false);
            submitBtn.setText(getString(R.string.error_happen));
            submitBtn.setTag(3);
        } else {
            // Unlimited members get tag 1 and no count line.
            if (info.membership.unlimit) {
                limitCountText.setVisibility(View.GONE);
                submitBtn.setText(getString(R.string.enroll_data_look_btn));
                submitBtn.setBackgroundResource(R.drawable.common_btn_bg);
                submitBtn.setEnabled(true);
                submitBtn.setTag(1);
            } else if (info.membership.remain > 0) {
                String remain = String.valueOf(info.membership.remain);
                String textStr = getString(R.string.enroll_limit_count, info.membership.remain);
                SpannableStringBuilder builder = new SpannableStringBuilder(textStr);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#f49d29"));
                // The span range expects the count to begin at index 2 of the formatted text; for
                // example, remain 15 styles characters 2 and 3, with end index 4 exclusive.
                builder.setSpan(span, 2, remain.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second argument true makes 16 a density-independent size.
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
                builder.setSpan(sizeSpan, 2, remain.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                limitCountText.setText(builder);
                limitCountText.setVisibility(View.VISIBLE);
                submitBtn.setText(getString(R.string.enroll_data_look_btn));
                submitBtn.setBackgroundResource(R.drawable.common_btn_bg);
                submitBtn.setEnabled(true);
                submitBtn.setTag(1);
            } else {
                // With no queries left, only levels 0 and 1 get the purchase button with tag 2.
                // Other levels keep the disabled state from requestPermission along with the
                // previous text and tag.
                if (info.membership.level == 0 || info.membership.level == 1) {
                    submitBtn.setText(getString(R.string.vip_open_btn_str));
                    submitBtn.setBackgroundResource(R.drawable.button_vip_open_bg);
                    submitBtn.setEnabled(true);
                    submitBtn.setTag(2);

                    limitCountText.setText(getString(R.string.enroll_limit_count_used));
                    limitCountText.setVisibility(View.VISIBLE);
                }
            }
        }

        // admissionReady is only ever set to true here, so once one response reports the data
        // ready, the college row opens search for the rest of this instance.
        if (info != null && info.data != null && info.data.admissionReady == 1) {
            // 有招生数据
            admissionReady = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;

            case R.id.college_lay:
                // Opens search only when data is ready and otherwise shows a dialog; 2000 links
                // the returned result to onActivityResult.
                if (admissionReady) {
                    Intent intent = new Intent(EnrollActivity.this, EnrollCollegeSearchActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 2000);
                } else {
                    TipUtils.createDialog(this, getString(R.string.data_no_ready));
                }
                break;

            case R.id.submit_btn:
                // The tag is null before the first showPermission, and tag 3 falls through with no
                // action.
                Object btnFuncType = submitBtn.getTag();
                if (btnFuncType != null) {
                    int type = (Integer) btnFuncType;
                    if (type == 1) {
                        // 打开院校查询
                        if (selectedCollege == null || TextUtils.isEmpty(collegeText.getText().toString().trim())) {
                            TipUtils.showToast(EnrollActivity.this, getString(R.string.please_select_college));
                            return;
                        }

                        Intent resIntent = new Intent(EnrollActivity.this, EnrollCollegeResultActivity.class);
                        resIntent.putExtra("collegeItem", selectedCollege);
                        startActivity(resIntent);
                        AVAnalytics.onEvent(EnrollActivity.this, "2EnrollBtn");
                    } else if (type == 2) {
                        // 打开付费界面
                        Intent intent = new Intent(EnrollActivity.this, VIPOpenActivity.class);
                        intent.putExtra("from", 1);
                        startActivity(intent);
                        AVAnalytics.onEvent(EnrollActivity.this, "2EnrollVip");
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned intent carrying a college with a name
        // replaces the selection; a null intent or an empty name keeps the old one.
        switch (requestCode) {
            case 2000:
                // 选择了院校
                if (data == null) {
                    break;
                }
                EnrollCollegeItem college = data.getParcelableExtra("collegeItem");
                if (college != null && !TextUtils.isEmpty(college.name)) {
                    selectedCollege = college;
                    collegeText.setText(college.name);
                }
                break;
        }
    }
}
