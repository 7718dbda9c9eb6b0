/*
 * Walks a signed-up user from the quick recommendation table into the wish editor, taps the first
 * wish's college, and checks that its detail screen shows the same name and a loaded admission
 * history. It then taps through to the library page and checks the college id that screen
 * receives. Each screen is launched by hand from the intent the previous one started. A wait comes
 * before every read that depends on a network answer.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

import org.junit.Test;

/** Inspect a college inside a wish table. */
public class VolunteerCollegeDetailActivityTest extends JobTest {

    @Test
    public void aWishsCollegeShowsItsHistoryAndOpensItsLibraryPage() throws Exception {
        signUpWithProfile("13800004001", 56, "河南省", 2, "600", "8000");
        // Stores the key level "11". The final assertion expects this same value as the suffix of
        // the university id.
        WishPreferences.setKeyLevel(app(), "11");
        RecommendSchoolActivity recommend = launch(RecommendSchoolActivity.class, new Intent(app(), RecommendSchoolActivity.class)
                .putExtra("levelName", "本科一批").putExtra("universityNum", 6).putExtra("majorNum", 6));
        waitUntil("the quick table", () -> recommend.findViewById(R.id.tv_modify_school).getVisibility() == View.VISIBLE);
        click(recommend.getWindow().getDecorView(), R.id.tv_modify_school);
        WishModifyActivity modify = launch(WishModifyActivity.class, nextStarted());
        View page = modify.getSupportFragmentManager().getFragments().get(0).getView();
        TextView school = page.findViewById(R.id.tv_school_name);
        waitUntil("the first wish", () -> school.getText().length() > 0);
        school.performClick();
        Intent open = nextStarted();
        assertEquals(VolunteerCollegeDetailActivity.class.getName(), open.getComponent().getClassName());

        VolunteerCollegeDetailActivity detail = launch(VolunteerCollegeDetailActivity.class, open);
        assertEquals(school.getText().toString(), text(detail, R.id.college_name));
        // The history counts as loaded only when both the no-data layout and the VIP prompt are
        // gone, so an empty or member-only answer would keep this wait from passing.
        waitUntil("its admission history", () -> detail.findViewById(R.id.enroll_nodata_lay).getVisibility() == View.GONE
                && detail.findViewById(R.id.enroll_vip_lay).getVisibility() == View.GONE);
        // The area line must name the province the user signed up with.
        assertTrue(text(detail, R.id.enroll_area_subject).contains("河南省"));

        click(detail.getWindow().getDecorView(), R.id.rl_college_detail);
        waitUntil("the library page", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent library = nextStarted();
        assertEquals(CollegeDetailActivity.class.getName(), library.getComponent().getClassName());
        // The detail screen's university id is the library page's college id with the key level
        // appended. For example, a college id of "1234" must have arrived here as "123411".
        assertEquals(open.getStringExtra("universityId"), library.getStringExtra("collegeId") + "11");
    }
}
