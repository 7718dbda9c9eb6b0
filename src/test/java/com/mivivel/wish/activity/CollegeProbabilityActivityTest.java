/*
 * Exercises the single-college chance prediction screen against the test server. A college is
 * picked through the search screen, the form is submitted, and the started intents are followed to
 * the result screen and the similar-college list. The other tests cover the gates: a missing
 * score, used-up free uses, a picker that stays closed, an expired session, and a search typed
 * after a space. Two static helpers are shared: pick replays the picker round trip, including
 * result delivery, and lastStarted drains the started-intent queue and keeps the last match.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.EnrollCollegeItem;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Predict my chance at one college. */
public class CollegeProbabilityActivityTest extends JobTest {

    @Test
    public void aPickedCollegeGivesMyChanceAndSimilarColleges() throws Exception {
        signUpWithProfile("13800000032", 56, "河南省", 2, "600", "8000");
        MainActivity main = launch(MainActivity.class);
        // The home fragment is found by its tag homeFrag, and the analyse button is tapped inside
        // its view.
        click(main.getSupportFragmentManager().findFragmentByTag("homeFrag").getView(), R.id.btn_college_analyse);
        // The main screen may start other screens too, so the prediction screen's intent is taken
        // as the last one started for that class.
        Intent open = lastStarted(CollegeProbabilityActivity.class);
        CollegeProbabilityActivity screen = launch(CollegeProbabilityActivity.class, open);
        // The free-use counter is loaded after launch, so its label is awaited until it contains 3
        // before anything is tapped.
        waitUntil("the free uses", () -> text(screen, R.id.limit_count).contains("3"));
        assertEquals("600分", text(screen, R.id.tv_score));

        EnrollCollegeItem zzu = pick(screen, "郑州大学");
        assertEquals("郑州大学", text(screen, R.id.college_tv));
        click(screen.getWindow().getDecorView(), R.id.submit_btn);
        // The prediction request finishes before the next screen starts, so the test waits for a
        // started intent instead of reading the queue at once.
        waitUntil("the prediction", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent predict = nextStarted();
        assertEquals(PredictProbabilityActivity.class.getName(), predict.getComponent().getClassName());
        // The result screen receives the picked college as the collegeItem parcelable, and its
        // universityId must match the row that was tapped.
        assertEquals(zzu.universityId, ((EnrollCollegeItem) predict.getParcelableExtra("collegeItem")).universityId);
        int chance = predict.getIntExtra("proba_value", -1);
        assertTrue(String.valueOf(chance), chance > 50 && chance <= 100); // 600 against a 588 line
        assertEquals(7, predict.getIntExtra("projectId", 0));

        PredictProbabilityActivity result = launch(PredictProbabilityActivity.class, predict);
        // The result screen shows the same chance it received in proba_value.
        assertEquals(String.valueOf(chance), text(result, R.id.probability_tv));
        XListView similar = result.findViewById(R.id.lv_recommend);
        // getCount includes the header rows, so requiring more than headers + 1 means at least two
        // items sit past the headers; position getHeaderViewsCount() is the first real row.
        waitUntil("similar colleges", () -> similar.getAdapter().getCount() > similar.getHeaderViewsCount() + 1);
        similar.performItemClick(null, similar.getHeaderViewsCount(), 0);
        Intent plan = nextStarted();
        assertEquals(PlanCollegeDetailActivity.class.getName(), plan.getComponent().getClassName());
        // Only the suffix 11 is checked, in the same form as ids such as 100211 and 102011 used
        // elsewhere in these tests.
        assertTrue(plan.getStringExtra("universityId").endsWith("11"));
    }

    @Test
    public void noScoreAsksForOneAndUsedUpFreeUsesOpenTheVipPage() throws Exception {
        String sn = signUpWithoutScore("13800000132", 56, "河南省", 2);
        CollegeProbabilityActivity screen = launch(CollegeProbabilityActivity.class);
        // The button is awaited until it is enabled before any tap is tried.
        waitUntil("the gate", () -> screen.findViewById(R.id.submit_btn).isEnabled());
        click(screen.getWindow().getDecorView(), R.id.submit_btn);
        // Without a score, submit and the college row each answer with a toast and start nothing;
        // only the score row opens the score form.
        assertEquals(app().getString(R.string.please_complete_score), toastText());
        click(screen.getWindow().getDecorView(), R.id.college_lay);
        assertEquals(app().getString(R.string.please_complete_score_before), toastText());
        click(screen.getWindow().getDecorView(), R.id.score_lay);
        waitUntil("the score prompt", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent prompt = nextStarted();
        assertEquals(CompleteScoreActivity.class.getName(), prompt.getComponent().getClassName());

        // with a score, the three free uses run out and the button turns into the VIP prompt
        call("/api/2.0/biz/report.json", sn, "total", "600", "rank", "8000");
        WishPreferences.setUserScore(app(), "600");
        // Three identical calls to the prediction endpoint spend the three free uses directly on
        // the server, without going through the UI.
        for (int i = 0; i < 3; i++) {
            call("/api/2.0/admission/predicted/probability/university/show.json", sn, "id", "1020", "type", "2",
                    "universityId", "102011", "projectId", "7");
        }
        // A fresh screen is launched so it reads the counter after the uses are gone.
        CollegeProbabilityActivity again = launch(CollegeProbabilityActivity.class);
        waitUntil("the used-up gate", () -> app().getString(R.string.vip_open_btn_str).equals(text(again, R.id.submit_btn)));
        assertEquals(app().getString(R.string.enroll_limit_count_used), text(again, R.id.limit_count));
        pick(again, "河南大学");
        click(again.getWindow().getDecorView(), R.id.submit_btn);
        assertOpenedFrom(VIPOpenActivity.class, 6);
        // A fourth call, for another college, is refused by the server with this message.
        assertEquals("免费次数已用完，开通VIP可继续查看", call("/api/2.0/admission/predicted/probability/university/show.json", sn,
                "id", "1021", "type", "2", "universityId", "102111", "projectId", "7").getString("msg"));
    }

    @Test
    public void dataNotReadyKeepsThePickerClosedAndAnExpiredSessionGoesToLogin() throws Exception {
        String sn = signUpWithProfile("13800000232", 49, "江苏省", 2, "600", "8000");
        CollegeProbabilityActivity screen = launch(CollegeProbabilityActivity.class);
        // The college row is awaited until it is enabled before it is tapped.
        waitUntil("the gate", () -> screen.findViewById(R.id.college_lay).isEnabled());
        click(screen.getWindow().getDecorView(), R.id.college_lay);
        // With this profile the tap starts no screen, and a dialog shows instead.
        assertNull(nextStarted());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Once the session is expired in the server's store, a fresh launch finishes itself and
        // starts LoginActivity.
        server.store().expireSession(sn);
        CollegeProbabilityActivity expired = launch(CollegeProbabilityActivity.class);
        waitUntil("the login", expired::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSpaceTypedFirstDoesNotStopTheCollegeSearch() throws Exception {
        signUpWithProfile("13800000332", 56, "河南省", 2, "600", "8000");
        CollegeProbabilityActivity screen = launch(CollegeProbabilityActivity.class);
        waitUntil("the gate", () -> screen.findViewById(R.id.college_lay).isEnabled());
        click(screen.getWindow().getDecorView(), R.id.college_lay);
        // The picker intent is launched directly, and a single space is typed before the name; the
        // search must still run for the second text.
        EnrollCollegeSearchActivity search = launch(EnrollCollegeSearchActivity.class, nextStarted());
        ((EditText) search.findViewById(R.id.search_edit)).setText(" ");
        ((EditText) search.findViewById(R.id.search_edit)).setText("郑州大学");
        XListView list = search.findViewById(R.id.college_list);
        waitUntil("the found colleges", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        assertEquals("郑州大学", ((EnrollCollegeItem) list.getAdapter().getItem(list.getHeaderViewsCount())).name);
    }

    /** Picks a college as the user does: the picker the screen opens, a name typed, the row tapped, the answer handed back. */
    static EnrollCollegeItem pick(CollegeProbabilityActivity screen, String name) throws Exception {
        // Drains intents started earlier, such as those from the main screen in the first test, so
        // the next nextStarted call returns the picker's intent.
        while (nextStarted() != null) {
            // screens opened before
        }
        click(screen.getWindow().getDecorView(), R.id.college_lay);
        Intent open = nextStarted();
        assertEquals(EnrollCollegeSearchActivity.class.getName(), open.getComponent().getClassName());
        // The picker is opened with type 3, and it is launched with this same intent so it runs
        // with that extra.
        assertEquals(3, open.getIntExtra("type", 0));
        EnrollCollegeSearchActivity search = launch(EnrollCollegeSearchActivity.class, open);
        ((EditText) search.findViewById(R.id.search_edit)).setText(name);
        XListView list = search.findViewById(R.id.college_list);
        waitUntil("the found colleges", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        ListAdapter a = list.getAdapter();
        EnrollCollegeItem item = (EnrollCollegeItem) a.getItem(list.getHeaderViewsCount());
        assertEquals(name, item.name);
        // Tapping the first row past the headers sets the picker's result and finishes it.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(search.isFinishing());
        // Robolectric does not carry a result from one activity to another by itself, so the
        // picker's result code and intent are handed to the caller as if it had returned.
        shadowOf(screen).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        return item;
    }

    /**
     * Reads every queued intent, including those for other screens, so the queue is empty
     * afterwards; the last match wins, and the assertion fails if none matched.
     */
    static Intent lastStarted(Class<?> screen) {
        Intent found = null;
        for (Intent i; (i = nextStarted()) != null; ) {
            // Intents without a component are skipped rather than dereferenced.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                found = i;
            }
        }
        assertTrue("no " + screen.getSimpleName() + " started", found != null);
        return found;
    }
}
