/*
 * Buys the paid video with id 1001. The buy bar shows its price, and the buy button opens the
 * payment screen with type 10 and from 51. The Alipay payment answers unpaid with an error toast.
 * Both the server and a relaunched screen must still show the video as not bought.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Buy a paid lecture video. */
public class VideoActivityTest extends JobTest {

    @Test
    public void videoOrderIsMadeButPaymentAnswersUnpaidAndTheVideoStaysLocked() throws Exception {
        String sn = signUpWithProfile("13800000057", 49, "江苏省", 2, "600", "8000");
        Intent open = new Intent(app(), VideoActivity.class).putExtra("videoId", "1001");
        VideoActivity video = launch(VideoActivity.class, open);
        // The price appearing in the buy text shows that the video details have loaded.
        waitUntil("the video", () -> text(video, R.id.buy).contains("19.90"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.buy_lay).getVisibility());
        click(video.getWindow().getDecorView(), R.id.buy);
        Intent pay = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(10, pay.getIntExtra("type", 0));
        assertEquals(51, pay.getIntExtra("from", 0));

        WXPayEntryActivity entry = launch(WXPayEntryActivity.class, pay);
        assertTrue(text(entry, R.id.product_money).endsWith("19.90"));
        // Selecting ali_pay before pay sends the payment down the Alipay path, whose unpaid answer
        // gives the toast checked below.
        click(entry.getWindow().getDecorView(), R.id.ali_pay);
        Button payButton = entry.findViewById(R.id.pay_btn);
        payButton.performClick();
        waitUntil("the Alipay answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("开通失败，请重新尝试", toastText());
        assertNull(nextStarted());

        // The server's bought flag is checked first; then a new screen for the same intent must
        // still offer the buy bar.
        assertTrue(!call("/api/2.0/biz/video.json", sn, "id", "1001").getJSONObject("result").getBooleanValue("bought"));
        VideoActivity again = launch(VideoActivity.class, open);
        waitUntil("the video", () -> text(again, R.id.buy).contains("19.90"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.buy_lay).getVisibility());
    }
}
