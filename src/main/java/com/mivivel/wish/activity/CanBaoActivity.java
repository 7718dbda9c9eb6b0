/*
 * Shows the insurance enrollment screen for one wish plan and submits it. onCreate reads the
 * haveData flag and the wishPlanItem and batchItem parcelables from the launching intent. It shows
 * the plan details only when haveData is true and the plan's status is 19; otherwise it shows the
 * empty layout. onClick handles back, the empty-state submit button, the plan name link and the
 * confirm button. The confirm button calls submitPlan, which posts the plan id with the stored sn
 * and, on success, passes the same wishPlanItem to CanBaoSuccessActivity and closes this screen.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.WishPlanItem;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 参保页面
 *
 */
public class CanBaoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Plan taken from the intent; the name link and submitPlan both read its id, name and source,
     * so it must be present whenever the details layout is shown.
     */
    private WishPlanItem wishPlanItem;
    /**
     * Kept as a field so submitPlan can disable it for the request and onAfter can enable it
     * again.
     */
    private Button sureButton;
    /**
     * Area id from WishPreferences; the value 50 makes the plan name open VolunteerZJPlanActivity,
     * and any other value opens VolunteerPlanActivity.
     */
    private int userType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canbao);

        ImageView addButton = (ImageView) findViewById(R.id.action_back);
        addButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText("参保");

        LinearLayout noLayout = (LinearLayout) findViewById(R.id.no_data);
        Button button = (Button) findViewById(R.id.submit_button);
        button.setOnClickListener(this);
        RelativeLayout haveLayout = (RelativeLayout) findViewById(R.id.rl_have_data);
        TextView nameLabel = (TextView) findViewById(R.id.tv_wish_name);
        TextView startLabel = (TextView) findViewById(R.id.tv_tijiao_time);
        TextView endLabel = (TextView) findViewById(R.id.tv_shenhe_time);
        sureButton = (Button) findViewById(R.id.btn_sure);
        TextView tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        sureButton.setOnClickListener(this);
        nameLabel.setOnClickListener(this);
        userType = WishPreferences.getAreaId(this);

        Intent intent = getIntent();
        // Defaults to false, so a launch without this extra shows the empty layout and this method
        // never reads wishPlanItem.
        boolean haveData = intent.getBooleanExtra("haveData", false);
        wishPlanItem = intent.getParcelableExtra("wishPlanItem");
        BatchItem batchItem = intent.getParcelableExtra("batchItem");

        if (!haveData) {
            noLayout.setVisibility(View.VISIBLE);
            haveLayout.setVisibility(View.GONE);

        } else {
            // Only status 19 shows the details; any other status is handled the same as having no
            // data.
            if (wishPlanItem.status == 19) {
                noLayout.setVisibility(View.GONE);
                haveLayout.setVisibility(View.VISIBLE);

                nameLabel.setText(wishPlanItem.name);
                startLabel.setText(CommonUtils.formatDateTime(wishPlanItem.auditStartTime));
                endLabel.setText(CommonUtils.formatDateTime(wishPlanItem.auditEndTime));
                // When the batch has no insureEndTime, the end-time label keeps its layout text.
                if (batchItem.insureEndTime != null) {
                    tvEndTime.setText(CommonUtils.formatDateTime(batchItem.insureEndTime));
                }
            } else {
                noLayout.setVisibility(View.VISIBLE);
                haveLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            // Empty-state action: opens AuditingActivity and closes this screen, so going back
            // does not return here.
            case R.id.submit_button:
                Intent intent2 = new Intent(CanBaoActivity.this, AuditingActivity.class);
                startActivity(intent2);
                finish();
                break;
            case R.id.tv_wish_name:
                Intent intent;
                if (userType != 50) {
                    intent = new Intent(this, VolunteerPlanActivity.class);
                } else {
                    intent = new Intent(this, VolunteerZJPlanActivity.class);
                }
                intent.putExtra("id", wishPlanItem.id);
                intent.putExtra("wishName", wishPlanItem.name);
                intent.putExtra("designType", wishPlanItem.source);
                // wishFrom 4 and type 1 are passed as they stand; CanBaoSuccessActivity builds the
                // same extras for its own plan link.
                intent.putExtra("wishFrom", 4);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.btn_sure:
                submitPlan();
                break;
            default:
                break;
        }
    }

    /**
     * 参保提交
     */
    private void submitPlan() {
        // The button is disabled before the login check, so a second tap cannot send a second
        // submission while one is pending; onAfter enables it again.
        sureButton.setEnabled(false);
        String sn = WishPreferences.getSn();
        // Without an sn, the user is sent to LoginActivity and this screen closes instead of
        // sending the request.
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Form-encoded POST whose only parameter is the plan id; the sn and the app info JSON
        // travel as headers.
        HttpUtils
                .post()
                .url("https://api.school-app.example/api/2.0/apply4college/insurance/plan/submit.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded") //设置请求头
                .addHeader("sn", sn)
                .addHeader("custom-agent", AppInfo.getAppInfoJson()) //设置请求头
                .addParams("id", String.valueOf(wishPlanItem.id))
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(ResultInfo info, int id) {
                        // Success needs status 1 and a non-null result. Status 0 shows the
                        // server's msg as a toast. Any other outcome, including a null info, shows
                        // nothing.
                        if (info != null && info.status == 1 && info.result != null) {
                            // The analytics event is recorded only after a confirmed submission,
                            // before moving to the success screen.
                            AVAnalytics.onEvent(CanBaoActivity.this, "CanBaoBtn");
                            Bundle bundle = new Bundle();
                            // The success screen receives the same wishPlanItem and uses it for
                            // its plan link.
                            bundle.putParcelable("wishPlanItem", wishPlanItem);
                            Intent intent = new Intent(CanBaoActivity.this, CanBaoSuccessActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else if (info != null && info.status == 0) {
                            TipUtils.showToast(CanBaoActivity.this, info.msg);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Called when the request finishes, and paired with onBefore, so the
                        // loading indicator is hidden and the confirm button usable again after a
                        // success, a refusal or an error.
                        hideLoading();
                        sureButton.setEnabled(true);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // NetworkErrorHandler.handle returns true when it has handled the
                        // exception itself; only when it returns false is the generic other_error
                        // toast shown.
                        if (!NetworkErrorHandler.handle(CanBaoActivity.this, e)) {
                            TipUtils.showToast(CanBaoActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

}
