package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.utils.WishPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 14: receive push notifications and open their target (as LeanCloud hands them to Main). */
public class MainActivityTest extends JobTest {

    /** Hands Main a push the way LeanCloud's default callback does, and answers the screen it opens. */
    private static Intent push(ActivityController<MainActivity> main, String data) {
        while (nextStarted() != null) {
            // screens Main opened before the push
        }
        main.newIntent(new Intent(app(), MainActivity.class).putExtra("com.avos.avoscloud.Data", data));
        return nextStarted();
    }

    @Test
    public void eachKindOfPushOpensItsTarget() throws Exception {
        signUpWithProfile("13800001401", 41, "北京市", 2, "600", "8000");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        Intent web = push(main, "{\"r\":1,\"c\":\"https://news.example/1\",\"s\":\"志愿填报指南\",\"alert\":\"新文章\"}");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example/1", web.getStringExtra("web_url"));
        assertEquals("志愿填报指南", web.getStringExtra("title"));

        Intent college = push(main, "{\"r\":2,\"c\":\"101\",\"alert\":\"院校更新\"}");
        assertEquals(CollegeDetailActivity.class.getName(), college.getComponent().getClassName());
        assertEquals("101", college.getStringExtra("collegeId"));

        Intent video = push(main, "{\"r\":4,\"c\":\" 12 \",\"alert\":\"新视频\"}");
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("12", video.getStringExtra("videoId"));
    }

    @Test
    public void anExpiredSessionSendsMainToLogin() throws Exception {
        String sn = signUpWithProfile("13800001402", 41, "北京市", 2, "600", "8000");
        server.store().expireSession(sn);
        MainActivity main = launch(MainActivity.class);
        waitUntil("the return to login", main::isFinishing);
        Intent next;
        do {
            next = nextStarted();
        } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(next != null);
        assertTrue(!WishPreferences.getSn().isEmpty());
    }
}
