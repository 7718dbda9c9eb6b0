/*
 * Covers the Mine tab's support entries. mineTab signs up, launches MainActivity, checks tab4 and
 * idles the main looper before any click. From there chat must only toast, about opens
 * AboutActivity, and help opens HelpCenterActivity, whose question entry opens UseExplainActivity
 * with from=1. The hotline dialog places an ACTION_CALL to the configured number. The last test
 * reports no SIM, so the same dialog only toasts.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat with customer service; help centre, FAQ, hotline, about. */
public class HelpCenterActivityTest extends JobTest {

    private MainActivity mineTab() throws Exception {
        signUpWithProfile("13800000068", 49, "江苏省", 2, "600", "8000");
        MainActivity main = launch(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.tab4)).setChecked(true);
        // Idling runs the work posted by the tab switch before its views are searched for.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The chat service is never available here, so the user is told and no chat opens. */
    @Test
    public void customerServiceChatSaysItIsUnavailable() throws Exception {
        MainActivity main = mineTab();
        click(main.getWindow().getDecorView(), R.id.chat_lay);
        assertTrue(ShadowToast.getLatestToast() != null);
        assertNull(nextStarted());
    }

    /** Help centre opens the FAQ from the bundled arrays and the hotline call. */
    @Test
    public void helpCentreShowsTheFaqAndCallsTheHotline() throws Exception {
        MainActivity main = mineTab();
        click(main.getWindow().getDecorView(), R.id.about_lay);
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(main.getWindow().getDecorView(), R.id.help_lay);
        Intent help = nextStarted();
        assertEquals(HelpCenterActivity.class.getName(), help.getComponent().getClassName());

        HelpCenterActivity center = launch(HelpCenterActivity.class, help);
        click(center.getWindow().getDecorView(), R.id.tv_question);
        Intent faq = nextStarted();
        assertEquals(1, faq.getIntExtra("from", 0));
        UseExplainActivity explain = launch(UseExplainActivity.class, faq);
        ListView qa = explain.findViewById(R.id.lv_content);
        // The FAQ must show one row per entry of the bundled submit_q array.
        assertEquals(explain.getResources().getStringArray(R.array.submit_q).length, qa.getAdapter().getCount());

        click(center.getWindow().getDecorView(), R.id.tv_phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent call = nextStarted();
        // The call uses ACTION_CALL, not a dial screen, with the number from the phone_number
        // string.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + center.getString(R.string.phone_number), call.getDataString());
    }

    @Test
    public void withoutASimCardTheHotlineOnlyTips() throws Exception {
        // Launched straight to the help screen, with no sign-up.
        HelpCenterActivity center = launch(HelpCenterActivity.class);
        // The SIM is reported absent after launch but before the tap, so the check must happen at
        // tap time.
        shadowOf(center.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(center.getWindow().getDecorView(), R.id.tv_phone);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The toast is posted, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(center.getString(R.string.please_input_sim), toastText());
        assertNull(nextStarted());
    }
}
