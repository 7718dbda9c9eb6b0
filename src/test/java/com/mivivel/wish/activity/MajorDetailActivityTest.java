/*
 * Launches a major's detail screen the way a search would, with majorId and majorName extras. It
 * checks the profile tab and the colleges tab, and the screens that a college row and the more
 * button open. A second test checks that a server reply arriving after the screen is destroyed is
 * handled to the end. view looks up an id inside one tab fragment, so each tab is read on its own.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.CollegeItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** View a major and the colleges offering it. */
public class MajorDetailActivityTest extends JobTest {

    @Test
    public void aMajorShowsItsProfileAndTheCollegesOfferingIt() throws Exception {
        signUpWithProfile("13800000033", 56, "河南省", 2, "600", "8000");
        Intent fromSearch = new Intent(app(), MajorDetailActivity.class)
                .putExtra("majorId", "080901").putExtra("majorName", "计算机科学与技术");
        MajorDetailActivity major = launch(MajorDetailActivity.class, fromSearch);
        // The header name comes from the intent extra and is there at once, whereas tab content
        // comes from the server and has to be waited for.
        assertEquals("计算机科学与技术", text(major, R.id.major_name));
        TextView summary = view(major, MajorProfileFragment.class, R.id.profile_base_txt);
        waitUntil("the profile", () -> summary.getText().toString().contains("计算机科学与技术专业"));
        TextView salary = view(major, MajorProfileFragment.class, R.id.major_salary);
        // Salary is checked only for being digits, and its text doubles as the failure message.
        assertTrue(salary.getText().toString(), salary.getText().toString().matches("\\d+"));

        ListView colleges = view(major, MajorColegeFragment.class, R.id.major_college_list);
        waitUntil("the colleges", () -> colleges.getAdapter().getCount() > 0);
        // The tab lists five colleges here, and the visible more button is what leads to the full
        // list checked below.
        assertEquals(5, colleges.getAdapter().getCount());
        View more = view(major, MajorColegeFragment.class, R.id.colleges_btn);
        assertEquals(View.VISIBLE, more.getVisibility());

        colleges.performItemClick(null, 0, 0);
        Intent detail = nextStarted();
        assertEquals(CollegeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The collegeId extra must equal the id of the CollegeItem in the tapped row.
        assertEquals(((CollegeItem) colleges.getAdapter().getItem(0)).id, detail.getStringExtra("collegeId"));
        more.performClick();
        Intent all = nextStarted();
        assertEquals(AllCollageByMajorActivity.class.getName(), all.getComponent().getClassName());
        // The full list is keyed by the majorIds extra, which here holds the single id the screen
        // was opened with.
        assertEquals("080901", all.getStringExtra("majorIds"));
    }

    @Test
    public void theMajorAnsweringAfterTheUserLeftIsDropped() throws Exception {
        signUpWithProfile("13800002503", 56, "河南省", 2, "600", "8000");
        Intent fromSearch = new Intent(app(), MajorDetailActivity.class)
                .putExtra("majorId", "080901").putExtra("majorName", "计算机科学与技术");
        synchronized (server.store()) { // the server answers only once the user has left
            ActivityController<MajorDetailActivity> screen = Robolectric.buildActivity(MajorDetailActivity.class, fromSearch).setup();
            screen.pause().stop().destroy();
        }
        // No assertion follows: the test only needs the late answer to be handled to the end after
        // the screen is gone.
        waitUntil("the major answer", JobTest::requestsDone);
    }

    /**
     * The cast to V is erased, so an id whose view has another type fails with ClassCastException
     * where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    private static <V extends View> V view(MajorDetailActivity major, Class<? extends Fragment> tab, int id) {
        for (Fragment f : major.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (V) f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }
}
