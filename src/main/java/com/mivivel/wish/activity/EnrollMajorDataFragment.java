/*
 * Form for looking up admission data for one college and major. Tapping the college row opens
 * EnrollCollegeSearchActivity (request 1000). Once a college is set, the major row opens
 * EnrollMajorSearchActivity (request 1001), and onActivityResult stores each choice. On every
 * resume it asks the VIP restrictions endpoint what the user may do, and updateSubmitState turns
 * the answer into the submit button's text, background and an Integer tag. The submit handler
 * reads that tag: 1 validates both choices and opens EnrollMajorResultActivity, 2 opens
 * VIPOpenActivity, and other values do nothing.
 */
package com.mivivel.wish.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
 * @类简介：录取分数线
 */
public class EnrollMajorDataFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the Context for intents, toasts and preferences, so the view
     * callbacks rely on the fragment being attached.
     */
    private Activity activity;
    private RelativeLayout majorLayout;
    private RelativeLayout collegeLayout;
    private TextView majorText;
    private TextView collegeText;
    private TextView areaText;
    private TextView categoryText;
    private TextView limitCountText;
    /**
     * Set only from a college picker result that has a name.
     */
    private EnrollCollegeItem selectedCollege;
    /**
     * Public; set from the major picker result and passed to the result page. A newly chosen
     * college clears majorName and majorId.
     */
    public String majorName;
    public String majorId;
    private Button submitButton;
    /**
     * Keeps overlapping resumes from sending a second permission request; onAfter clears it.
     */
    private volatile boolean requesting;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_enroll_major_data, null);
        ImageView headImage = (ImageView) fragmentView.findViewById(R.id.enroll_top);
        // Scales the banner to a 720:456 width-to-height ratio. For example, a 1080-pixel-wide
        // screen gives 456 * 1080 / 720 = 684, truncated to int.
        int headHeight = (int) (456.0f * CommonUtils.getScreenWidth() / 720);
        headImage.getLayoutParams().height = headHeight;
        collegeLayout = (RelativeLayout) fragmentView.findViewById(R.id.college_lay);
        collegeLayout.setOnClickListener(this);

        majorLayout = (RelativeLayout) fragmentView.findViewById(R.id.major_lay);
        majorLayout.setOnClickListener(this);
        majorText = (TextView) fragmentView.findViewById(R.id.major_tv);
        collegeText = (TextView) fragmentView.findViewById(R.id.college_tv);
        submitButton = (Button) fragmentView.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        limitCountText = (TextView) fragmentView.findViewById(R.id.limit_count);

        areaText = (TextView) fragmentView.findViewById(R.id.area_tv);
        categoryText = (TextView) fragmentView.findViewById(R.id.cate_tv);

        String area = WishPreferences.getArea(activity);
        areaText.setText(area);
        int subjectType = WishPreferences.getSubjectType(activity);
        // Subject type 0, or any value outside 1 to 3, leaves the category text as laid out.
        switch (subjectType) {
            case 0:
                break;
            case 1:
                categoryText.setText(getString(R.string.enroll_type_art));
                break;
            case 2:
                categoryText.setText(getString(R.string.enroll_type_science));
                break;
            case 3:
                categoryText.setText(getString(R.string.enroll_type_colligate));
                break;
        }
        return fragmentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                activity.finish();
                break;
            case R.id.college_lay:
                Intent intent = new Intent(activity, EnrollCollegeSearchActivity.class);
                // The search page forwards type 2 as the "type" parameter of its requests; no
                // projectId is passed, so it defaults to 0 and is left out.
                intent.putExtra("type", 2);
                startActivityForResult(intent, 1000);
                break;
            case R.id.major_lay:
                // The major picker needs a college; a college whose name trims to empty counts as
                // none.
                if (selectedCollege == null || TextUtils.isEmpty(selectedCollege.name.trim())) {
                    TipUtils.showToast(activity, getString(R.string.please_select_college_before_college));
                } else {
                    Intent majorIntent = new Intent(activity, EnrollMajorSearchActivity.class);
                    majorIntent.putExtra("collegeItem", selectedCollege);
                    startActivityForResult(majorIntent, 1001);
                }
                break;
            case R.id.submit_btn:
                Object tag = submitButton.getTag();
                // A null tag does nothing, and so do tags other than 1 and 2, such as the error
                // tag 3.
                if (tag != null) {
                    int payType = (int) tag;
                    if (payType == 1) {
                        //开始搜索
                        if (selectedCollege == null || TextUtils.isEmpty(collegeText.getText().toString().trim())) {
                            TipUtils.showToast(activity, getString(R.string.please_select_college));
                        } else if (TextUtils.isEmpty(majorId) || TextUtils.isEmpty(majorText.getText().toString().trim())) {
                            TipUtils.showToast(activity, getString(R.string.please_select_major));
                        } else {
                            Intent vipIntent = new Intent(activity, EnrollMajorResultActivity.class);
                            vipIntent.putExtra("collegeItem", selectedCollege);
                            vipIntent.putExtra("majorId", majorId);
                            vipIntent.putExtra("majorValue", majorName);
                            startActivity(vipIntent);
                        }
                    } else if (payType == 2) {
                        //需要开通会员
                        Intent vipIntent = new Intent(activity, VIPOpenActivity.class);
                        vipIntent.putExtra("from", 2);
                        startActivity(vipIntent);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A missing Intent (the picker closed without a result) or a
        // missing extra means nothing was chosen.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1000: //学校
                EnrollCollegeItem selectedItem = data.getParcelableExtra("collegeItem");
                // Only a named college replaces the current one. It also resets the major, because
                // the major picker is opened for one specific college.
                if (selectedItem != null && !TextUtils.isEmpty(selectedItem.name)) {
                    selectedCollege = selectedItem;
                    collegeText.setText(selectedItem.name);
                    majorId = null;
                    majorName = null;
                    majorText.setText("");
                }
                break;
            case 1001:  //专业
                String id = data.getStringExtra("majorId");
                String value = data.getStringExtra("majorName");
                // A major is taken when it has a name; the id is stored even if null, and submit
                // then rejects it.
                if (!TextUtils.isEmpty(value)) {
                    majorName = value;
                    majorId = id;
                    majorText.setText(value);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the button state is refreshed after returning from the pickers,
        // the result page or the VIP page; the argument 2 is sent as "type".
        loadPermission(2);
    }

    /**
     * Disables the submit button, posts the type with the sn and custom-agent headers, and hands
     * the parsed response to handlePermissionResponse. With no sn it opens login and finishes the
     * host activity.
     */
    private void loadPermission(int projectId) {
        if (!requesting) {
            requesting = true;
            submitButton.setEnabled(false);
            String sn = WishPreferences.getSn();
            if (TextUtils.isEmpty(sn)) {
                startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("type", "" + projectId);
                HttpUtils.post()
                        .url("https://api.service.example/api/2.0/admission/vip/restrictions/show.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("sn", sn)
                        .addHeader("custom-agent", AppInfo.getAppInfoJson())
                        .params(params)
                        .build().execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is shown like an unreadable answer: error text and tag
                        // 3.
                        updateSubmitState(null);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Clears the guard and re-enables the button.
                        requesting = false;
                        submitButton.setEnabled(true);
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        ResultInfo info = (ResultInfo) response;
                        handlePermissionResponse(info, id);
                    }
                });
            }
        }
    }

    /**
     * 更新按钮的状态
     *
     * @param info
     */
    private void updateSubmitState(PermissionInfo info) {
        // Unlimited membership hides the counter, and remaining uses show the count; both set tag
        // 1. Used-up access at level 0 or 1 switches to the open-VIP button with tag 2. Membership
        // with no remaining uses at another level matches no branch and keeps the previous state.
        if (info != null && info.membership != null) {
            if (info.membership.unlimit) { //不限次
                limitCountText.setVisibility(View.GONE);
                submitButton.setText(activity.getString(R.string.enroll_data_look_btn));
                submitButton.setBackgroundResource(R.drawable.common_btn_bg);
                submitButton.setEnabled(true);
                submitButton.setTag(1);
            } else if (info.membership.remain > 0) {
                String countStr = String.valueOf(info.membership.remain);

                String strResource = activity.getString(R.string.enroll_limit_count, info.membership.remain);
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(strResource);
                // Colours and enlarges the count, placing it from index 2 of the formatted string.
                // For example, remain 15 gives countStr "15" and spans covering [2, 4).
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f49d29")), 2, 2 + countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new AbsoluteSizeSpan(16, true), 2, 2 + countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                limitCountText.setText(stringBuilder);
                limitCountText.setVisibility(View.VISIBLE);
                submitButton.setText(activity.getString(R.string.enroll_data_look_btn));
                submitButton.setBackgroundResource(R.drawable.common_btn_bg);
                submitButton.setEnabled(true);
                submitButton.setTag(1);
            } else if (info.membership.level == 0 || info.membership.level == 1) {
                submitButton.setText(activity.getString(R.string.vip_open_btn_str));
                submitButton.setBackgroundResource(R.drawable.button_vip_open_bg);
                submitButton.setEnabled(true);
                submitButton.setTag(2);
                limitCountText.setText(activity.getString(R.string.enroll_limit_count_used));
                limitCountText.setVisibility(View.VISIBLE);
            }
        } else {
            // No membership data: the counter is hidden and the button is disabled with error text
            // and tag 3.
            limitCountText.setVisibility(View.GONE);
            submitButton.setEnabled(false);
            submitButton.setText(getString(R.string.error_happen));
            submitButton.setTag(3);
        }
    }

    /**
     * Status 1 with a result is parsed into PermissionInfo. Any other status or a null response
     * goes to the error branch, as does a parse that yields null or lacks membership.
     */
    private void handlePermissionResponse(ResultInfo info, int id) {
        LogConfig.parseCode("===========permission info=" + (info != null ? info.result : null));
        if (info != null && info.status == 1 && info.result != null) {
            PermissionInfo permissionInfo = JSONObject.parseObject(info.result.toString(), PermissionInfo.class);
            updateSubmitState(permissionInfo);
        } else {
            updateSubmitState(null);
        }
    }
}
