/*
 * Follows a gold-card purchase from the profile tab through the payment screen. The WeChat path
 * signs an order that nothing takes, the Alipay path answers unpaid with an error toast, and the
 * card is offered again afterwards. A second test expires the value from signUpWithProfile before
 * launch. It checks that both cards are disabled with the error label and that tapping gold starts
 * nothing.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioButton;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Buy VIP membership. */
public class VIPOpenActivityTest extends JobTest {

    @Test
    public void goldCardOrderIsMadeButPaymentAnswersUnpaidAndTheCardStaysForSale() throws Exception {
        signUpWithProfile("13800000056", 49, "江苏省", 2, "600", "8000");
        MainActivity main = launch(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.tab4)).setChecked(true);
        // Idling after checking tab4 lets the tab's content appear before vip_lay is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main.getWindow().getDecorView(), R.id.vip_lay);
        Intent open = nextStarted();
        assertEquals(VIPOpenActivity.class.getName(), open.getComponent().getClassName());

        VIPOpenActivity vip = launch(VIPOpenActivity.class, open);
        Button gold = vip.findViewById(R.id.gold_vip);
        // The price text shows that the cards have loaded, so gold's enabled state is checked only
        // after it appears.
        waitUntil("the cards", () -> "￥258.00元".equals(text(vip, R.id.gold_vip_money)));
        assertTrue(gold.isEnabled());
        gold.performClick();
        Intent pay = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("type", 0));

        WXPayEntryActivity entry = launch(WXPayEntryActivity.class, pay);
        assertTrue(text(entry, R.id.product_money).endsWith("258.00"));
        Button payButton = entry.findViewById(R.id.pay_btn);
        payButton.performClick(); // WeChat: the order is signed, but no WeChat app takes it
        // The pay button is enabled again once the WeChat order returns; no toast may have shown
        // by then.
        waitUntil("the WeChat order", payButton::isEnabled);
        assertNull(ShadowToast.getLatestToast());
        click(entry.getWindow().getDecorView(), R.id.ali_pay);
        payButton.performClick(); // Alipay: the order is signed, the payment answers unpaid
        waitUntil("the Alipay answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("开通失败，请重新尝试", toastText());
        // The screen stays open and starts nothing, so an unpaid answer leaves the user on the
        // payment screen.
        assertFalse(entry.isFinishing());
        assertNull(nextStarted());

        VIPOpenActivity again = launch(VIPOpenActivity.class, open);
        Button goldAgain = again.findViewById(R.id.gold_vip);
        waitUntil("the cards", () -> "￥258.00元".equals(text(again, R.id.gold_vip_money)));
        // The gold button still carries the open label, so the unpaid order did not mark the card
        // as bought.
        assertEquals(again.getString(R.string.vip_open_str), goldAgain.getText().toString());
    }

    @Test
    public void expiredSessionShutsBothCardsAndShowsTheServersMessage() throws Exception {
        String sn = signUpWithProfile("13800000156", 49, "江苏省", 2, "600", "8000");
        server.store().expireSession(sn);
        VIPOpenActivity vip = launch(VIPOpenActivity.class);
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        Button gold = vip.findViewById(R.id.gold_vip);
        Button green = vip.findViewById(R.id.green_vip);
        assertFalse(gold.isEnabled());
        assertFalse(green.isEnabled());
        assertEquals(vip.getString(R.string.vip_open_error), gold.getText().toString());
        gold.performClick();
        assertNull(nextStarted());
    }
}
