/*
 * Changes a signed-up user's password through ModifyPwdActivity and checks the outcome against the
 * login endpoint, where status 1 is a successful login and 0 a refused one. It also checks that a
 * short or mismatched entry shows a tip and leaves the old password working.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** Change password while logged in (no caller: launched directly). */
public class ModifyPwdActivityTest extends JobTest {

    /**
     * submit does not wait; a caller that expects a server round trip waits on isFinishing
     * afterwards.
     */
    private static void submit(ModifyPwdActivity screen, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(password);
        ((EditText) screen.findViewById(R.id.et_confirm_pwd)).setText(confirm);
        click(screen.getWindow().getDecorView(), R.id.btn_sure);
    }

    @Test
    public void theNewPasswordIsTheOneThatLogsIn() throws Exception {
        signUp("13800001001", "secret123");
        ModifyPwdActivity screen = launch(ModifyPwdActivity.class);
        submit(screen, "changed789", "changed789");
        waitUntil("the change", screen::isFinishing);
        assertEquals(1, call("/api/2.0/account/auth/login.json", null, "mobile", "13800001001",
                "password", "changed789").getIntValue("status"));
        assertEquals(0, call("/api/2.0/account/auth/login.json", null, "mobile", "13800001001",
                "password", "secret123").getIntValue("status"));
    }

    @Test
    public void aShortOrUnconfirmedPasswordIsNotSent() throws Exception {
        signUp("13800001002", "secret123");
        ModifyPwdActivity screen = launch(ModifyPwdActivity.class);
        submit(screen, "abc", "abc");
        // "abc" has 3 characters, below the 6 required, so the tip shows and nothing is sent.
        assertEquals("提示：密码至少为6位字符", text(screen, R.id.tv_tip));
        // The two entries differ only in their last digit, so the mismatch tip replaces the length
        // tip.
        submit(screen, "changed789", "changed780");
        assertEquals("提示：两次密码不一致", text(screen, R.id.tv_tip));
        assertTrue(!screen.isFinishing());
        // The old password still logging in with status 1 proves that neither attempt reached the
        // server.
        assertEquals(1, call("/api/2.0/account/auth/login.json", null, "mobile", "13800001002",
                "password", "secret123").getIntValue("status"));
    }
}
