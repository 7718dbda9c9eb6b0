/*
 * Follows a college's major list into a single major's screen for a user with a score, and opens
 * that screen directly for a user without one. With a score, the plan rows show the year label and
 * a VIP placeholder for the chance, and the complete-score prompt is hidden. Without a score, the
 * prompt is shown and starts CompleteScoreActivity for a result with request code 1000. The major
 * name and the college's id and name travel as intent extras that the tests read back.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.view.XExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** See a college's majors and my chance per major (the chance is for members). */
public class CollegeMajorActivityTest extends JobTest {

    @Test
    public void aMajorOfTheCollegeShowsItsPlanWithTheChanceBehindTheVipGate() throws Exception {
        signUpWithProfile("13800000030", 56, "河南省", 2, "600", "8000");
        CollegeDetailActivity detail = CollegeProfileFragmentTest.open("1001", null);
        CollegeProfileFragmentTest.showTab(detail, 2);
        XExpandableListView majors = CollegeProfileFragmentTest.view(detail, CollegeMajorFragment.class, R.id.major_list);
        waitUntil("the college's majors", () -> majors.getExpandableListAdapter().getGroupCount() > 0);
        // The intent checked below has to carry this name, so the test waits for the header to
        // show it before clicking.
        waitUntil("the college's name", () -> "北京大学".equals(text(detail, R.id.college_name)));
        // Expanding group 0 puts its first child in the flat row right after the group, at header
        // count plus 1, so the click lands on a major and not on the group.
        majors.expandGroup(0);
        majors.performItemClick(null, majors.getHeaderViewsCount() + 1, 0);
        Intent open = nextStarted();
        assertEquals(CollegeMajorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("collegeId"));
        assertEquals("北京大学", open.getStringExtra("collegeName"));

        CollegeMajorActivity major = launch(CollegeMajorActivity.class, open);
        ListView rows = major.findViewById(R.id.major_list);
        waitUntil("the major's plan", () -> rows.getAdapter().getCount() > 0);
        waitUntil("the major's summary", () -> text(major, R.id.profile_base_txt).length() > 0);
        // The title is compared with the extra instead of a fixed name, so the test holds
        // whichever major comes first.
        assertEquals(open.getStringExtra("majorName"), text(major, R.id.major_name));
        ListAdapter adapter = rows.getAdapter();
        View row = adapter.getView(0, null, rows);
        // For this non-member the chance column shows the VIP placeholder, and the plan year label
        // reads 2024年计划招.
        assertEquals("VIP可见", ((TextView) row.findViewById(R.id.major_enroll_chance)).getText().toString());
        assertEquals("2024年计划招", ((TextView) row.findViewById(R.id.tv_year_name)).getText().toString());
        // The row's name only has to start with the major name, so extra text after it is allowed.
        assertTrue(((TextView) row.findViewById(R.id.major_name)).getText().toString()
                .startsWith(open.getStringExtra("majorName")));
        // The complete-score prompt stays hidden because this user signed up with a score.
        assertEquals(View.GONE, major.findViewById(R.id.complete_info).getVisibility());
    }

    @Test
    public void withoutAScoreTheScreenAsksForIt() throws Exception {
        signUpWithoutScore("13800000035", 56, "河南省", 2);
        // The screen is opened directly with the extras the major list passes, so no detail screen
        // is needed.
        Intent open = new Intent(app(), CollegeMajorActivity.class).putExtra("majorId", "080901")
                .putExtra("collegeId", "1001").putExtra("majorName", "计算机科学与技术").putExtra("collegeName", "北京大学");
        CollegeMajorActivity major = launch(CollegeMajorActivity.class, open);
        ListView rows = major.findViewById(R.id.major_list);
        waitUntil("the major's plan", () -> rows.getAdapter().getCount() > 0);
        // Without a score the plan still loads, and the complete-score prompt is shown.
        assertEquals(View.VISIBLE, major.findViewById(R.id.complete_info).getVisibility());
        click(major.getWindow().getDecorView(), R.id.complete_info);
        ShadowActivity.IntentForResult ask = shadowOf(major).getNextStartedActivityForResult();
        assertEquals(CompleteScoreActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The score screen is started for a result with request code 1000, so its answer returns
        // to this screen.
        assertEquals(1000, ask.requestCode);
    }
}
