/*
 * Drives RegisterActivity as the login screen opens it, either to register or, through the
 * forgotten-password button, to reset a password. The fill helper enters the mobile number, asks
 * the server for an SMS code, waits until the server has one, and submits it together with a
 * password. Registering must log in and open the profile form, while a taken mobile number or a
 * wrong code is refused with a toast. A reset must return to login, after which the new password
 * must work.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

import org.junit.Test;

/** Register with SMS code; reset a forgotten password with SMS code. */
public class RegisterActivityTest extends JobTest {

    /** Opens the register screen the way the login screen does, through the given button. */
    private RegisterActivity openFromLogin(int button) {
        // The button clicked decides which mode the started register screen runs in.
        LoginActivity login = launch(LoginActivity.class);
        click(login.getWindow().getDecorView(), button);
        return launch(RegisterActivity.class, nextStarted());
    }

    /** Asks for a code on the screen and fills the form with it (or with the code given). */
    private void fill(RegisterActivity screen, String mobile, String code, String password) throws Exception {
        View root = screen.getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.phone_input)).setText(mobile);
        // The code request comes before the server's code is read, so the server has a code for
        // this number.
        click(root, R.id.get_check);
        // The server records the code it sent, and the test waits until one exists.
        waitUntil("the SMS code", () -> server.smsCode(mobile) != null);
        ((EditText) screen.findViewById(R.id.check_input)).setText(code != null ? code : server.smsCode(mobile));
        ((EditText) screen.findViewById(R.id.paswd_input)).setText(password);
        ((EditText) screen.findViewById(R.id.re_paswd_input)).setText(password);
        // The same button submits both a registration and a password reset.
        click(root, R.id.login_button);
    }

    @Test
    public void registeringLogsInAndOpensTheProfileForm() throws Exception {
        RegisterActivity register = openFromLogin(R.id.register_button);
        fill(register, "13800000201", null, "secret123");
        // After registering, the screen logs in automatically and then finishes.
        waitUntil("the auto login", register::isFinishing);
        Intent next = nextStarted();
        assertEquals(CompletePersonInfoActivity.class.getName(), next.getComponent().getClassName());
        // The sn stored by the login belongs to the user created with this mobile number.
        assertEquals("13800000201", server.store().userBySn(WishPreferences.getSn()).getString("mobile"));
    }

    @Test
    public void anExistingMobileOrAWrongCodeIsRefused() throws Exception {
        // Registering the number beforehand makes the next registration use a taken number.
        signUp("13800000202", "secret123");
        RegisterActivity register = openFromLogin(R.id.register_button);
        fill(register, "13800000202", null, "other123");
        waitUntil("the refusal", () -> "该手机号已注册，请直接登录".equals(toastText()));

        // A code is still requested, but the wrong one, 000000, is submitted.
        fill(register, "13800000203", "000000", "secret123");
        waitUntil("the refusal", () -> "验证码错误或已过期".equals(toastText()));
        // No user is created for the refused number, and the screen stays open.
        assertNull(server.store().userByMobile("13800000203"));
        assertTrue(!register.isFinishing());
    }

    @Test
    public void resettingThePasswordReturnsToLoginAndTheNewOneWorks() throws Exception {
        signUp("13800000204", "secret123");
        // The forgotten-password button opens the same screen in reset mode.
        RegisterActivity reset = openFromLogin(R.id.foget_passwd);
        fill(reset, "13800000204", null, "newpass456");
        waitUntil("the reset", reset::isFinishing);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging in with the new password returns status 1.
        assertEquals(1, call("/api/2.0/account/auth/login.json", null, "mobile", "13800000204",
                "password", "newpass456").getIntValue("status"));
    }
}
