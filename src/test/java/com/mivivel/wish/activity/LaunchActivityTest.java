/*
 * Checks where the splash screen sends the user. route() launches LaunchActivity, advances the
 * main looper a second at a time until the splash finishes, and returns the class it started. A
 * first start shows the intro. Later starts go to login, profile completion or main depending on
 * the stored session and area, and the splash also refreshes an old session on the server. One
 * test backs out of the splash while it waits and expects nothing to open.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Start the app / restore session. */
public class LaunchActivityTest extends JobTest {

    /** Lets the splash route (it waits 2 s) and answers the screen it opened. */
    private static String route() throws Exception {
        LaunchActivity splash = launch(LaunchActivity.class);
        waitUntil("the splash to route", () -> {
            // Each poll advances fake time by one second, so the 2 s delay passes within a few
            // polls instead of being waited out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return splash.isFinishing();
        });
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTheIntroWhoseLastPageLeadsToLogin() throws Exception {
        assertEquals(IntroductActivity.class.getName(), route());

        IntroductActivity intro = launch(IntroductActivity.class);
        ((ViewPager) intro.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        click(intro.getWindow().getDecorView(), R.id.intro_in);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(true, intro.isFinishing());
    }

    @Test
    public void backDuringTheSplashOpensNoScreenAfterwards() throws Exception {
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Back is pressed only after the first-start flag is cleared and a delayed task sits on
        // the looper, so a route is pending when the splash is left.
        waitUntil("the splash to wait", () -> !WishPreferences.isFirstStart()
                && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Three seconds of fake time is past the 2 s delay, so any route still scheduled would
        // have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted());
    }

    @Test
    public void laterStartsRouteByTheStoredSession() throws Exception {
        // With the flag still set, the route would go to the intro as in the first test.
        WishPreferences.clearFirstStart();
        assertEquals(LoginActivity.class.getName(), route());

        String sn = signUp("13800000101", "secret123");
        assertEquals(CompletePersonInfoActivity.class.getName(), route());
        // the splash also refreshed the session; one refresh runs at a time, so let it land
        waitUntil("the refresh", () -> !sn.equals(WishPreferences.getSn()));

        // Storing an area is what moves the next start from profile completion to main.
        WishPreferences.setAreaInfo(app(), "北京市", 41);
        assertEquals(MainActivity.class.getName(), route());
    }

    @Test
    public void theSplashRefreshesTheSessionAndTheOldOneIsGone() throws Exception {
        WishPreferences.clearFirstStart();
        String sn = signUpWithProfile("13800000102", 41, "北京市", 2, "600", "8000");
        // refreshed a moment ago: this start has nothing to refresh
        WishPreferences.setLastFresh(System.currentTimeMillis());
        route();
        assertEquals(sn, WishPreferences.getSn());
        // a later start, more than five days after the last refresh
        WishPreferences.setLastFresh(0);
        route();
        waitUntil("the new sn", () -> !sn.equals(WishPreferences.getSn()));
        // The new sn answers status 1 and the old one now gets code 10001, so the refresh replaced
        // the session rather than adding one.
        assertEquals(1, call("/api/2.0/sys/time/now.json", WishPreferences.getSn()).getIntValue("status"));
        assertEquals(10001, call("/api/2.0/sys/time/now.json", sn).getIntValue("code"));
    }
}
