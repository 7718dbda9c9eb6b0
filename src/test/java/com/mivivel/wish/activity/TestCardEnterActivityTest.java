/*
 * Tests the four-card interest test. Answering all four cards lets submit reach the server and
 * open the result. An unchanged resubmission opens the result without a request, even after the
 * value from signUpWithProfile is expired. Answers given while signed out are submitted after
 * logging in again. answerAll taps the first option on each question page and leaves, and the
 * controller is paused and resumed after each card.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Take the major-interest test. */
public class TestCardEnterActivityTest extends JobTest {

    @Test
    public void fourPartsAnsweredAreSubmittedAndOpenTheResult() throws Exception {
        String sn = signUpWithProfile("13800000065", 49, "江苏省", 2, "600", "8000");
        MainActivity main = launch(MainActivity.class);
        click(main.getWindow().getDecorView(), R.id.btn_college_test);
        Intent evaluate = nextStarted();
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        EvaluateActivity start = launch(EvaluateActivity.class, evaluate);
        click(start.getWindow().getDecorView(), R.id.test_lay);
        Intent cards = nextStarted();
        assertEquals(TestCardEnterActivity.class.getName(), cards.getComponent().getClassName());

        ActivityController<TestCardEnterActivity> enter = Robolectric.buildActivity(TestCardEnterActivity.class, cards).setup();
        View root = enter.get().getWindow().getDecorView();
        click(root, R.id.tv_commit); // nothing answered yet: the "please complete" dialog, no request
        // A null here means the incomplete submit started no screen.
        assertNull(nextStarted());
        for (int card : new int[]{R.id.card_preference, R.id.card_specialty, R.id.card_interest, R.id.card_ability}) {
            click(root, card);
            answerAll(launch(TestDetailActivity.class, nextStarted()));
            // pause().resume() puts the entry screen through the lifecycle it sees when a detail
            // screen closes over it.
            enter.pause().resume();
        }
        click(root, R.id.tv_commit);
        waitUntil("the submission", () -> enter.get().isFinishing());
        assertEquals(TestResultActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The report endpoint returning recommendMajors confirms that the answers were stored by
        // the server.
        assertNotNull(call("/api/2.0/exam/report.json", sn).getJSONObject("result").getJSONObject("recommendMajors"));

        // unchanged answers open the result again without a new submission (the session may even have ended)
        server.store().expireSession(sn);
        // The screen is launched with the same intent as before, so the second submit sees the
        // same answers.
        TestCardEnterActivity again = launch(TestCardEnterActivity.class, cards);
        click(again.getWindow().getDecorView(), R.id.tv_commit);
        // isFinishing is asserted right after the click with no wait, so the result must open
        // without waiting on a server answer.
        assertTrue(again.isFinishing());
        assertEquals(TestResultActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void answersSubmittedAfterLoggingInAgainReachTheServer() throws Exception {
        signUpWithProfile("13800000165", 49, "江苏省", 2, "600", "8000");
        ActivityController<TestCardEnterActivity> enter = Robolectric.buildActivity(TestCardEnterActivity.class).setup();
        View root = enter.get().getWindow().getDecorView();
        for (int card : new int[]{R.id.card_preference, R.id.card_specialty, R.id.card_interest, R.id.card_ability}) {
            click(root, card);
            answerAll(launch(TestDetailActivity.class, nextStarted()));
            enter.pause().resume();
        }
        WishPreferences.setSnAndCookieTimeout("", 0L); // signed out meanwhile: the submit asks to log in first
        click(root, R.id.tv_commit);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        String sn = signUp("13800000165", "secret123"); // logs in again (the account exists, so only the login step counts)
        // This new entry screen must still find the answers given before signing out for the
        // submit to succeed.
        TestCardEnterActivity again = launch(TestCardEnterActivity.class);
        click(again.getWindow().getDecorView(), R.id.tv_commit);
        waitUntil("the submission", () -> again.isFinishing());
        assertEquals(TestResultActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(call("/api/2.0/exam/report.json", sn).getJSONObject("result").getJSONObject("recommendMajors"));
    }

    /** Picks the first option of every question, then leaves with the answers saved. */
    private static void answerAll(TestDetailActivity detail) throws Exception {
        ViewPager pager = detail.findViewById(R.id.view_pager);
        waitUntil("the questions", () -> pager.getAdapter() != null);
        int count = pager.getAdapter().getCount();
        assertTrue(count > 0);
        for (int i = 0; i < count; i++) {
            // Pages are matched by their numbered title; for example, question 3 is the page whose
            // title starts with "3.", and the inner loop keeps the last match.
            String prefix = (i + 1) + ".";
            View page = null;
            // Only the children the pager currently holds are searched, so each question's page
            // must be attached when its turn comes.
            for (int c = 0; c < pager.getChildCount(); c++) {
                TextView title = pager.getChildAt(c).findViewById(R.id.tv_title);
                if (title != null && title.getText().toString().startsWith(prefix)) {
                    page = pager.getChildAt(c);
                }
            }
            assertNotNull("no page " + prefix, page);
            page.findViewById(R.id.tv_one).performClick();
            // Idling the main looper runs the work the click posted before the next page is looked
            // up.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // A visible ll_test_yes is the test's sign that every question got an answer.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_test_yes).getVisibility());
        click(detail.getWindow().getDecorView(), R.id.tv_back);
        assertTrue(detail.isFinishing());
    }
}
