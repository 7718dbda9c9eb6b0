/*
 * Drives LoginActivity against the test server. Each sign-in test first clears the stored sn, then
 * logs in by password or by a voice-call code. Once the screen finishes, the test checks what it
 * started: MainActivity for a completed profile, CompletePersonInfoActivity for a bare sign-up.
 * The last test denies the first requested permission and expects the screen to close.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with password; log in with SMS / voice code. */
public class LoginActivityTest extends JobTest {

    @Test
    public void rightPasswordOpensMainAndWrongOneShowsTheServersMessage() throws Exception {
        String sn = signUpWithProfile("13800000004", 49, "江苏省", 2, "600", "8000");
        // Clearing the stored sn and timeout logs the device out while the account stays on the
        // server.
        WishPreferences.setSnAndCookieTimeout("", 0);

        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_input)).setText("13800000004");
        ((EditText) login.findViewById(R.id.paswd_input)).setText("wrong-password");
        click(login.getWindow().getDecorView(), R.id.login_button);
        // Only the presence of a toast is awaited; its wording comes from the server and is not
        // pinned here.
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertNull(nextStarted());

        ((EditText) login.findViewById(R.id.paswd_input)).setText("secret123");
        click(login.getWindow().getDecorView(), R.id.login_button);
        waitUntil("the login", login::isFinishing);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(WishPreferences.getSn().length() > 0);
        // A successful login must store a new sn, not keep the one from sign-up.
        assertTrue(!sn.equals(WishPreferences.getSn()));
    }

    @Test
    public void aCodeByVoiceCallLogsIn() throws Exception {
        signUpWithProfile("13800000005", 49, "江苏省", 2, "600", "8000");
        WishPreferences.setSnAndCookieTimeout("", 0);

        LoginActivity login = launch(LoginActivity.class);
        android.view.View root = login.getWindow().getDecorView();
        // check_login switches the screen to code login before the phone is entered.
        click(root, R.id.check_login);
        ((EditText) login.findViewById(R.id.phone_input)).setText("13800000005");
        click(root, R.id.no_receive_code);
        // The dialog confirms the voice call; the code the server generated is then read back from
        // the test server.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitUntil("the call", () -> "请准备接听电话".equals(toastText()));
        ((EditText) login.findViewById(R.id.check_input)).setText(server.smsCode("13800000005"));
        click(root, R.id.login_button);
        waitUntil("the login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The stored sn must belong to this phone on the server.
        assertEquals("13800000005", server.store().userBySn(WishPreferences.getSn()).getString("mobile"));
    }

    @Test
    public void anAccountWithoutProfileIsSentToCompleteIt() throws Exception {
        signUp("13800000006", "secret123");
        WishPreferences.setSnAndCookieTimeout("", 0);

        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_input)).setText("13800000006");
        ((EditText) login.findViewById(R.id.paswd_input)).setText("secret123");
        click(login.getWindow().getDecorView(), R.id.login_button);
        waitUntil("the login", login::isFinishing);
        assertEquals(CompletePersonInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void denyingThePermissionsClosesTheScreen() {
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        LoginActivity login = launch(LoginActivity.class);
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        // Only the first answer is set to denied; the rest stay 0, which is PERMISSION_GRANTED, so
        // one denial alone must close the screen.
        int[] answers = new int[asked.length];
        answers[0] = PackageManager.PERMISSION_DENIED;
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode, asked, answers);
        assertTrue(login.isFinishing());
    }
}
