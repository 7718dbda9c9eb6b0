package com.mivivel.wish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.model.LoginInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.ServerInterceptor;
import com.mivivel.wish.server.WishServer;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.WishPreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Base of the job tests: runs the server replacement in-process, points the app at it (wish.server) and
 * offers the steps a user's device would have behind it (an account signed in as the app stores it),
 * plus waiting for the app's asynchronous answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTest {

    protected WishServer server;
    private HttpServer notFound;

    @Before
    public void startServer() throws Exception {
        server = new WishServer().start();
        System.setProperty(ServerInterceptor.SERVER_PROPERTY, server.url());
        // the user has allowed what the app asks for at its start
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() throws InterruptedException {
        // the app's requests still in flight end in this test, not on the next test's looper; one
        // that their callbacks start is cancelled in the next round
        Dispatcher calls = HttpUtils.getInstance().getOkHttpClient().dispatcher();
        for (int round = 0; round < 50 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; round++) {
            calls.cancelAll();
            for (int wait = 0; wait < 2000 && calls.runningCallsCount() > 0; wait++) {
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.clearProperty(ServerInterceptor.SERVER_PROPERTY);
        server.stop();
        if (notFound != null) {
            notFound.stop(0);
        }
    }

    /** From here on the app's requests reach a server of this machine that answers every path 404 Not Found. */
    protected void answerNotFoundFromNowOn() throws IOException {
        notFound = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        notFound.start();
        System.setProperty(ServerInterceptor.SERVER_PROPERTY, "http://127.0.0.1:" + notFound.getAddress().getPort());
    }

    /** Posts a form straight to the server replacement (setup steps only, not the app's own calls); answers the envelope. */
    protected JSONObject call(String path, String sn, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (sn != null) {
            c.setRequestProperty("sn", sn);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a user, logs in and stores the session as LoginActivity does; answers the sn. */
    protected String signUp(String mobile, String password) throws Exception {
        call("/api/2.0/sms/send.json", null, "mobile", mobile);
        call("/api/2.0/account/auth/register.json", null, "mobile", mobile, "code", server.smsCode(mobile),
                "password", password);
        JSONObject login = call("/api/2.0/account/auth/login.json", null, "mobile", mobile, "password", password);
        LoginInfo info = login.getJSONObject("result").toJavaObject(LoginInfo.class);
        WishPreferences.saveLoginInfo(info);
        AppInfo.sn = info.sn;
        return info.sn;
    }

    /** A signed-up user with a province and subject type (1 文科, 2 理科) but no score yet, stored on both sides. */
    protected String signUpWithoutScore(String mobile, int provinceId, String provinceName, int subjectType) throws Exception {
        String sn = signUp(mobile, "secret123");
        call("/api/2.0/account/supplement.json", sn, "provinceId", String.valueOf(provinceId),
                "subjectId", String.valueOf(subjectType));
        WishPreferences.setAreaInfo(app(), provinceName, provinceId);
        WishPreferences.setSubjectType(app(), subjectType);
        return sn;
    }

    /** A signed-up user with a province, subject type and a mock score, stored on both sides. */
    protected String signUpWithProfile(String mobile, int provinceId, String provinceName, int subjectType,
                                       String total, String rank) throws Exception {
        String sn = signUpWithoutScore(mobile, provinceId, provinceName, subjectType);
        call("/api/2.0/biz/report.json", sn, "total", total, "rank", rank);
        WishPreferences.setUserScore(app(), total);
        return sn;
    }

    protected static WishApplication app() {
        return (WishApplication) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper (where the app's callbacks land) until the condition holds, 20 s at most. */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** No request of the app is in flight and no answer waits on the main looper. */
    protected static boolean requestsDone() {
        Dispatcher calls = HttpUtils.getInstance().getOkHttpClient().dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(app(), screen));
    }

    /** The next screen the app asked Android to start, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The next screen the app asked Android to start is this one (a membership offer), told where it was opened from. */
    protected static void assertOpenedFrom(Class<? extends Activity> screen, int from) {
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(from, next.getIntExtra("from", 0));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
    }

    /** The text of the latest toast (TipUtils shows its own layout: its first text), or null. */
    protected static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        return firstText(toast.getView());
    }

    private static String firstText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((android.view.ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** The latest dialog still showing that holds the view (a loading dialog may lie above it), or null. */
    protected static android.app.Dialog shownDialog(int viewId) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** A saved quick wish table of batch 11 (made as RecommendSchool makes it, kept as WishModify's save keeps it); answers its id. */
    protected String savedTable(String sn) throws Exception {
        String id = call("/api/2.0/apply4college/recommend/universityRecommend.json", sn, "levelId", "11", "type", "2")
                .getJSONObject("result").getJSONObject("plan").getString("id");
        call("/api/2.0/apply4college/plan/update.json", sn, "levelId", "11", "type", "2", "id", id, "isCompleted", "1",
                "source", "1");
        return id;
    }
}
