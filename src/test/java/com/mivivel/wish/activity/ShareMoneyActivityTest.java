/*
 * Checks the share-to-earn screen for a new account: zero shares, an empty invite list, and a
 * share attempt that only yields an error toast. The server counters must stay at zero with
 * todayShare false, and the top-right text must open ExplainActivity.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Share to earn / invite friends. */
public class ShareMoneyActivityTest extends JobTest {

    @Test
    public void rewardsAndInvitesAreShownAndAShareThatNeverCompletesEarnsNothing() throws Exception {
        String sn = signUpWithProfile("13800000059", 49, "江苏省", 2, "600", "8000");
        ShareMoneyActivity screen = launch(ShareMoneyActivity.class);
        waitUntil("the rewards", () -> "共分享0次".equals(text(screen, R.id.tv_total_share)));
        assertEquals("点击分享赚奖励", text(screen, R.id.tv_share_status));
        waitUntil("the invites", () -> screen.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        click(screen.getWindow().getDecorView(), R.id.ll_share);
        // Any toast ends the wait; the next line then pins it to the error text.
        waitUntil("the share sheet", () -> ShadowToast.getLatestToast() != null);
        assertEquals("分享错误", toastText());
        // Reading the amounts straight from the server shows that the failed share was not
        // counted.
        JSONObject amount = call("/api/3.0/deduction/getAmount.json", sn).getJSONObject("result");
        assertEquals(0, amount.getIntValue("shareTime"));
        assertFalse(amount.getBooleanValue("todayShare"));
        click(screen.getWindow().getDecorView(), R.id.action_right_txt);
        assertEquals(ExplainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
