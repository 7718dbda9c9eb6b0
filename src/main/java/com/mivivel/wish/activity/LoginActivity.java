/*
 * Drives the sign-in screen. onClick validates a phone number plus either a password or an
 * SMS/voice code, and login posts them as a form to one of two endpoints. The login callback
 * stores the returned session in AppInfo and WishPreferences, then opens either the
 * profile-completion screen or the main screen. loginType, flipped by the switch text, decides
 * which input layout is shown and which endpoint and parameter name login uses. Requesting a code
 * goes through sendSmsCode and starts a countdown run by self-posting Handler messages, which
 * onDestroy clears. onCreate must run first: it binds every view field the listeners use, sets the
 * password-toggle tag, and asks for camera and storage permissions, closing the screen if they are
 * denied.
 */
package com.mivivel.wish.activity;

import android.Manifest;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.LoginInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * One onClick serves every view registered in onCreate, and the EasyPermissions callbacks react to
 * the runtime permission result.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    private EditText phoneInput;
    private ImageView phoneClear;

    private RelativeLayout passwordLayout;
    private EditText passwordInput;
    private ImageView passwordHide;

    private RelativeLayout checkCodeLayout;
    private TextView getCheckButton;
    private TextView countdownTime;
    private TextView noReceiveCode;
    private EditText checkCodeInput;
    private TextView forgetPassword;

    private TextView checkLoginSwitch;

    private TextView agreementText;

    private Button loginButton;

    /**
     * Only 1 and 2 are ever assigned; onClick flips between them, and login maps 1 to the password
     * endpoint and any other value to the code endpoint.
     */
    private int loginType = 1; // 登录类型 1-密码登录，2-验证码登录

    /**
     * Requested together from onCreate; a denial reported through onPermissionsDenied closes the
     * screen.
     */
    String[] permissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Starting value in seconds for the code countdown; the handler shows 60s down to 0s, so the
     * resend links come back after about 61 seconds.
     */
    private static final int COUNT_DOWN_TIME = 60;

    /**
     * Posts the phone number with either the password (loginType 1) or the verification code (any
     * other type) as a URL-encoded form; txt carries whichever of the two the caller read. The
     * response is handled asynchronously by the JsonCallback below.
     */
    private void login(final String phone, String txt, final int loginType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        String url;
        if (loginType == 1) {
            params.put("password", txt);
            url = "https://api.app.example/api/2.0/account/auth/login.json";
        } else {
            params.put("code", txt);
            url = "https://api.app.example/api/2.0/account/login.json";
        }

        // The custom-agent header carries AppInfo's app description JSON, the same header
        // sendSmsCode sends.
        PostFormBuilder postFormBuilder = HttpUtils.post().url(url).addHeader("Content-Type",
                "application/x-www-form-urlencoded").addHeader("custom-agent",
                AppInfo.getAppInfoJson());
        postFormBuilder.params(params).build().execute(new JsonCallback() {

            // Success needs all three: status 1, a non-null result, and a parsed LoginInfo with a
            // non-empty sn. Status 0 only shows the server message if there is one; any other
            // status or a null ResultInfo does nothing visible.
            public void handleLoginResult(ResultInfo resultInfo, int id) {
                if (resultInfo != null && resultInfo.status == 1) {
                    if (resultInfo.result != null) {
                        // The result is turned back into a string and parsed by fastjson into
                        // LoginInfo.
                        LoginInfo loginInfo = JSONObject.parseObject(resultInfo.result.toString(), LoginInfo.class);
                        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.sn)) {
                            // Session data goes into the static AppInfo fields for the running
                            // process and into WishPreferences so it persists beyond it.
                            AppInfo.sn = loginInfo.sn;
                            AppInfo.expiresAt = loginInfo.expires_at;
                            AppInfo.isLogin = true;
                            AppInfo.setDeviceId(phone);
                            AppInfo.setAccessToken(loginInfo.user.id);
                            WishPreferences.saveLoginInfo(loginInfo);

                            // When needComplete is set, the user is sent to fill in profile data
                            // instead of reaching the main screen.
                            if (loginInfo.needComplete) {
                                Intent intent = new Intent(LoginActivity.this, CompletePersonInfoActivity.class);
// 跳转完善信息界面
                                org.json.JSONObject jsonObject = loginInfo.needCompleteInfo;
                                // The keys of needCompleteInfo become the list of fields to
                                // complete, so an object with two keys yields a two-item list in
                                // iteration order. An empty object adds no list, and a null object
                                // leaves the intent without extras.
                                if (jsonObject != null) {
                                    ArrayList<String> completeInfos = new ArrayList<>();
                                    Iterator<String> keys = jsonObject.keys();
                                    while (keys.hasNext()) {
                                        Object name = keys.next();
                                        completeInfos.add(name.toString());
                                    }
                                    Bundle bundle = new Bundle();
                                    if (completeInfos.size() > 0) {
                                        bundle.putStringArrayList("needCompleteInfos", completeInfos);
                                    }
                                    if (loginInfo.user != null) {
                                        bundle.putParcelable("userInfo", loginInfo.user);
                                    }
                                    intent.putExtras(bundle);
                                }
                                startActivity(intent);
                                // finish() removes the login screen so Back from the completion
                                // screen does not return here.
                                finish();
                            } else {
                                // 跳转主界面
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and
                                // drops every activity below it, this one included, so Back leaves
                                // the app rather than returning to login.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                } else if (resultInfo != null && resultInfo.status == 0) {
                    if (!TextUtils.isEmpty(resultInfo.msg)) {
                        TipUtils.showToast(LoginActivity.this, resultInfo.msg);
                    }
                }
            }

            // Runs after the request ends, on success or error, restoring the label and
            // re-enabling the button so another attempt is possible.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                loginButton.setText(R.string.login_str);
                loginButton.setEnabled(true);
            }

            // The button stays disabled while the request is in flight, which blocks duplicate
            // login posts from repeated taps.
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                loginButton.setText(R.string.logining);
                loginButton.setEnabled(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Logs the failure, then lets NetworkErrorHandler deal with it; the generic error
                // toast appears only when that handler returns false.
                LogConfig.parseCode("========login=" + e.toString());
                if (!NetworkErrorHandler.handleException(LoginActivity.this, e)) {
                    TipUtils.showToast(LoginActivity.this, LoginActivity.this.getString(R.string.other_error));
                }
            }


            @Override
            public void onResponse(Object response, int id) {
                // The response is handed on as a ResultInfo; handleLoginResult tolerates a null
                // one.
                handleLoginResult((ResultInfo) response, id);
            }


        });
    }

    /**
     * 显示语音通话验证码确认对话框
     */
    private void showVoiceCodeDialog() {
        // Asks the user to confirm a voice-call code. The confirm button re-reads and re-validates
        // the phone field at that moment, since it may have been edited while the dialog was open.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title)).setMessage(getString(R.string.call_voice_msg));
        builder.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Editable editable = phoneInput.getText();
                        if (!TextUtils.isEmpty(editable)) {
                            String phone = editable.toString();
                            if (CommonUtils.isValidPhone(phone)) {
                                // Requests a voice code (isVoice true) and puts the code row into
                                // countdown mode, hiding both the get-code and no-code links until
                                // the countdown ends.
                                sendSmsCode(phone, true);
                                checkCodeInput.requestFocus();

                                getCheckButton.setVisibility(View.GONE);
                                noReceiveCode.setVisibility(View.GONE);
                                countdownTime.setVisibility(View.VISIBLE);

                                // The countdown starts immediately, whether or not the send
                                // request later succeeds.
                                startCountdown();
                            } else {
                                TipUtils.showToast(LoginActivity.this, getString(R.string.phone_num_error));
                            }
                        } else {
                            TipUtils.showToast(LoginActivity.this, getString(R.string.phone_num_null));
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    // 1000: count down one second per message, 1001: stop the countdown
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1000:
                    // arg1 holds the seconds left. Each tick with a value of zero or more shows it
                    // and re-posts itself one second later with one less, so a start of 60 shows
                    // 60s, 59s … 0s, and the tick carrying -1 restores the controls.
                    int time = msg.arg1;
                    // Below zero the countdown text hides and both links return, with the get-code
                    // link relabelled for requesting again.
                    if (time < 0) {
                        countdownTime.setVisibility(View.GONE);
                        getCheckButton.setVisibility(View.VISIBLE);
                        noReceiveCode.setVisibility(View.VISIBLE);
                        getCheckButton.setText(getString(R.string.login_reget_check));
                    } else {
                        countdownTime.setText(time + "s");
                        countdownTime.setVisibility(View.VISIBLE);
                        android.os.Message msg1 = handler.obtainMessage(1000);
                        msg1.arg1 = time - 1;
                        handler.sendMessageDelayed(msg1, 1000);
                    }
                    break;
                case 1001:
                    // Drops any pending tick, which stops the chain without restoring the hidden
                    // links.
                    handler.removeMessages(1000);
                    break;
            }
        }
    };

    /**
     * Posts the first tick immediately with COUNT_DOWN_TIME; every later tick is posted by the
     * handler itself.
     */
    private void startCountdown() {
        android.os.Message message = handler.obtainMessage(1000);
        message.arg1 = COUNT_DOWN_TIME;
        handler.sendMessage(message);
    }

    private void requestPermissions() {
        // Runtime permission requests apply from Android 6.0 on, so older versions skip them;
        // request code 1001 identifies this request in the callbacks.
        if (CommonUtils.isMarshmallowOrAbove()) {
            if (!EasyPermissions.hasPermissions(this, permissions)) {
                EasyPermissions.requestPermissions(this, "需要申请权限", 1001, permissions);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denied permissions close the login screen.
        finish();
    }

    /**
     * Sends the phone number to the SMS endpoint; the extra parameter "t" set to "v" asks for a
     * voice call instead of a text message.
     */
    public void sendSmsCode(String phone, final boolean isVoice) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        if (isVoice) {
            params.put("t", "v"); // 语音验证码
        }

        try {
            PostFormBuilder postFormBuilder = HttpUtils.post().url("https://api.app.example/api/2.0/sms/send.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("custom-agent", AppInfo.getAppInfoJson());

            postFormBuilder.params(params).build().execute(new JsonCallback() {
                public void handleSmsResult(ResultInfo resultInfo, int id) {
                    // On status 1, only a voice request shows a toast telling the user to expect a
                    // call, and a text code gives no feedback here. Status 0 shows the server
                    // message when present.
                    if (resultInfo != null) {
                        if (resultInfo.status == 1) {
                            if (isVoice) {
                                TipUtils.showToast(LoginActivity.this, "请准备接听电话");
                            }
                        } else if (resultInfo.status == 0) {
                            if (!TextUtils.isEmpty(resultInfo.msg)) {
                                TipUtils.showToast(LoginActivity.this, resultInfo.msg);
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Same error path as login: the generic toast appears only when
                    // NetworkErrorHandler does not handle the exception.
                    if (!NetworkErrorHandler.handleException(LoginActivity.this, e)) {
                        TipUtils.showToast(LoginActivity.this, LoginActivity.this.getString(R.string.other_error));
                    }
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleSmsResult((ResultInfo) response, id);
                }


            });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are printed and otherwise
            // ignored, and the caller still starts its countdown.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_clear:
                phoneInput.setText("");
                phoneInput.requestFocus();
                break;
            case R.id.paswd_hide:
                // The tag records the current mode: 1 means masked with the show icon, 0 means
                // visible with the hide icon, and each tap flips it. onCreate sets 1, and a
                // missing tag is handled like 1.
                Object object = passwordHide.getTag();
                if (object != null) {
                    if ((int) object == 1) {
                        passwordHide.setTag(0);
                        passwordHide.setImageResource(R.drawable.login_paswd_hide_icon);
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        passwordHide.setTag(1);
                        passwordHide.setImageResource(R.drawable.login_paswd_show_icon);
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType
                                .TYPE_CLASS_TEXT);
                    }
                } else {
                    passwordHide.setTag(0);
                    passwordHide.setImageResource(R.drawable.login_paswd_hide_icon);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            // Validates the phone field, then requests a text code and swaps the get-code link for
            // the countdown. An empty number and an invalid number get different toasts.
            case R.id.get_check:
                Editable editable1 = phoneInput.getText();
                if (!TextUtils.isEmpty(editable1)) {
                    String phone = editable1.toString();
                    if (CommonUtils.isValidPhone(phone)) {
                        noReceiveCode.setVisibility(View.GONE);
                        sendSmsCode(phone, false);
                        checkCodeInput.requestFocus();

                        getCheckButton.setVisibility(View.GONE);
                        countdownTime.setVisibility(View.VISIBLE);

                        startCountdown();
                    } else {
                        TipUtils.showToast(LoginActivity.this, getString(R.string.phone_num_error));
                    }
                } else {
                    TipUtils.showToast(LoginActivity.this, getString(R.string.phone_num_null));
                }
                break;
            // Only validates the number; the voice code is sent from the dialog's confirm button.
            case R.id.no_receive_code:
                Editable editable = phoneInput.getText();
                if (!TextUtils.isEmpty(editable)) {
                    String phone = editable.toString();
                    if (CommonUtils.isValidPhone(phone)) {
                        showVoiceCodeDialog();
                    } else {
                        TipUtils.showToast(LoginActivity.this, getString(R.string.phone_num_error));
                    }
                } else {
                    TipUtils.showToast(LoginActivity.this, getString(R.string.phone_num_null));
                }
                break;
            // Password reset opens RegisterActivity with the boolean extra "reset"; the register
            // button opens the same activity without it.
            case R.id.foget_passwd:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("reset", true);
                startActivity(intent);
                break;
            case R.id.check_login:
                // Password mode's layout is hidden with INVISIBLE, which keeps its space, while
                // code mode's layout uses GONE, which removes it from the layout.
                if (loginType == 1) {
                    loginType = 2;
                    checkLoginSwitch.setText(R.string.login_type_passwd);
                    passwordLayout.setVisibility(View.INVISIBLE);
                    checkCodeLayout.setVisibility(View.VISIBLE);
                } else {
                    loginType = 1;
                    checkLoginSwitch.setText(R.string.login_type_check);
                    checkCodeLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Checks run in order: empty phone, invalid phone, then an empty password or code for
            // the current loginType. Only after all pass is the keyboard hidden and login called
            // with the matching text and type.
            case R.id.login_button:
                Editable editable2 = phoneInput.getText();
                if (!TextUtils.isEmpty(editable2)) {
                    String phone = editable2.toString();
                    if (!CommonUtils.isValidPhone(phone)) {
                        TipUtils.showToast(LoginActivity.this, getString(R.string.phone_num_error));
                        return;
                    }
                    if (loginType == 1) {
                        Editable editable3 = passwordInput.getText();
                        if (!TextUtils.isEmpty(editable3)) {
                            hideKeyboard();
                            login(phone, editable3.toString(), 1);
                        } else {
                            TipUtils.showToast(LoginActivity.this, getString(R.string.passwd_null));
                        }
                    } else {
                        Editable editable4 = checkCodeInput.getText();
                        if (!TextUtils.isEmpty(editable4)) {
                            hideKeyboard();
                            login(phone, editable4.toString(), 2);
                        } else {
                            TipUtils.showToast(LoginActivity.this, getString(R.string.check_null));
                        }
                    }
                } else {
                    TipUtils.showToast(LoginActivity.this, getString(R.string.phone_num_null));
                }
                break;
            case R.id.register_button:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The toolbar back arrow is hidden on this screen.
        findViewById(R.id.action_back).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.action_title)).setText(getString(R.string.login_str));

        phoneInput = (EditText) findViewById(R.id.phone_input);
        phoneClear = (ImageView) findViewById(R.id.phone_clear);
        phoneClear.setOnClickListener(this);

        passwordLayout = (RelativeLayout) findViewById(R.id.login_paswd);
        passwordInput = (EditText) findViewById(R.id.paswd_input);
        passwordHide = (ImageView) findViewById(R.id.paswd_hide);
        // Starts in masked mode; the tag is set before any tap because onClick reads it to choose
        // the next mode.
        passwordHide.setTag(1);
        passwordHide.setImageResource(R.drawable.login_paswd_show_icon);
        passwordHide.setOnClickListener(this);

        checkCodeLayout = (RelativeLayout) findViewById(R.id.login_check);
        getCheckButton = (TextView) findViewById(R.id.get_check);
        getCheckButton.setOnClickListener(this);
        countdownTime = (TextView) findViewById(R.id.countdown_time);
        noReceiveCode = (TextView) findViewById(R.id.no_receive_code);
        noReceiveCode.setOnClickListener(this);

        checkCodeInput = (EditText) findViewById(R.id.check_input);

        forgetPassword = (TextView) findViewById(R.id.foget_passwd);
        forgetPassword.setOnClickListener(this);

        checkLoginSwitch = (TextView) findViewById(R.id.check_login);
        // loginType and the two layouts are reset to password mode together, keeping the visible
        // input in step with what login will send.
        loginType = 1;
        passwordLayout.setVisibility(View.VISIBLE);
        checkCodeLayout.setVisibility(View.GONE);
        checkLoginSwitch.setOnClickListener(this);

        // Runs once the views above are bound; the outcome arrives later through
        // onRequestPermissionsResult.
        requestPermissions();

        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        findViewById(R.id.register_button).setOnClickListener(this);

        agreementText = (TextView) findViewById(R.id.agreement_txt);

        // The clear icon is visible only while the phone field holds text.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

        String agreement = getString(R.string.login_app_agreement);
        SpannableString spannableString = new SpannableString(agreement);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, ProtocolActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default link underline and shadow, and sets the span paint to gray.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(android.R.color.darker_gray));
                ds.clearShadowLayer();
            }
        };
        // Both the clickable span and the coloured span cover index 10 to the end, so the
        // agreement string needs at least 10 characters or setSpan throws.
        spannableString.setSpan(clickableSpan, 10, agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
        spannableString.setSpan(colorSpan, 10, agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // LinkMovementMethod is needed for taps on the ClickableSpan to reach its onClick.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        // Removing all pending messages stops countdown ticks from touching views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
