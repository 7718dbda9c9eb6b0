/*
 * Shows a splash layout, waits two seconds, then sends the user to one of four screens based on
 * stored preferences, and refreshes the stored login token when it is close to expiry.
 * routeToNextScreen picks the target in a TaskExecutor task and posts a delayed message to
 * handler. handleMessage then starts the matching activity and finishes this one. onResume calls
 * refreshToken, which posts to the refresh endpoint and writes the new sn and expiry into AppInfo
 * and WishPreferences. The static refreshing flag stops a second refresh from starting while one
 * is in flight, across every instance of this activity.
 */
package com.mivivel.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.R;
import com.mivivel.wish.task.TaskExecutor;
import com.mivivel.wish.model.LoginInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.ServerToken;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;

import okhttp3.Call;

public class LaunchActivity extends BaseActivity {

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there even though routeToNextScreen sends them from a TaskExecutor task. Each case starts
     * one screen and finishes this activity, so Back does not return to the splash.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Intent intent = null;
            switch (msg.what) {
                case SPLASH_DISPLAY_LENGTH:
                    intent = new Intent(LaunchActivity.this, IntroductActivity.class);
                    LaunchActivity.this.startActivity(intent);
                    LaunchActivity.this.finish();
                    break;
                case SPLASH_MAIN_SCREEN:
                    intent = new Intent(LaunchActivity.this, MainActivity.class);
                    LaunchActivity.this.startActivity(intent);
                    LaunchActivity.this.finish();
                    break;
                case SPLASH_LOGIN_SCREEN:
                    intent = new Intent(LaunchActivity.this, LoginActivity.class);
                    LaunchActivity.this.startActivity(intent);
                    LaunchActivity.this.finish();
                    break;
                case SPLASH_COMPLETE_SCREEN:
                    intent = new Intent(LaunchActivity.this, CompletePersonInfoActivity.class);
                    LaunchActivity.this.startActivity(intent);
                    LaunchActivity.this.finish();
                    break;
            }
        }

    };
    /**
     * Message codes for handler; each one selects a single destination screen.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 0x3E8;
    private static final int SPLASH_MAIN_SCREEN = 0x3E9;
    private static final int SPLASH_LOGIN_SCREEN = 0x3EA;
    private static final int SPLASH_COMPLETE_SCREEN = 0x3EB;

    /**
     * Set by the routeToNextScreen task, so it may still be null when onResume first runs.
     */
    private LoginInfo loginInfo;
    /**
     * Static and volatile so every instance and thread sees the same value. It is set before the
     * request is sent and cleared only in onAfter.
     */
    private static volatile boolean refreshing = false;

    /**
     * 根据是否是首次运行进入到不同的屏幕
     */
    private void routeToNextScreen() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean firstStart = WishPreferences.isFirstStart();
                String area = WishPreferences.getArea(LaunchActivity.this);
                // On the first launch the flag is cleared, so later launches take the else branch,
                // and the user is sent to the intro screen.
                if (firstStart) {// 第一次
                    WishPreferences.clearFirstStart();
                    handler.sendEmptyMessageDelayed(SPLASH_DISPLAY_LENGTH, 2000L);
                } else {
                    loginInfo = WishPreferences.getLoginInfo();
                    // A stored login with a non-empty sn counts as signed in, and its sn and
                    // expiry are copied into AppInfo. A signed-in user with no stored area goes to
                    // complete their profile, otherwise to the main screen. Anyone else goes to
                    // the login screen.
                    if (loginInfo != null && !TextUtils.isEmpty(loginInfo.sn)) {
                        // 保存当前登录的sn和到期时间
                        AppInfo.sn = loginInfo.sn;
                        AppInfo.expiresAt = loginInfo.expires_at;
                        if (TextUtils.isEmpty(area) && !firstStart) {
                            handler.sendEmptyMessageDelayed(SPLASH_COMPLETE_SCREEN, 2000L);
                        } else {
                            handler.sendEmptyMessageDelayed(SPLASH_MAIN_SCREEN, 2000L);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(SPLASH_LOGIN_SCREEN, 2000L);
                    }
                }
            }
        });
    }

    private void refreshToken(LoginInfo loginInfo) {

        // When onResume runs before the routing task has filled the field, the login is read from
        // preferences here instead.
        if (loginInfo == null) {
            loginInfo = WishPreferences.getLoginInfo();
        }
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.sn) && !refreshing) {
            long lastFresh = WishPreferences.getLastFresh();
            // 5 * 24 * 3600 * 1000 is 432,000,000 ms, or five days, which still fits in an int.
            // needRefresh is true when more than that has passed since the stored last-refresh
            // value.
            boolean needRefresh = System.currentTimeMillis() - lastFresh > 5 * 24 * 3600 * 1000;
            // A token that has already expired is left alone. A live token is refreshed when
            // expires_at minus the time since AppInfo.lastLoadTime is within five days, or when
            // needRefresh holds.
            if (loginInfo.expires_at > System.currentTimeMillis()
                    && (loginInfo.expires_at - (System.currentTimeMillis() - AppInfo.lastLoadTime) <= 5 * 24 * 3600 * 1000 || needRefresh)) {
                // Set before sending, so a resume during the request does not start another one.
                refreshing = true;
                HttpUtils.post()
                        .url("https://api.service.example/api/2.0/token/refresh.json")
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("custom-agent", AppInfo.getAppInfoJson())
                        .addHeader("sn", loginInfo.sn)
                        .build()
                        .execute(new JsonCallback() {

                            public void handleResult(ResultInfo response, int id) {
                                // The in-memory and stored credentials are replaced only when
                                // status is 1, a result body is present and the parsed token has a
                                // non-empty sn. Anything else keeps the old token.
                                if (response != null && response.status == 1 && response.result != null) {
                                    ServerToken token = JSONObject.parseObject(response.result.toString(), ServerToken.class);
                                    if (token != null && !TextUtils.isEmpty(token.sn)) {
                                        AppInfo.sn = token.sn;
                                        AppInfo.expiresAt = token.expires_at;
                                        WishPreferences.setSnAndCookieTimeout(token.sn, token.expires_at);
                                        // Stores the current time minus AppInfo.lastLoadTime, the
                                        // value that needRefresh later subtracts from the current
                                        // time.
                                        WishPreferences.setLastFresh(System.currentTimeMillis() - AppInfo.lastLoadTime);
                                    }
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                super.onAfter(id);
                                // Clearing the flag here is what allows a later onResume to start
                                // another refresh.
                                refreshing = false;
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(Object response, int id) {
                                // The callback hands over a ResultInfo, and handleResult does the
                                // parsing.
                                handleResult((ResultInfo) response, id);
                            }
                        });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Routing is started once for each creation of the activity.
        routeToNextScreen();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed navigation, so leaving during the two-second wait does not
        // open another screen afterwards.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

		// 按需刷新token
        refreshToken(loginInfo);
    }
}
