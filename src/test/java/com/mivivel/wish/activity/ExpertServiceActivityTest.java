/*
 * Exercises card activation on the screen opened with flag 2. The sure button is pressed with both
 * fields empty, then with only the number, then with both, and the toast is checked each time.
 * Only the last press should reach the server, whose refusal toast is awaited, and after it no
 * screen may open.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Activate a membership card. */
public class ExpertServiceActivityTest extends JobTest {

    @Test
    public void cardActivationIsRefusedAndEmptyFieldsNeverReachTheServer() throws Exception {
        signUpWithProfile("13800000058", 49, "江苏省", 2, "600", "8000");
        ExpertServiceActivity screen = launch(ExpertServiceActivity.class,
                new Intent(app(), ExpertServiceActivity.class).putExtra("flag", 2));
        EditText number = screen.findViewById(R.id.et_number);
        EditText password = screen.findViewById(R.id.et_pwd);

        click(screen.getWindow().getDecorView(), R.id.btn_sure);
        assertEquals("卡号不能为空", toastText());
        number.setText("WC20260001");
        click(screen.getWindow().getDecorView(), R.id.btn_sure);
        assertEquals("密码不能为空", toastText());

        password.setText("123456");
        click(screen.getWindow().getDecorView(), R.id.btn_sure);
        // This toast is awaited rather than read at once because, unlike the two empty-field
        // checks above, it comes back from the server.
        waitUntil("the refusal", () -> "卡号或密码错误，请核对后重新输入".equals(toastText()));
        assertNull(nextStarted());
    }
}
