/*
 * Activates a membership card. The user enters a card number and password; both are checked for
 * emptiness and then posted to the bind endpoint with the stored sn. The flag extra set by the
 * caller chooses both the toolbar title and the cardType that is sent. On success it returns to
 * MainActivity and finishes; on failure it shows the server's message or a generic error.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivivel.wish.R;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class ExpertServiceActivity extends MaterialBaseActivity {

    private EditText cardNumberInput;
    private EditText passwordInput;
    /**
     * Copy of the flag extra. Values 1 and 2 map to a server cardType; any other value sends no
     * cardType.
     */
    private int cardType;
    private String cardNo;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_service);

        // Defaults to 0 when the extra is absent, which keeps the generic title 激活卡开通.
        int type = getIntent().getIntExtra("flag", 0);

        cardType = type;

        String title = "激活卡开通";
        if (type == 1) {
            title = "激活开通蓝钻";
        }
        if (type == 2) {
            title = "激活开通皇冠";
        }
        setToolbarTitle(title);
        initViews();
    }

    private void initViews() {
        cardNumberInput = (EditText) findViewById(R.id.et_number);
        passwordInput = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // refused before any request is made.
                cardNo = cardNumberInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();

                if (cardNo.isEmpty()) {
                    Toast.makeText(ExpertServiceActivity.this, "卡号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.isEmpty()) {
                    Toast.makeText(ExpertServiceActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                bindCard();
            }
        });
    }

    private void bindCard() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();

        // cardType: 1 皇冠, 2 蓝钻
        if (cardType == 1) {
            // The flag and the server codes are swapped: flag 1, titled 蓝钻, sends 2, and flag 2,
            // titled 皇冠, sends 1, in line with the codes noted above.
            params.put("cardType", "2");
        }

        if (cardType == 2) {
            params.put("cardType", "1");
        }
        params.put("cardNo",cardNo);
        params.put("password", password);
        // This request sets its own timeouts: 2500 ms to connect and 15 s each to read and write.
        HttpUtils.post()
                .url("https://api.wishapp.example/api/3.0/wishCard/appBind.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("sn", sn)
                .params(params)
                .build()
                .connTimeOut(2500)
                .readTimeOut(15 * 1000)
                .writeTimeOut(15 * 1000)
                .execute(new JsonCallback<ResultInfo>() {
                    @Override
                    public void onResponse(ResultInfo response, int id) {
                        // Success needs status 1 and a non-null result. A status 1 reply with a
                        // null result falls to the else branch and shows its msg.
                        if (response != null && response.status == 1 && response.result != null) {
                            TipUtils.showToast(ExpertServiceActivity.this, "开通成功");
                            Intent startIntent = new Intent(ExpertServiceActivity.this, MainActivity.class);
                            // CLEAR_TOP brings back an existing MainActivity and closes the
                            // screens above it; this activity is then finished as well.
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(startIntent);
                            ExpertServiceActivity.this.finish();
                        } else {
                            TipUtils.showToast(ExpertServiceActivity.this,
                                    response != null ? response.msg : getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        ExpertServiceActivity.this.hideLoading();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        ExpertServiceActivity.this.showLoading();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only when the shared handler does not deal with the exception is the
                        // generic error shown.
                        if (!NetworkErrorHandler.handle(ExpertServiceActivity.this, e)) {
                            TipUtils.showToast(ExpertServiceActivity.this, getString(R.string.other_error));
                        }
                    }
                });

    }
}
