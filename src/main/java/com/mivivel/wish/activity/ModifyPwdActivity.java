/*
 * Lets a signed-in user set a new password. onClick reads both inputs into fields, checks them in
 * order and writes the first failure into tipView. Only when every check passes does
 * submitPassword post the stored password as a form field, with the session sn from
 * WishPreferences as a header. A loading indicator covers the request, and a status of 1 closes
 * the screen after a toast.
 */
package com.mivivel.wish.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class ModifyPwdActivity extends MaterialBaseActivity implements View.OnClickListener {

    private EditText newPwdInput, confirmPwdInput;
    private TextView tipView;
    private Button sureButton;

    private void initViews() {
        newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
        confirmPwdInput = (EditText) findViewById(R.id.et_confirm_pwd);
        tipView = (TextView) findViewById(R.id.tv_tip);
        sureButton = (Button) findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);
    }

    /**
     * Written by onClick just before it calls submitPassword, which sends password; they hold the
     * last values typed.
     */
    private String password;
    private String confirmPassword;

    /**
     * The new password is the only form parameter, and the outcome is judged solely by
     * ResultInfo.status.
     */
    private void submitPassword() {
        final String sn = WishPreferences.getSn();
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        PostFormBuilder post = HttpUtils.post().url("https://api.app.example//api/3.0/account/setPassword.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn);
        post.params(params).build()
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo artistInfoFin, int id) {
                        // Any status other than 1, or a null body, leaves the screen open with no
                        // message.
                        if(artistInfoFin != null && artistInfoFin.status == 1) {
                            TipUtils.showToast(ModifyPwdActivity.this, "修改成功");
                            finish();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Pairs with onBefore, hiding the loading indicator that was shown when
                        // the request started.
                        hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The generic other_error toast appears only when
                        // NetworkErrorHandler.handleError returns false.
                        if (!NetworkErrorHandler.handleError(ModifyPwdActivity.this, e)) {
                            TipUtils.showToast(ModifyPwdActivity.this, getString(R.string.other_error));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        password = newPwdInput.getText().toString();
        confirmPassword = confirmPwdInput.getText().toString();
        // Checks run in order and stop at the first failure: an empty password, fewer than 6
        // characters, an empty confirmation, then a mismatch; abc12 stops at the length check, and
        // 123456 with confirmation 123457 reaches the mismatch message.
        if (TextUtils.isEmpty(password)) {
            tipView.setText("提示：密码不能为空");
            return;
        }
        if (password.length() < 6) {
            tipView.setText("提示：密码至少为6位字符");
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            tipView.setText("提示：确认密码不能为空");
            return;
        }
        if (password.equals(confirmPassword)) {
            submitPassword();
        } else {
            tipView.setText("提示：两次密码不一致");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        setToolbarTitle("修改密码");
        initViews();
    }
}
