/*
 * Drives the pay screen through helpers inherited from JobTest (signUpWithProfile, launch,
 * waitUntil, toastText, nextStarted) and clicks its pay button twice on the same screen. The first
 * click has a session but asks for a card the server refuses, and the test checks that the
 * server's message is toasted and the button is enabled. The session is then cleared, and the
 * second click must start LoginActivity and finish the screen.
 */
package com.mivivel.wish.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.LoginActivity;
import com.mivivel.wish.utils.WishPreferences;

import org.junit.Test;

/** Buying VIP and a video, their error paths: an order the server refuses, and paying without a session. */
public class WXPayEntryActivityTest extends JobTest {

    @Test
    public void refusedOrderShowsTheServersMessageAndNoSessionGoesToLogin() throws Exception {
        signUpWithProfile("13800000156", 49, "江苏省", 2, "600", "8000");
        // a card sold only in another province (浙江)
        Intent pay = new Intent(app(), WXPayEntryActivity.class).putExtra("type", 1)
                .putExtra("cardId", 121L).putExtra("money", 26800L).putExtra("from", 0);
        WXPayEntryActivity entry = launch(WXPayEntryActivity.class, pay);
        Button payButton = entry.findViewById(R.id.pay_btn);
        payButton.performClick();
        waitUntil("the refusal", () -> toastText() != null);
        assertEquals("该会员卡不存在或不在您所在的省份销售", toastText());
        // The refusal must leave the screen usable, so the user can try to pay again.
        assertTrue(payButton.isEnabled());

        // An empty sn with a zero timeout clears the session, so the next click takes the
        // no-session path.
        WishPreferences.setSnAndCookieTimeout("", 0);
        payButton.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
