/*
 * Runs the app's sign-up, login and session requests through HttpUtils against a local WishServer,
 * which setUp starts before each test and names in the ServerInterceptor.SERVER_PROPERTY system
 * property, and which tearDown stops. Each request goes through post(), which builds a form POST
 * and runs it with a JsonCallback that writes the parsed ResultInfo, any exception and whether
 * onAfter ran into fields shared with the tests. post() then idles the Robolectric main looper
 * until onAfter has run. The tests check status, code, message and result of the answers, and that
 * a stopped server ends in onError.
 */
package com.mivivel.wish.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.LoginInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.net.builder.PostFormBuilder;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.server.WishServer;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Requests made the way the screens make them (HttpUtils.post() ... execute(new JsonCallback())),
 * sent by the wish.server setting to the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsLoginTest {

    private static final String HOST = "https://api.app.example";
    private static final String MOBILE = "13800000001";

    private WishServer server;

    /**
     * Written by the callback and read by post() and the tests; post() resets all three before
     * each request, so an answer left from an earlier request cannot pass for the current one.
     */
    private ResultInfo response;
    private Exception error;
    private boolean after;

    @Before
    public void setUp() throws Exception {
        server = new WishServer().start();
        System.setProperty(ServerInterceptor.SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests in the same JVM from aiming requests at the
        // server stopped on the next line.
        System.clearProperty(ServerInterceptor.SERVER_PROPERTY);
        server.stop();
    }

    /** Posts a form as the screens do and idles the main looper until onAfter has run. */
    private ResultInfo post(String path, String sn, String... keyValues) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        // keyValues alternate key and value; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException. For example ("mobile", MOBILE) gives the one parameter
        // mobile=13800000001, and a repeated key keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        response = null;
        error = null;
        after = false;
        PostFormBuilder builder = HttpUtils.post().url(HOST + path)
                .addHeader("Content-Type", "application/x-www-form-urlencoded");
        // A null sn sends no session header, as for the SMS, register and login calls below.
        if (sn != null) {
            builder.addHeader("sn", sn);
        }
        builder.params(params).build().execute(new JsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                error = e;
            }

            @Override
            public void onResponse(Object result, int id) {
                response = (ResultInfo) result;
            }

            @Override
            public void onAfter(int id) {
                after = true;
            }
        });
        // Every 5 ms the loop runs whatever the main looper has queued, stopping once onAfter sets
        // after or after 10 seconds; the assert then fails the test on a timeout rather than
        // returning a stale null.
        long end = System.currentTimeMillis() + 10000;
        while (!after && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("callback not delivered", after);
        // Null when onError ran instead of onResponse, since only onResponse sets it.
        return response;
    }

    @Test
    public void loginWithRightPasswordGivesSessionAndWrongPasswordIsRefused() throws Exception {
        // The send must come first: register takes the code that server.smsCode gives for this
        // mobile, and login then works only for the registered mobile and password.
        assertEquals(1, post("/api/2.0/sms/send.json", null, "mobile", MOBILE).status);
        ResultInfo registered = post("/api/2.0/account/auth/register.json", null,
                "mobile", MOBILE, "code", server.smsCode(MOBILE), "password", "secret123");
        assertEquals(1, registered.status);

        ResultInfo ok = post("/api/2.0/account/auth/login.json", null, "mobile", MOBILE, "password", "secret123");
        assertEquals(1, ok.status);
        // result comes back untyped, so its text form is parsed again into LoginInfo to get the
        // session sn, which mine.json then takes as its sn header.
        LoginInfo loginInfo = JSONObject.parseObject(ok.result.toString(), LoginInfo.class);
        assertNotNull(loginInfo.sn);
        assertEquals(1, post("/api/2.0/account/mine.json", loginInfo.sn).status);

        ResultInfo wrong = post("/api/2.0/account/auth/login.json", null, "mobile", MOBILE, "password", "wrong123");
        // A refused password still arrives through onResponse: error stays null and the refusal
        // shows as status 0 with a message and no result.
        assertNull(error);
        assertEquals(0, wrong.status);
        assertFalse(wrong.msg.isEmpty());
        assertNull(wrong.result);
    }

    @Test
    public void unknownSessionAnswersCode10001() throws Exception {
        // An sn the server never issued gets status 0 with code 10001 rather than a network error.
        ResultInfo expired = post("/api/2.0/account/mine.json", "no-such-sn");
        assertEquals(0, expired.status);
        assertEquals(10001, expired.code);
    }

    @Test
    public void unreachableServerReachesOnErrorAsNetworkFailure() throws Exception {
        // With the server stopped the request cannot get an answer, so onError runs, response
        // stays null, and NetworkErrorHandler.handle must return true for that exception.
        server.stop();
        assertNull(post("/api/2.0/account/mine.json", "sn"));
        assertNotNull(error);
        assertTrue(NetworkErrorHandler.handle(RuntimeEnvironment.getApplication(), error));
    }
}
