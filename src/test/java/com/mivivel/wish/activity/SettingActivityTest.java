/*
 * Covers the three settings actions. Logging out must clear the stored values and open login on a
 * cleared task. A release record with a higher buildVersion must lead to a download and an install
 * intent. Clearing the cache must remove a stored object. confirm presses the positive button of
 * the newest dialog, so it must run after the click that opens one.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.ObjectStorage;
import com.mivivel.wish.utils.WishPreferences;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Log out; check for and install an app update; clear cached data. */
public class SettingActivityTest extends JobTest {

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    @Test
    public void loggingOutForgetsTheSessionAndOpensLogin() throws Exception {
        signUpWithProfile("13800001101", 41, "北京市", 2, "600", "8000");
        SettingActivity settings = launch(SettingActivity.class);
        click(settings.getWindow().getDecorView(), R.id.exit_tv);
        confirm();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flag is tested with a bitmask because the intent may carry other flags as well.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(TextUtils.isEmpty(WishPreferences.getSn()));
        assertTrue(TextUtils.isEmpty(WishPreferences.getArea(app())));
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        signUpWithProfile("13800001201", 41, "北京市", 2, "600", "8000");
        // Setting buildVersion to 2 in the release record is what the wait below expects the
        // screen to report as a new version.
        server.store().seedObject("release.json").put("buildVersion", 2);
        server.store().putFile("wish-1.0.apk", "apk".getBytes(StandardCharsets.UTF_8));
        SettingActivity settings = launch(SettingActivity.class);
        waitUntil("the check", () -> "检测到新版本".equals(text(settings, R.id.version_info_tv)));

        click(settings.getWindow().getDecorView(), R.id.version_lay);
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive) != null);
        confirm();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the first non-null intent across polls, so
        // later polls do not call nextStarted again once it has answered.
        waitUntil("the installer", () -> install[0] != null || (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().getPath().endsWith("/update.apk"));
    }

    @Test
    public void clearingTheCacheDropsTheStoredCatalogues() throws Exception {
        signUpWithProfile("13800001301", 41, "北京市", 2, "600", "8000");
        // Writing a value under majors before launch gives the cache clear something to remove,
        // which the last assertion checks.
        ObjectStorage.writeObjectToFile(app(), "majors", "cached");
        SettingActivity settings = launch(SettingActivity.class);
        click(settings.getWindow().getDecorView(), R.id.cache_tv);
        confirm();
        waitUntil("the done message", () -> "清理成功".equals(toastText()));
        assertNull(ObjectStorage.readObjectFromFile(app(), "majors"));
    }
}
