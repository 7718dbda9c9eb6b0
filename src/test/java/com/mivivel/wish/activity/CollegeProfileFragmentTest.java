/*
 * Tests the college detail screen's profile tab and its top-right action. It also offers helpers
 * used by other tab tests: open builds the detail intent, showTab moves the pager, and view finds
 * a view inside a given tab's fragment. The right action's outcome follows the outer extra. It
 * returns a result code with the echoed position and university id, or returns a different code,
 * or shows a dialog when the probability passed in is low. The last test tears the screen down
 * before the server may answer.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** View a college's profile. */
public class CollegeProfileFragmentTest extends JobTest {

    @Test
    public void theProfileTabShowsTheCollegesHeaderAndSummary() throws Exception {
        signUpWithProfile("13800000024", 56, "河南省", 2, "600", "8000");
        CollegeDetailActivity detail = open("1001", null);
        // The header is filled by a server answer, so the college name is awaited before the tab
        // views are read.
        waitUntil("the profile", () -> "北京大学".equals(text(detail, R.id.college_name)));
        TextView summary = view(detail, CollegeProfileFragment.class, R.id.profile_base_txt);
        assertEquals("北京大学位于北京市，是一所综合类高校。", summary.getText().toString());
        assertEquals("985", text(detail, R.id.college_label1));
        assertEquals("暂无招生章程", ((TextView) view(detail, CollegeProfileFragment.class, R.id.rule_base_txt)).getText().toString());
        // When the screen is opened without an outer extra, the right action is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.action_right_txts).getVisibility());
    }

    @Test
    public void theRightButtonAnswersByWhereTheCollegeWasOpenedFrom() throws Exception {
        signUpWithProfile("13800000025", 56, "河南省", 2, "600", "8000");
        Intent fromRecommend = new Intent(app(), CollegeDetailActivity.class).putExtra("collegeId", "1002")
                .putExtra("outer", "1").putExtra("position", 3).putExtra("universityId", "100211");
        CollegeDetailActivity select = launch(CollegeDetailActivity.class, fromRecommend);
        click(select.getWindow().getDecorView(), R.id.action_right_txts);
        // With outer 1, the action returns result code 1001 and echoes the position and
        // universityId given in the intent.
        assertEquals(1001, shadowOf(select).getResultCode());
        assertEquals(3, shadowOf(select).getResultIntent().getIntExtra("position", -1));
        assertEquals("100211", shadowOf(select).getResultIntent().getStringExtra("universityId"));

        CollegeDetailActivity replace = open("1002", "0");
        click(replace.getWindow().getDecorView(), R.id.action_right_txts);
        // With outer 0, it answers with result code 1002 instead.
        assertEquals(1002, shadowOf(replace).getResultCode());

        Intent lowChance = new Intent(app(), CollegeDetailActivity.class).putExtra("collegeId", "1002")
                .putExtra("outer", "2").putExtra("probability", 30);
        CollegeDetailActivity risky = launch(CollegeDetailActivity.class, lowChance);
        click(risky.getWindow().getDecorView(), R.id.action_right_txts);
        // With outer 2 and probability 30, it shows a dialog and keeps the screen open rather than
        // returning.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!risky.isFinishing());
    }

    @Test
    public void theDetailAnsweringAfterTheUserLeftIsDropped() throws Exception {
        signUpWithProfile("13800002502", 56, "河南省", 2, "600", "8000");
        Intent intent = new Intent(app(), CollegeDetailActivity.class).putExtra("collegeId", "1001");
        synchronized (server.store()) { // the server answers only once the user has left
            // setup runs create, start and resume, and the whole lifecycle down to destroy happens
            // while the store's lock is held, so the detail request can only be answered after the
            // screen is gone.
            ActivityController<CollegeDetailActivity> screen = Robolectric.buildActivity(CollegeDetailActivity.class, intent).setup();
            screen.pause().stop().destroy();
        }
        // The late answer has to be handled after destroy; the test only waits for the requests to
        // finish.
        waitUntil("the detail answer", JobTest::requestsDone);
    }

    static CollegeDetailActivity open(String collegeId, String outer) {
        Intent intent = new Intent(app(), CollegeDetailActivity.class).putExtra("collegeId", collegeId);
        // A null outer leaves the extra out, which is the case where the right action is hidden.
        if (outer != null) {
            intent.putExtra("outer", outer);
        }
        return launch(CollegeDetailActivity.class, intent);
    }

    /** Opens a tab as a tap on its title does (0 charts, 1 profile, 2 majors, 3 history, 4 plan). */
    static void showTab(CollegeDetailActivity detail, int index) {
        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(index);
    }

    /** A view of one tab of the college detail. */
    @SuppressWarnings("unchecked")
    static <V extends View> V view(CollegeDetailActivity detail, Class<? extends Fragment> tab, int id) {
        // The tab is found by its fragment class among the fragments the manager holds at that
        // moment, so a tab the pager has not yet created ends in the AssertionError.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                // The cast to V is unchecked, so a wrong view type only fails at the caller's
                // assignment, as a ClassCastException.
                return (V) f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }
}
