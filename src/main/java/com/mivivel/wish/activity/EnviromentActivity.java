/*
 * Shows a diagnostic screen about the device and the build. It lists the network type, the stored
 * phone number, an environment label, the "leancloud" manifest meta-data value, the version name
 * and code, and a diagnostic text from the server. onCreate binds the views and fills in the local
 * values straight away. It then calls loadDiagnostic, which sends the user to LoginActivity when
 * no sn is stored. Otherwise it posts to the diagnostic endpoint and writes the returned
 * "diagnostic" field into a scrollable text view, with a loading indicator shown around the
 * request.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.mivivel.wish.R;
import com.mivivel.wish.WishApplication;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.NetworkUtils;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class EnviromentActivity extends BaseActivity implements View.OnClickListener {
    private TextView networkView;
    private TextView phoneView;
    private TextView environmentTypeView;
    private TextView channelView;
    private TextView versionView;
    private TextView versionCodeView;
    private TextView diagnosticView;

    /**
     * Starts from "debug" and keeps it only when the package lookup throws NameNotFoundException.
     * Otherwise it returns whatever the "leancloud" meta-data entry holds, which is null when the
     * manifest has no such key.
     */
    private String getLeanCloudKey() {
        String key = "debug";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            key  = appInfo.metaData.getString("leancloud");
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed, so the caller still receives the "debug" fallback.
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Must run after diagnosticView is bound in onCreate, because the callback writes into it. A
     * missing sn ends this screen instead of sending a request.
     */
    private void loadDiagnostic() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The sn header identifies the logged-in session, and custom-agent carries the
            // app-info JSON from AppInfo. The request goes out with no body parameters.
            HttpUtils
                    .post()
                    .url("https://api.volunteer.example/api/2.0/tools/diagnostic.json")
                    .addHeader("sn", sn)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build().execute(new JsonCallback() {
                // Only status 1 with a non-null result fills the diagnostic text. Status 0 shows
                // the server message when it is non-empty. Any other status, or a null resultInfo,
                // leaves the screen unchanged without a message.
                public void handleResult(ResultInfo resultInfo, int id) {
                    LogConfig.log("==========enviroment:" + resultInfo);


                    if (resultInfo != null && resultInfo.status == 1 && resultInfo.result != null) {
                        JSONObject jsonObject = new JSONObject(resultInfo.result);
                        if(jsonObject!=null){
                            try {
                                // getString throws JSONException when the "diagnostic" key is
                                // missing. The exception is only printed, so the view keeps its
                                // layout text.
                                String diagnostic = jsonObject.getString("diagnostic");
                                diagnosticView.setText(diagnostic);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (resultInfo != null && resultInfo.status == 0) {
                            if (!TextUtils.isEmpty(resultInfo.msg)) {
                                TipUtils.showToast(EnviromentActivity.this, resultInfo.msg);
                            }
                        }
                    }
                }

                // onBefore and onAfter pair the loading indicator around the request, so
                // hideLoading also runs after a failed call.
                @Override
                public void onAfter(int id) {
                    hideLoading();
                }

                @Override
                public void onBefore(Request request, int id) {
                    showLoading();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // handleError returns false when it did not deal with the exception itself.
                    // Only in that case does the generic other_error toast appear, which avoids
                    // showing two messages.
                    if (!NetworkErrorHandler.handleError(EnviromentActivity.this, e)) {
                        TipUtils.showToast(EnviromentActivity.this, getString(R.string.other_error));
                    }
                }

                // Casts the parsed response to ResultInfo, which assumes JsonCallback produces
                // that type, and routes it through the same handler used above.
                @Override
                public void onResponse(Object response, int id) {
                    handleResult((ResultInfo) response, id);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so every other id is ignored.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviroment);
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText(getString(R.string.title_activity_enviroment));
        networkView = (TextView) findViewById(R.id.environment_net);
        phoneView = (TextView) findViewById(R.id.environment_phone);
        environmentTypeView = (TextView) findViewById(R.id.environment_develep);
        channelView = (TextView) findViewById(R.id.environment_channel);
        versionView = (TextView) findViewById(R.id.environment_version);
        versionCodeView = (TextView) findViewById(R.id.environment_versionCode);
        diagnosticView = (TextView) findViewById(R.id.environment_server);

        // Makes the diagnostic text scrollable inside its fixed-size view, since the server text
        // can be longer than the view.
        diagnosticView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // An empty phone leaves the layout's default text in place rather than showing a blank.
        String phone = WishPreferences.getUserPhone();
        if (!TextUtils.isEmpty(phone)) {
            phoneView.setText(phone);
        }
        // An empty network type falls back to the environment_network_other string.
        String currentNet = NetworkUtils.getNetworkType(WishApplication.getInstance());
        if (!TextUtils.isEmpty(currentNet)) {
            networkView.setText(currentNet);
        } else {
            networkView.setText(getString(R.string.environment_network_other));
        }
        // The label comes from comparing fixed URL strings. With the literals written here, the
        // first two tests are false and the third is true, so the view shows environment_online.
        if ("https://api.volunteer.example/".equals("http://api.daily.volunteer.example/")) {
            environmentTypeView.setText(getString(R.string.environment_daily));
        } else if ("https://api.volunteer.example/".equals("http://192.168.0.109:8082/")) {
            environmentTypeView.setText(getString(R.string.environment_test));
        } else if ("https://api.volunteer.example/".equals("https://api.volunteer.example/")) {
            environmentTypeView.setText(getString(R.string.environment_online));
        }
        // A version name is shown only when it is non-empty, and a version code only when it is
        // positive. For example, a code of 0 leaves the layout default in place.
        String vName = CommonUtils.getVersionName(WishApplication.getInstance());
        int vCode = CommonUtils.getVersionCode(WishApplication.getInstance());
        if (!TextUtils.isEmpty(vName)) {
            versionView.setText(vName);
        }
        if (vCode>0) {
            versionCodeView.setText(String.valueOf(vCode));
        }
        // The channel row shows the manifest meta-data value from getLeanCloudKey, or "debug" when
        // the package lookup fails.
        channelView.setText(getLeanCloudKey());


        //接口地址
        loadDiagnostic();
    }


}
