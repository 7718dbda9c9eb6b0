/*
 * Covers the single-college analysis screen for a non-VIP user, opened as a locked row would open
 * it. The tests check the mask and unlock button, a payment hand-off that ends unpaid, and the
 * free-unlock dialog with the server's limit on free uses. They also check the plan list's height
 * and a plan request that fails after the screen is destroyed. locked builds the intent each test
 * starts from, and fragment finds a page by class in the activity's support fragment manager.
 * Server-side effects are checked through call against the prediction endpoint as well as through
 * views.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.fragment.EnrollPredictFragment;
import com.mivivel.wish.fragment.PlanAnalyseFragment;
import com.mivivel.wish.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Analyse one college and unlock it (pay or share). */
public class CollegeAnalyseDetailActivityTest extends JobTest {

    @Test
    public void aLockedCollegeOffersTheUnlockWhosePaymentAnswersUnpaid() throws Exception {
        String sn = signUpWithProfile("13800000051", 56, "河南省", 2, "600", "8000");
        CollegeAnalyseDetailActivity detail = launch(CollegeAnalyseDetailActivity.class, locked("102011", "1020"));
        // The visible mask shows that the college is locked for this user.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_mask_view).getVisibility());
        click(detail.getWindow().getDecorView(), R.id.btn_buy_school);
        // Peeking waits for the pay screen without taking the intent, which nextStarted then
        // returns.
        waitUntil("the pay screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent pay = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        // The pay intent must carry these exact type and from values, plus a positive card id and
        // price.
        assertEquals(3, pay.getIntExtra("type", 0));
        assertEquals(61, pay.getIntExtra("from", 0));
        assertTrue(pay.getLongExtra("cardId", 0) > 0);
        assertTrue(pay.getLongExtra("money", 0) > 0);

        WXPayEntryActivity entry = launch(WXPayEntryActivity.class, pay);
        // Alipay is chosen before pay_btn, and the only answer the test can observe is a toast.
        click(entry.getWindow().getDecorView(), R.id.ali_pay);
        click(entry.getWindow().getDecorView(), R.id.pay_btn);
        waitUntil("the payment's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("开通失败，请重新尝试", toastText()); // the order was signed; the payment answers unpaid
        // The server still reports the prediction as not visible, so the unpaid order unlocked
        // nothing.
        assertFalse(call("/api/3.0/apply4college/predict/universityPredictDetail.json", sn, "levelId", "11",
                "universityId", "102011").getJSONObject("result").getBooleanValue("visible"));
    }

    @Test
    public void aFreeUnlockShowsThePredictionUntilTheFreeUsesRunOut() throws Exception {
        String sn = signUpWithProfile("13800000151", 56, "河南省", 2, "600", "8000");
        CollegeAnalyseDetailActivity detail = launch(CollegeAnalyseDetailActivity.class,
                locked("102011", "1020").putExtra("times", 3L));
        click(detail.getWindow().getDecorView(), R.id.btn_buy_school);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick(); // 免费解锁(3次)
        // Using the free unlock removes the mask straight away, before the prediction answer
        // arrives.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_mask_view).getVisibility());
        View predicted = fragment(detail, EnrollPredictFragment.class).getView();
        waitUntil("the prediction", () -> ((TextView) predicted.findViewById(R.id.tv_advice)).getText().toString().contains("录取概率约"));
        waitUntil("the college", () -> text(detail, R.id.tv_school_name).contains("郑州大学"));
        click(detail.getWindow().getDecorView(), R.id.btn_open_vip);
        // The VIP button opens VIPActivity with the same from value, 61, that the pay intent
        // carried.
        assertOpenedFrom(VIPActivity.class, 61);

        // With the unlock made through the screen, these two calls bring the used count to three,
        // so the next college is refused with the message checked below.
        for (String id : new String[] {"102111", "100111"}) {
            call("/api/3.0/apply4college/predict/universityPredictDetail.json", sn, "levelId", "11", "universityId", id,
                    "useFreeTimes", "1");
        }
        assertEquals("免费次数已用完，开通VIP或解锁后查看", call("/api/3.0/apply4college/predict/universityPredictDetail.json", sn,
                "levelId", "11", "universityId", "100211", "useFreeTimes", "1").getString("msg"));
    }

    @Test
    public void thePlanListIsAsTallAsItsRows() throws Exception {
        signUpWithProfile("13800002504", 56, "河南省", 2, "600", "8000");
        CollegeAnalyseDetailActivity detail = launch(CollegeAnalyseDetailActivity.class, locked("102011", "1020"));
        ((TabLayout) detail.findViewById(R.id.toolbar_tab)).getTabAt(3).select();
        ListView plan = fragment(detail, PlanAnalyseFragment.class).getView().findViewById(R.id.plan_list);
        waitUntil("the plan rows", () -> plan.getAdapter().getCount() > 0);
        // Each row is measured with spec 0 (UNSPECIFIED) and the heights are summed. The list's
        // fixed layout height must reach that total so no row is cut off; three rows of 40 px need
        // at least 120.
        int rows = 0;
        for (int i = 0; i < plan.getAdapter().getCount(); i++) {
            View row = plan.getAdapter().getView(i, null, plan);
            row.measure(0, 0);
            rows += row.getMeasuredHeight();
        }
        // The failure message shows the layout height next to the summed row height.
        assertTrue(plan.getLayoutParams().height + " < " + rows, plan.getLayoutParams().height >= rows);
    }

    @Test
    public void aPlanRequestFailingAfterTheUserLeftIsDropped() throws Exception {
        signUpWithProfile("13800002505", 56, "河南省", 2, "600", "8000");
        // A controller is used instead of launch so the test can drive the lifecycle on to
        // destroy.
        ActivityController<CollegeAnalyseDetailActivity> screen =
                Robolectric.buildActivity(CollegeAnalyseDetailActivity.class, locked("102011", "1020")).setup();
        // The first answers have to land before failures are switched on, so only the plan request
        // meets them.
        waitUntil("the first answers", JobTest::requestsDone);
        answerNotFoundFromNowOn();
        ((TabLayout) screen.get().findViewById(R.id.toolbar_tab)).getTabAt(3).select();
        // The screen is destroyed while the plan request is pending; the test passes if the
        // requests finish without anything throwing.
        screen.pause().stop().destroy();
        waitUntil("the plan's failure", JobTest::requestsDone);
    }

    /** As a locked row of the prediction list opens it. */
    static Intent locked(String universityId, String refUniversityId) {
        // The intent carries level 11, selected true and isVip false; the two university ids are
        // passed as given.
        return new Intent(app(), CollegeAnalyseDetailActivity.class).putExtra("universityId", universityId)
                .putExtra("refUniversityId", refUniversityId).putExtra("levelId", "11").putExtra("selected", true)
                .putExtra("isVip", false);
    }

    /**
     * Returns the first attached fragment that is an instance of page; if none is attached, for
     * example because a tab was never created, an AssertionError names the class.
     */
    static <T extends Fragment> T fragment(CollegeAnalyseDetailActivity screen, Class<T> page) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return page.cast(f);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }
}
