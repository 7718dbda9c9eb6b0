/*
 * Fragment form of the enrollment-data screen. In onCreateView it fills the area and subject
 * labels from preferences, and on each resume it posts a permission request whose parsed response
 * becomes a submit-button tag that onClick dispatches on: 1 opens the result screen, 2 opens the
 * purchase screen, and 3 marks an error. The college row opens a search screen under request code
 * 2000, and onActivityResult stores the picked college for the tag-1 path. Context calls go
 * through the Activity saved in onAttach. Unlike EnrollActivity, any response or error enables the
 * college row, and failures only show the error state.
 */
package com.mivivel.wish.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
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
 * 招生院校的个人数据Fragment
 */

public class EnrollCollegeDataFragment extends Fragment implements View.OnClickListener {

    /**
     * The host saved in onAttach serves as the context for preferences, intents and strings.
     */
    private Activity activity;

    private TextView limitCountText;

    /**
     * Disabled in onCreateView and enabled by the first showPermission call, whatever the response
     * was.
     */
    private RelativeLayout collegeLayout;

    private TextView collegeText;

    private TextView areaText;

    private TextView cateText;

    /**
     * Its tag, set in showPermission, selects the click action, and it is disabled when each
     * request starts.
     */
    private Button submitBtn;

    // 选中的院校对象
    private EnrollCollegeItem selectedCollege;

    // 是否招生数据可查询
    private boolean admissionReady = false;

    // 是否正在请求查询权限
    private volatile boolean loading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_enroll_college_data, null);

        ImageView topImage = (ImageView) v.findViewById(R.id.enroll_top);
        // Keeps a 720:456 width-to-height ratio, so a screen 720 px wide gives a banner 456 px
        // high.
        int topHeight = (int) (CommonUtils.getScreenWidth() * 456.0f / 720);
        ViewGroup.LayoutParams lp = topImage.getLayoutParams();
        lp.height = topHeight;

        collegeLayout = (RelativeLayout) v.findViewById(R.id.college_lay);
        collegeLayout.setOnClickListener(this);

        collegeText = (TextView) v.findViewById(R.id.college_tv);

        submitBtn = (Button) v.findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);

        limitCountText = (TextView) v.findViewById(R.id.limit_count);

        collegeLayout.setEnabled(false);

        // 获取地区和科类
        areaText = (TextView) v.findViewById(R.id.area_tv);
        cateText = (TextView) v.findViewById(R.id.cate_tv);
        // Reads through the activity field, which onAttach sets before onCreateView runs.
        String area = WishPreferences.getArea(activity);
        areaText.setText(area);

        int subjectType = WishPreferences.getSubjectType(activity);
        // Zero means no saved subject type, and the label is then left unchanged.
        if (subjectType != 0) {
            String subject = AppInfo.getEnrollTypeName(activity, subjectType);
            cateText.setText(subject);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes membership state on every resume, for example after returning from the
        // purchase screen, with 1 sent as the type form field.
        requestPermission(1);
    }

    /**
     * 请求查询权限
     */
    private void requestPermission(int type) {
        // Prevents overlapping requests; onAfter clears the flag once the callback finishes.
        if (!loading) {
            loading = true;
            submitBtn.setEnabled(false);
            String sn = WishPreferences.getSn();
            // With no saved sn, login opens and the host activity finishes, so no request is sent.
            if (TextUtils.isEmpty(sn)) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
                activity.finish();
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", type + "");
                PostFormBuilder requestBuilder = (PostFormBuilder) HttpUtils.post()
                        .url("https://api.enroll-service.example/api/2.0/admission/vip/restrictions/show.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("sn", sn)
                        .addHeader("custom-agent", AppInfo.getAppInfoJson());
                requestBuilder.params(params).build().execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network error shows the error state and enables the college row
                        // instead of showing a toast.
                        showPermission(null);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Clears the guard set in requestPermission so a later resume can send a
                        // new request.
                        loading = false;
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }

                    public void handleResult(ResultInfo res, int id) {
                        LogConfig.parseCode("===========permission info=" + (res != null ? res.result : null));
                        // Any null response, a status other than 1 or a missing result shows the
                        // error state, with no toast and no login redirect.
                        if (res == null || res.status != 1 || res.result == null) {
                            showPermission(null);
                        } else {
                            // 解析权限数据
                            PermissionInfo info = JSONObject.parseObject(res.result.toString(), PermissionInfo.class);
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
        // Enabling the row before any check lets it open search, or show the not-ready toast, even
        // after a failed request.
        collegeLayout.setEnabled(true);
        // Without membership data the button is disabled with tag 3, which onClick ignores.
        if (info == null || info.membership == null) {
            limitCountText.setVisibility(View.GONE);
            submitBtn.setEnabled(false);
            submitBtn.setText(getString(R.string.error_happen));
            submitBtn.setTag(3);
        } else {
            if (info.membership.unlimit) {
                limitCountText.setVisibility(View.GONE);
                submitBtn.setText(activity.getString(R.string.enroll_data_look_btn));
                submitBtn.setBackgroundResource(R.drawable.common_btn_bg);
                submitBtn.setEnabled(true);
                submitBtn.setTag(1);
            } else if (info.membership.remain > 0) {
                String remain = String.valueOf(info.membership.remain);
                String textStr = activity.getString(R.string.enroll_limit_count, info.membership.remain);
                SpannableStringBuilder builder = new SpannableStringBuilder(textStr);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#f49d29"));
                // The span range expects the count to begin at index 2 of the formatted text;
                // remain 7 styles only character 2, with end 3 exclusive.
                builder.setSpan(span, 2, remain.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
                builder.setSpan(sizeSpan, 2, remain.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                limitCountText.setText(builder);
                limitCountText.setVisibility(View.VISIBLE);
                submitBtn.setText(activity.getString(R.string.enroll_data_look_btn));
                submitBtn.setBackgroundResource(R.drawable.common_btn_bg);
                submitBtn.setEnabled(true);
                submitBtn.setTag(1);
            } else {
                // With no queries left, only levels 0 and 1 get the purchase button with tag 2.
                // Other levels stay disabled from requestPermission and keep their earlier text
                // and tag.
                if (info.membership.level == 0 || info.membership.level == 1) {
                    submitBtn.setText(activity.getString(R.string.vip_open_btn_str));
                    submitBtn.setBackgroundResource(R.drawable.button_vip_open_bg);
                    submitBtn.setEnabled(true);
                    submitBtn.setTag(2);
                    limitCountText.setText(activity.getString(R.string.enroll_limit_count_used));
                    limitCountText.setVisibility(View.VISIBLE);
                }
            }
        }

        // Only ever set to true, so once data is ready it stays ready for this fragment instance.
        if (info != null && info.data != null && info.data.admissionReady == 1) {
            // 有招生数据
            admissionReady = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                activity.finish();
                break;

            case R.id.college_lay:
                // Opens search when data is ready and otherwise shows a toast; request code 2000
                // routes the pick back to onActivityResult.
                if (admissionReady) {
                    Intent intent = new Intent(activity, EnrollCollegeSearchActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 2000);
                } else {
                    TipUtils.showToast(activity, getString(R.string.data_no_ready));
                }
                break;

            case R.id.submit_btn:
                // The tag is null before the first showPermission, and values other than 1 and 2
                // do nothing.
                Object btnFuncType = submitBtn.getTag();
                if (btnFuncType != null) {
                    int type = (Integer) btnFuncType;
                    if (type == 1) {
                        // 打开院校查询
                        if (selectedCollege == null || TextUtils.isEmpty(collegeText.getText().toString().trim())) {
                            TipUtils.showToast(activity, getString(R.string.please_select_college));
                            return;
                        }

                        Intent resIntent = new Intent(activity, EnrollCollegeResultActivity.class);
                        resIntent.putExtra("collegeItem", selectedCollege);
                        startActivity(resIntent);
                    } else if (type == 2) {
                        // 打开付费界面
                        Intent intent = new Intent(activity, VIPOpenActivity.class);
                        intent.putExtra("from", 1);
                        startActivity(intent);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // resultCode is ignored, and a returned college replaces the selection only when it is
            // non-null and has a non-empty name.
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
