package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 4: log in with password. */
public class LoginActivityTest extends JobTest {

    @Test
    public void rightPasswordOpensMainAndWrongOneShowsTheServersMessage() throws Exception {
        String sn = signUpWithProfile("13800000004", 46, "江苏省", 2, "600", "8000");
        WishPreferences.setSnAndCookieTimeout("", 0);

        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_input)).setText("13800000004");
        ((EditText) login.findViewById(R.id.paswd_input)).setText("wrong-password");
        click(login.getWindow().getDecorView(), R.id.login_button);
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertNull(nextStarted());

        ((EditText) login.findViewById(R.id.paswd_input)).setText("secret123");
        click(login.getWindow().getDecorView(), R.id.login_button);
        waitUntil("the login", login::isFinishing);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(WishPreferences.getSn().length() > 0);
        assertTrue(!sn.equals(WishPreferences.getSn()));
    }
}
