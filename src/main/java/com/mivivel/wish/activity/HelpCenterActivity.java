/*
 * Shows a help screen whose rows open explanation pages, a call dialog, a cache-clearing dialog
 * and the Unicorn customer-service chat. onCreate routes the rows' clicks to the single onClick
 * dispatcher and keeps a TelephonyManager for the SIM check. It also creates the main-thread
 * handler that the cache thread posts back through, and writes the Unicorn UI customization into
 * AppInfo.ysfOptions before any chat can open. The chat opens by itself when the launching or a
 * later intent carries the Unicorn notification extra. Calling needs CALL_PHONE: onClick requests
 * it with code 100, and onRequestPermissionsResult shows the call dialog once it is granted.
 */
package com.mivivel.wish.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.view.CommonDialog;

public class HelpCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView useExplainView;

    private TextView questionView;

    private TextView vipOpenView;

    private TextView phoneView;

    private TextView clearCacheView;

    private ImageView backButton;

    private TextView titleView;

    private TelephonyManager telephonyManager;

    /**
     * Created in onCreate and set to null in onDestroy; the cache-clearing thread reads it after
     * clearing and skips the toast when it is null, so no toast is posted for a destroyed
     * activity.
     */
    protected Handler handler;

    /**
     * Acts only when the current intent has the Unicorn notification extra, so onCreate and
     * onNewIntent can both call it unconditionally.
     */
    private void openChatFromNotification() {
        if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            openCustomerService(null, null, null);
            // Replacing the intent with an empty one removes the extra, so a later call on the
            // same activity does not open the chat a second time.
            setIntent(new Intent());
        }
    }

    /**
     * Shows a toast instead when Unicorn reports the service as unavailable; otherwise opens
     * Unicorn's chat activity with a fixed window title and a consult source whose url, title and
     * description are all null.
     */
    private void openCustomerService(String groupId, String staffId, ProductDetail detail) {
        if (!Unicorn.isServiceAvailable()) {
            TipUtils.showToast(this, "当前客服服务不可用");
        } else {
            ConsultSource source = new ConsultSource(null, null, null);

            Unicorn.openServiceActivity(this, /* 上下文*/
                    "志愿助手客服",  /* 聊天窗口的标题*/
                    source /* 咨询的发起来源，包括发起咨询的url，title，描述信息等*/
            );
        }
    }

    /**
     * Asks for confirmation first, then clears Unicorn's cache on a new thread so the main thread
     * is not blocked, and posts the success toast back through handler.
     */
    private void showClearCacheDialog() {
        new AlertDialog.Builder(this)
                .setTitle("清理缓存文件提示")
                .setMessage("缓存文件清理后将删除客户端接收过的所有文件，是否确认清理？")
                .setPositiveButton(R.string.ysf_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //自启动线程去清理缓存
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Unicorn.clearCache();
                                // The field is read once into a local, so the null check and the
                                // post see the same value even if onDestroy clears the field in
                                // between.
                                final Handler mainHandler = handler;
                                if (mainHandler == null) {
                                    return;
                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(HelpCenterActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.ysf_cancel, null)
                .show();
    }

    /**
     * The message joins the consult text with the phone_number resource, and the call button dials
     * that same resource, so the shown number and the dialled number stay in step.
     */
    private void showCallDialog() {
        final CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title));
        builder.setMessage(getString(R.string.dialog_consult_server) + getString(R.string.phone_number));
        builder.setPositiveButton(getString(R.string.button_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With no SIM the user gets an icon toast and no call intent is built.
                if (TelephonyManager.SIM_STATE_ABSENT == telephonyManager.getSimState()) {//判断是否有SIM卡
                    TipUtils.showIconToast(HelpCenterActivity.this, R.string.please_input_sim, R.drawable.toast_plaint);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + getString(R.string.phone_number));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(data);
                    // ACTION_CALL needs CALL_PHONE, so the permission is checked again right
                    // before starting; if it is missing the dialog simply closes without calling.
                    if (ActivityCompat.checkSelfPermission(HelpCenterActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(intent);
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // All three explanation rows open UseExplainActivity and differ only in the "from" extra:
        // 0, 1 or 2.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.tv_use_explain:
                Intent useExplainIntent = new Intent(this, UseExplainActivity.class);
                useExplainIntent.putExtra("from", 0);
                startActivity(useExplainIntent);
                break;
            case R.id.tv_question:
                Intent questionIntent = new Intent(this, UseExplainActivity.class);
                questionIntent.putExtra("from", 1);
                startActivity(questionIntent);
                break;
            case R.id.tv_vip_open:
                Intent vipIntent = new Intent(this, UseExplainActivity.class);
                vipIntent.putExtra("from", 2);
                startActivity(vipIntent);
                break;
            case R.id.tv_phone:
                // On Marshmallow and above the runtime permission has to be granted first; request
                // code 100 sends the answer to onRequestPermissionsResult, which then shows the
                // dialog. Below that, permissions are granted at install time, so the dialog opens
                // directly.
                if (CommonUtils.isMarshmallowOrAbove()) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 100);
                    } else {
                        showCallDialog();
                    }
                } else {
                    showCallDialog();
                }
                break;
            case R.id.tv_clear_cache:
                showClearCacheDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        backButton = (ImageView) findViewById(R.id.action_back);

        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(R.string.help_center);
        useExplainView = (TextView) findViewById(R.id.tv_use_explain);
        questionView = (TextView) findViewById(R.id.tv_question);
        vipOpenView = (TextView) findViewById(R.id.tv_vip_open);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        clearCacheView = (TextView) findViewById(R.id.tv_clear_cache);
        TextView weixinView = (TextView) findViewById(R.id.tv_wei_xin);

        useExplainView.setOnClickListener(this);
        questionView.setOnClickListener(this);
        vipOpenView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        weixinView.setOnClickListener(this);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // onCreate runs on the main thread, so this Handler posts to the main looper, where the
        // toast must be shown.
        handler = new Handler();

        Intent intent = getIntent();
        // The userIcon extra is optional: rightAvatar is set only for a non-empty value and is
        // otherwise left at the UICustomization default.
        String userIcon = intent.getStringExtra("userIcon");
        UICustomization customization = new UICustomization();
        if (!TextUtils.isEmpty(userIcon)) {
            customization.rightAvatar = userIcon;
        }
        customization.leftAvatar = "mipmap://2130903040";
        customization.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // The customization goes into the shared AppInfo.ysfOptions, so it applies to chats opened
        // later through Unicorn, including the one opened on the next line.
        AppInfo.ysfOptions.uiCustomization = customization;
        // Runs last, so a chat opened from a notification already uses the avatars and landscape
        // orientation set above.
        openChatFromNotification();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that a cache thread still running sees null and does
        // not post a toast.
        this.handler = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent must be stored first, because openChatFromNotification reads getIntent().
        setIntent(intent);
        openChatFromNotification();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // grantResults can be empty when the request is interrupted; index 0 is CALL_PHONE
                // because it was the only permission requested with code 100.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCallDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
