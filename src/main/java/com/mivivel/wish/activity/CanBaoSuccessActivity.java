/*
 * Shows the screen after a successful enrollment and offers follow-up actions for the plan.
 * onCreate wires five text buttons and reads the wishPlanItem passed by CanBaoActivity. It then
 * checks the intent for a Unicorn notification extra, and onNewIntent repeats that check for later
 * intents. onClick opens the plan detail, the rule page, the money page, the online service, or
 * the phone call flow. The call flow requests CALL_PHONE with request code 100 when needed, and
 * onRequestPermissionsResult continues through showCallDialog once permission is granted.
 */
package com.mivivel.wish.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;
import com.mivivel.wish.R;
import com.mivivel.wish.model.WishPlanItem;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;

/**
 * 参保成功的页面
 */
public class CanBaoSuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Plan passed from CanBaoActivity; its id, name and source fill the extras for the plan link.
     */
    private WishPlanItem wishPlanItem;
    /**
     * Area id from WishPreferences; 50 picks VolunteerZJPlanActivity for the plan link, and any
     * other value picks VolunteerPlanActivity.
     */
    private int userType;
    /**
     * Fetched once in onCreate and read later by the dialog's call button to check the SIM state.
     */
    private TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canbao_success);

        ImageView addButton = (ImageView) findViewById(R.id.action_back);
        addButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText("参保成功");

        TextView canBaoButton = (TextView) findViewById(R.id.tv_can_bao_wish);
        TextView s1RuleButton = (TextView) findViewById(R.id.tv_bao_zhang_rule);
        TextView moneyButton = (TextView) findViewById(R.id.tv_bao_zhang_money);
        TextView serviceButton = (TextView) findViewById(R.id.tv_call_service);
        TextView callButton = (TextView) findViewById(R.id.tv_call_phone);

        canBaoButton.setOnClickListener(this);
        s1RuleButton.setOnClickListener(this);
        moneyButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        telephonyManager = (TelephonyManager) (getSystemService(Context.TELEPHONY_SERVICE));

        userType = WishPreferences.getAreaId(this);
        Intent intent = getIntent();
        wishPlanItem = intent.getParcelableExtra("wishPlanItem");

        // Also runs at creation, so a launch from a customer-service notification opens the chat
        // straight away.
        handleNotifyIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first because handleNotifyIntent reads getIntent, which would
        // otherwise still return the intent the activity was created with.
        setIntent(intent);
        handleNotifyIntent();
    }

    /**
     * When the intent carries the Unicorn notification extra, this opens the online service. It
     * then replaces the intent with an empty one, so a later onNewIntent or recreation does not
     * open the same notification again.
     */
    private void handleNotifyIntent() {
        if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            openOnlineService(null, null, null);
            setIntent(new Intent());
        }
    }

    /**
     * When Unicorn reports the service unavailable, a toast is shown instead; otherwise the
     * service activity opens with a ConsultSource built from three nulls.
     */
    private void openOnlineService(String groupId, String staffId, ProductDetail productDetail) {
        if (!Unicorn.isServiceAvailable()) {
            TipUtils.showToast(CanBaoSuccessActivity.this, "当前客服服务不可用");
        } else {
            Unicorn.openServiceActivity(this, "示例客服", new ConsultSource(null, null, null));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.tv_can_bao_wish:
                Intent intent;
                if (userType != 50) {
                    intent = new Intent(this, VolunteerPlanActivity.class);
                } else {
                    intent = new Intent(this, VolunteerZJPlanActivity.class);
                }
                intent.putExtra("id", wishPlanItem.id);
                intent.putExtra("wishName", wishPlanItem.name);
                intent.putExtra("designType", wishPlanItem.source);
                // Same extras as the plan link in CanBaoActivity, so both screens open the plan
                // detail the same way.
                intent.putExtra("wishFrom", 4);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tv_bao_zhang_rule:
                Intent intent2 = new Intent(this, BaoZhangRuleActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_bao_zhang_money:
                Intent intent3 = new Intent(this, BaoZhangMoneyActivity.class);
                startActivity(intent3);
                break;
            case R.id.tv_call_service:
                openOnlineService(null, null, null);
                break;
            case R.id.tv_call_phone:
                // Runtime permission is checked only on Marshmallow or later; on older versions
                // the dialog is shown directly.
                if (CommonUtils.isMarshmallowOrAbove()) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 100 must match the case in onRequestPermissionsResult,
                        // which shows the dialog once the user grants the permission.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                100);
                    } else {
                        showCallDialog();
                    }
                } else {
                    showCallDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // An empty grantResults or a denial ends the call flow without any message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCallDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * 显示提示框
     */
    private void showCallDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        // The same phone_number string is shown in the message and dialed by the call button, so
        // the two always agree.
        builder.setMessage(getString(R.string.dialog_consult_server) + getString(R.string.phone_number));
        builder.setPositiveButton(getString(R.string.button_call),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // When getSimState returns 1, the please_input_sim toast is shown instead
                        // of dialing.
                        if (1 == telephonyManager.getSimState()) {
                            TipUtils.showIconToast(CanBaoSuccessActivity.this, R.string.please_input_sim, R.drawable.toast_plaint);
                        } else {
                            Intent mIntent = new Intent(Intent.ACTION_CALL);
                            Uri mData = Uri.parse("tel:" + getString(R.string.phone_number));
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mIntent.setData(mData);
                            // ACTION_CALL needs CALL_PHONE, so permission is checked again right
                            // before dialing; if it is missing, the button only closes the dialog.
                            if (ActivityCompat.checkSelfPermission(CanBaoSuccessActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(mIntent);
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }

}
