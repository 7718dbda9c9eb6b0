/*
 * Drives MainActivity through Robolectric with a signed-up user and a seeded test server. It
 * checks that pushes from either push channel start the right screen with the right extras, and
 * that a forced update dialog cannot be dismissed. It also checks that an expired or absent
 * session ends at the login screen, and that an update answer arriving after Main is destroyed
 * shows no dialog. Each test reads started screens through nextStarted, which gives null once
 * nothing is left, so push drains it before the push it checks.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.view.AppUpdateDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.mivivel.wish.utils.WishPreferences;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Receive push notifications and open their target (as LeanCloud and Umeng hand them on); an expired or
 * missing session on Main; the update check on Main's start and its download. */
public class MainActivityTest extends JobTest {

    /** Hands Main a push the way LeanCloud's default callback does, and answers the screen it opens. */
    private static Intent push(ActivityController<MainActivity> main, String data) {
        // Draining first makes the Intent returned below the one the push caused, not one Main
        // started during setup.
        while (nextStarted() != null) {
            // screens Main opened before the push
        }
        // newIntent delivers the push to the Main already running, with the JSON under the extra
        // key LeanCloud uses; below, r selects the kind of target and c carries its id or link.
        main.newIntent(new Intent(app(), MainActivity.class).putExtra("com.avos.avoscloud.Data", data));
        return nextStarted();
    }

    @Test
    public void eachKindOfPushOpensItsTarget() throws Exception {
        signUpWithProfile("13800001401", 41, "北京市", 2, "600", "8000");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // With r 1, c becomes the web_url extra and s becomes the title, while alert is not looked
        // at.
        Intent web = push(main, "{\"r\":1,\"c\":\"https://news.example/1\",\"s\":\"志愿填报指南\",\"alert\":\"新文章\"}");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example/1", web.getStringExtra("web_url"));
        assertEquals("志愿填报指南", web.getStringExtra("title"));

        Intent college = push(main, "{\"r\":2,\"c\":\"101\",\"alert\":\"院校更新\"}");
        assertEquals(CollegeDetailActivity.class.getName(), college.getComponent().getClassName());
        assertEquals("101", college.getStringExtra("collegeId"));

        // The padded " 12 " arriving as "12" shows that c is trimmed before it becomes videoId.
        Intent video = push(main, "{\"r\":4,\"c\":\" 12 \",\"alert\":\"新视频\"}");
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("12", video.getStringExtra("videoId"));
    }

    /** The tap handler the app gave Umeng at its start (WishApplication -> PushHelper.init). */
    private static UmengNotificationClickHandler umengTapHandler() throws Exception {
        // Reflection reads PushAgent's private handler field, so the test drives the handler the
        // app registered at start.
        Field field = PushAgent.class.getDeclaredField("notificationClickHandler");
        field.setAccessible(true);
        return (UmengNotificationClickHandler) field.get(PushAgent.getInstance(app()));
    }

    @Test
    public void anUmengNotificationTapOpensMainThenItsTarget() throws Exception {
        UmengNotificationClickHandler handler = umengTapHandler();
        UMessage message = new UMessage();
        // Umeng payloads name their target with redirectType and redirectTarget instead of r and
        // c; type 4 again means a video.
        message.custom = "{\"redirectType\":4,\"redirectTarget\":\"1002\"}";
        handler.handleMessage(app(), message);
        // The video screen is queued ahead of Main, so the second nextStarted returns Main.
        Intent video = nextStarted();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1002", video.getStringExtra("videoId"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anUmengNotificationWithoutATargetOpensNothing() throws Exception {
        UmengNotificationClickHandler handler = umengTapHandler();
        UMessage message = new UMessage();
        // A payload holding only a message has no redirect keys, so nothing may be started and the
        // queue stays empty.
        message.custom = "{\"message\":\"志愿填报即将截止\"}";
        handler.handleMessage(app(), message);
        assertEquals(null, nextStarted());
    }

    @Test
    public void aReleaseBelowTheMinimumForcesTheUpdateOnStart() throws Exception {
        signUpWithProfile("13800001403", 41, "北京市", 2, "600", "8000");
        // The release object seeded here is what Main's update check reads; seeding
        // minBuildVersion as well as buildVersion is what makes this dialog forced, unlike the
        // download test, which seeds buildVersion alone.
        server.store().seedObject("release.json").fluentPut("buildVersion", 3).put("minBuildVersion", 2);
        launch(MainActivity.class);
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        // A forced dialog hides its negative button and ignores back, so it is still showing after
        // onBackPressed.
        assertEquals(View.GONE, update.findViewById(R.id.dialog_negative).getVisibility());
        update.onBackPressed();
        assertTrue(update.isShowing());
    }

    @Test
    public void anExpiredSessionSendsMainToLogin() throws Exception {
        String sn = signUpWithProfile("13800001402", 41, "北京市", 2, "600", "8000");
        // Only the server side is expired, so the stored sn is still present when Main checks the
        // session.
        server.store().expireSession(sn);
        MainActivity main = launch(MainActivity.class);
        waitUntil("the return to login", main::isFinishing);
        Intent next;
        // Main may start other screens before login, so the loop skips them until it meets
        // LoginActivity or the queue runs out.
        do {
            next = nextStarted();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(next != null);
        // The local sn is still there after the redirect, so reaching login does not depend on
        // clearing it.
        assertTrue(!WishPreferences.getSn().isEmpty());
    }

    @Test
    public void anUpdateDownloadsWithStorageAllowedAndTheCameraRefused() throws Exception {
        signUpWithProfile("13800001404", 41, "北京市", 2, "600", "8000");
        // Only the camera is refused; the download still has to start, which shows up as a
        // ProgressDialog replacing the update dialog.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        server.store().seedObject("release.json").put("buildVersion", 3);
        launch(MainActivity.class);
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_positive);
        assertTrue("no download progress", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUpdateAnsweringAfterMainClosedShowsNoDialog() throws Exception {
        signUpWithProfile("13800001405", 41, "北京市", 2, "600", "8000");
        server.store().seedObject("release.json").put("buildVersion", 3);
        synchronized (server.store()) { // the server answers only once Main is gone
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Waiting for requestsDone lets the late answer be handled before the check, so the
        // assertion cannot pass merely because the answer had not arrived yet.
        waitUntil("Main's requests", JobTest::requestsDone);
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog));
    }

    @Test
    public void withoutASessionMainOpensOneLoginScreen() throws Exception {
        // a screen that finishes in onCreate goes on to onDestroy, unstarted
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // No signUp ran, so there is no session and onCreate already finishes Main.
        assertTrue(main.get().isFinishing());
        main.destroy();
        // Counting instead of taking the first intent catches a duplicate: a login from onCreate
        // plus another from onDestroy would give 2.
        int logins = 0;
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            // getComponent is null-checked because an intent started without an explicit component
            // has none.
            if (next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                logins++;
            }
        }
        assertEquals(1, logins);
    }
}
