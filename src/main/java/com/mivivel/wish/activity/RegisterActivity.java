/*
 * Collects a phone number, a verification code and a password typed twice, then either registers a
 * new account or resets the password, depending on the boolean "reset" intent extra read in
 * onCreate. Tapping get-code, or confirming the voice-code dialog, calls sendSmsCode and
 * startCountdown. That hides the code links and drives the shared handler through a per-second
 * countdown until they reappear. The submit button runs a chain of local checks before
 * registerAccount posts the form. On success a reset returns to LoginActivity in a cleared task,
 * while a new registration calls loginAccount, which fills AppInfo, saves the login info and opens
 * CompletePersonInfoActivity. onDestroy clears the handler so no countdown tick runs after the
 * screen is gone.
 */
package com.mivivel.wish.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.LoginInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Every clickable view set up in onCreate uses this activity as its listener, and onClick tells
 * them apart by view id.
 */
public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText checkInput;
    private EditText passwordInput, rePasswordInput;
    private ImageView phoneClear, pswdHideIcon;
    private TextView getCheckText, countdownText, noReceiveCodeText;
    private Button loginButton;
    private TextView agreementText;
    // 是否重置密码
    private boolean isReset;

    /**
     * Runs on the main thread and drives the code countdown with message 1000, whose arg1 is the
     * number of seconds left. Each tick reposts itself one second later with arg1 reduced by one.
     * Message 1001 drops any pending tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    int timeLeft = msg.arg1;
                    // Once the count goes below zero, one tick after "0s" is shown, the countdown
                    // text is hidden and the get-code and voice-code links return with the re-get
                    // label. Nothing is reposted here, so the chain ends.
                    if (timeLeft < 0) {
                        countdownText.setVisibility(View.GONE);
                        getCheckText.setVisibility(View.VISIBLE);
                        noReceiveCodeText.setVisibility(View.VISIBLE);
                        getCheckText.setText(getString(R.string.login_reget_check));
                    } else {
                        // Example: arg1 60 shows "60s" and queues 59 for one second later.
                        // Starting from 60, the links therefore reappear about 61 seconds after
                        // startCountdown.
                        countdownText.setText(timeLeft + "s");
                        countdownText.setVisibility(View.VISIBLE);
                        Message msg1 = handler.obtainMessage(1000);
                        msg1.arg1 = timeLeft - 1;
                        handler.sendMessageDelayed(msg1, 1000);
                    }
                    break;
                case 1001:
                    handler.removeMessages(1000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViewById(R.id.action_back).setOnClickListener(this);

        // Defaults to false, so an intent without the extra opens registration. The flag also
        // picks the title, the button text, the endpoint and the success path.
        isReset = getIntent().getBooleanExtra("reset", false);

        phoneInput = (EditText) findViewById(R.id.phone_input);
        phoneClear = (ImageView) findViewById(R.id.phone_clear);
        phoneClear.setOnClickListener(this);

        getCheckText = (TextView) findViewById(R.id.get_check);
        getCheckText.setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.countdown_time);
        noReceiveCodeText = (TextView) findViewById(R.id.no_receive_code);
        noReceiveCodeText.setOnClickListener(this);
        checkInput = (EditText) findViewById(R.id.check_input);

        passwordInput = (EditText) findViewById(R.id.paswd_input);
        rePasswordInput = (EditText) findViewById(R.id.re_paswd_input);
        pswdHideIcon = (ImageView) findViewById(R.id.paswd_hide);
        // Tag 1 means both password fields are masked; the paswd_hide branch of onClick flips the
        // tag between 1 and 0.
        pswdHideIcon.setTag(1);
        pswdHideIcon.setImageResource(R.drawable.login_paswd_show_icon);
        pswdHideIcon.setOnClickListener(this);

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        if (isReset) {
            ((TextView) findViewById(R.id.action_title)).setText(getString(R.string.register_forget_str));
            loginButton.setText(R.string.passwd_reset_str);
        } else {
            ((TextView) findViewById(R.id.action_title)).setText(getString(R.string.register_str));
            loginButton.setText(R.string.register_login);
        }

        agreementText = (TextView) findViewById(R.id.agreement_txt);

        // 设置输入框监听事件
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入框有内容，则显示清空按钮，否则隐藏
                if (!TextUtils.isEmpty(s)) {
                    phoneClear.setVisibility(View.VISIBLE);
                } else {
                    phoneClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only the characters from index 10 to the end of the agreement string become the link.
        // The string resource must be at least 10 characters long, or setSpan throws.
        String agreementName = getString(R.string.login_app_agreement);
        SpannableString agreement = new SpannableString(agreementName);
        agreement.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent protocolIt = new Intent(RegisterActivity.this, ProtocolActivity.class);
                startActivity(protocolIt);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(RegisterActivity.this.getResources().getColor(android.R.color.darker_gray));
                ds.clearShadowLayer();
            }
        }, 10, agreementName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)),
                10, agreementName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(agreement);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // ProtocolActivity would never open.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending message, including a countdown tick that would
        // otherwise fire later and touch the views of a finished activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.phone_clear:
                // Setting empty text fires the TextWatcher, which hides the clear icon again.
                phoneInput.setText("");
                phoneInput.requestFocus();
                break;
            case R.id.get_check:
                Editable mobile = phoneInput.getText();
                // An empty or invalid number only shows a toast. A valid number hides the voice
                // link, requests a text code, moves focus to the code field and starts the
                // 60-second countdown.
                if (!TextUtils.isEmpty(mobile)) {
                    String phone = mobile.toString();
                    if (CommonUtils.isValidPhone(phone)) {
                        noReceiveCodeText.setVisibility(View.GONE);
                        // The request is asynchronous, so the countdown starts at once, whether or
                        // not the server later accepts the number.
                        sendSmsCode(phone, false);
                        checkInput.requestFocus();
                        getCheckText.setVisibility(View.GONE);
                        countdownText.setVisibility(View.VISIBLE);
                        startCountdown();
                    } else {
                        TipUtils.showToast(this, getString(R.string.phone_num_error));
                    }
                } else {
                    TipUtils.showToast(this, getString(R.string.phone_num_null));
                }
                break;
            case R.id.no_receive_code:
                Editable phoneNum = phoneInput.getText();
                if (!TextUtils.isEmpty(phoneNum)) {
                    if (CommonUtils.isValidPhone(phoneNum.toString())) {
                        // The dialog re-reads and re-validates the number when confirmed, because
                        // the field can change while the dialog is open.
                        showCallVoiceDialog();
                    } else {
                        TipUtils.showToast(this, getString(R.string.phone_num_error));
                    }
                } else {
                    TipUtils.showToast(this, getString(R.string.phone_num_null));
                }
                break;
            case R.id.paswd_hide:
                // Tag 1, or no tag at all, switches both fields to visible text with the hide icon
                // and stores 0. Tag 0 masks both fields again with the show icon and stores 1.
                Object tag = pswdHideIcon.getTag();
                if (tag != null) {
                    if (((Integer) tag).intValue() == 1) {
                        pswdHideIcon.setTag(0);
                        pswdHideIcon.setImageResource(R.drawable.login_paswd_hide_icon);
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        rePasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        pswdHideIcon.setTag(1);
                        pswdHideIcon.setImageResource(R.drawable.login_paswd_show_icon);
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        rePasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                } else {
                    pswdHideIcon.setTag(0);
                    pswdHideIcon.setImageResource(R.drawable.login_paswd_hide_icon);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    rePasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.login_button:
                // 注册/登录
                Editable phoneText = phoneInput.getText();
                // Checks run in this order: phone present, phone valid, code present, password
                // present, both passwords equal. The first failure shows its toast, and nothing is
                // sent.
                if (!TextUtils.isEmpty(phoneText)) {
                    String phoneNumber = phoneText.toString();
                    if (CommonUtils.isValidPhone(phoneNumber)) {
                        Editable checkCode = checkInput.getText();
                        if (!TextUtils.isEmpty(checkCode)) {
                            // 关闭键盘
                            hideKeyboard();
                            String check = checkCode.toString();
                            Editable passwd = passwordInput.getText();
                            Editable rePasswd = rePasswordInput.getText();
                            if (!TextUtils.isEmpty(passwd)) {
                                // TextUtils.equals compares characters, so a re-entry that differs
                                // in any character, or is null, fails here.
                                if (TextUtils.equals(passwd, rePasswd)) {
                                    registerAccount(phoneNumber, check, passwd.toString());
                                } else {
                                    TipUtils.showToast(this, getString(R.string.passwd_re_input_error));
                                }
                            } else {
                                TipUtils.showToast(this, getString(R.string.passwd_null));
                            }
                        } else {
                            TipUtils.showToast(this, getString(R.string.check_null));
                        }
                    } else {
                        TipUtils.showToast(this, getString(R.string.phone_num_error));
                    }
                } else {
                    TipUtils.showToast(this, getString(R.string.phone_num_null));
                }
                break;
        }
    }

    /**
     * 注册账号或重置密码
     *
     * @param phone    电话号码
     * @param checkNum 验证码
     * @param passwd   密码
     */
    private void registerAccount(final String phone, String checkNum, final String passwd) {
        // Posts the phone, code and password as a form to the reset or register endpoint chosen by
        // isReset, with the app info JSON in the custom-agent header.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", checkNum);
        params.put("password", passwd);
        String url = isReset ? "https://api.app.example/api/2.0/account/auth/reset.json"
                : "https://api.app.example/api/2.0/account/auth/register.json";
        HttpUtils.post().url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    public void handleResult(ResultInfo result, int id) {
                        // Status 1 counts as success. Status 0 with a non-empty message shows that
                        // message, and any other result is dropped without feedback.
                        if (result != null && result.status == 1) {
                            if (isReset) {// 如果是重置密码
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // task, so Back from the login screen does not come back here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                TipUtils.showToast(RegisterActivity.this, "设置密码成功");
                                finish();
                            } else {
                                TipUtils.showToast(RegisterActivity.this, "注册成功，请完善个人资料");
                                // The new account is logged in right away with the same phone and
                                // password, so the user never passes through the login screen.
                                loginAccount(phone, passwd);
                            }
                            LogConfig.log("====register result" + result.result);
                        } else if (result != null && result.status == 0 && !TextUtils.isEmpty(result.msg)) {
                            TipUtils.showToast(RegisterActivity.this, result.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // NetworkErrorHandler.handleError reports whether it dealt with the
                        // exception; the generic error toast appears only when it returns false.
                        if (!NetworkErrorHandler.handleError(RegisterActivity.this, e)) {
                            TipUtils.showToast(RegisterActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Disables the submit button while the request is in flight, blocking a
                        // second submission; onAfter enables it again.
                        loginButton.setEnabled(false);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        loginButton.setEnabled(true);
                    }
                });
    }

    /**
     * 注册成功后自动登录
     */
    private void loginAccount(final String username, final String password) {
        // Logs in with the phone and password. On success it fills the static AppInfo session
        // fields, saves the login info and opens CompletePersonInfoActivity in a fresh task.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", username);
        params.put("password", password);
        HttpUtils.post()
                .url("https://api.app.example/api/2.0/account/auth/login.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    public void handleResult(ResultInfo result, int id) {
                        // Success needs status 1, a non-null result body and a non-empty sn. A
                        // reply that passes the status check but lacks sn does nothing and shows
                        // no toast.
                        if (result != null && result.status == 1 && result.result != null) {
                            LoginInfo loginInfo = JSONObject.parseObject(result.result.toString(), LoginInfo.class);
                            if (loginInfo != null && !TextUtils.isEmpty(loginInfo.sn)) {
                                AppInfo.sn = loginInfo.sn;
                                AppInfo.expiresAt = loginInfo.expires_at;
                                AppInfo.isLogin = true;
                                // The phone number becomes the device id and loginInfo.user.id
                                // becomes the access token, so user must be non-null at this
                                // point.
                                AppInfo.setDeviceId(username);
                                AppInfo.setAccessToken(loginInfo.user.id);
                                // 保存登录信息
                                WishPreferences.saveLoginInfo(loginInfo);
                                // 注册登录成功后，直接进入完善用户信息步骤
                                Intent intent = new Intent(RegisterActivity.this, CompletePersonInfoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } else if (result != null && result.status == 0 && !TextUtils.isEmpty(result.msg)) {
                            TipUtils.showToast(RegisterActivity.this, result.msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogConfig.log("========login=" + e.toString());
                        if (!NetworkErrorHandler.handleError(RegisterActivity.this, e)) {
                            TipUtils.showToast(RegisterActivity.this, getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResult((ResultInfo) response, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });
    }

    /**
     * 弹出提示内容
     */
    private void showCallVoiceDialog() {
        // Asks for confirmation before requesting a voice-call code; cancel only dismisses the
        // dialog.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.call_voice_msg));
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Editable mobile = phoneInput.getText();
                if (!TextUtils.isEmpty(mobile)) {
                    String phone = mobile.toString();
                    if (CommonUtils.isValidPhone(phone)) {
                        // isCall true adds t=v to the request, and a successful reply then shows a
                        // toast telling the user to expect the call.
                        sendSmsCode(phone, true);
                        checkInput.requestFocus();
                        getCheckText.setVisibility(View.GONE);
                        noReceiveCodeText.setVisibility(View.GONE);
                        countdownText.setVisibility(View.VISIBLE);
                        startCountdown();
                    } else {
                        TipUtils.showToast(RegisterActivity.this, getString(R.string.phone_num_error));
                    }
                } else {
                    TipUtils.showToast(RegisterActivity.this, getString(R.string.phone_num_null));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Sends the first tick right away with 60 seconds left; the handler posts every later tick
        // itself.
        Message msg = handler.obtainMessage(1000);
        msg.arg1 = 60;
        handler.sendMessage(msg);
    }

    /**
     * 发送短信验证码
     *
     * @param mobile 手机号
     * @param isCall 是否电话接收
     */
    public void sendSmsCode(String mobile, final boolean isCall) {
        // Posts the mobile number to the send endpoint, adding "t" = "v" only for a voice call. A
        // successful text-message request shows nothing, status 0 shows the server message, and a
        // null result is ignored.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        if (isCall) {
            params.put("t", "v");
        }
        // The catch covers exceptions thrown while the request is built or queued; errors that the
        // callback reports arrive in onError instead.
        try {
            HttpUtils.post().url("https://api.app.example/api/2.0/sms/send.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .params(params)
                    .build()
                    .execute(new JsonCallback() {
                        public void handleResult(ResultInfo result, int id) {
                            if (result != null) {
                                if (result.status == 1) {
                                    if (isCall) {
                                        TipUtils.showToast(RegisterActivity.this, "请准备接听电话");
                                    }
                                } else if (result.status == 0 && !TextUtils.isEmpty(result.msg)) {
                                    TipUtils.showToast(RegisterActivity.this, result.msg);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handleError(RegisterActivity.this, e)) {
                                TipUtils.showToast(RegisterActivity.this, getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            handleResult((ResultInfo) response, id);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
