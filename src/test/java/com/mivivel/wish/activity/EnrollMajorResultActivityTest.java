/*
 * Follows a row of the college admission list into the per-major screen. The college comes from
 * the same autocomplete call the college test uses, and the college screen is launched with it. A
 * click on a major row must start EnrollMajorResultActivity, whose year table then has to appear
 * with the college's name in its title.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.EnrollCollegeItem;

import org.junit.Test;

/** Look up a major's past admission scores at a college. */
public class EnrollMajorResultActivityTest extends JobTest {

    @Test
    public void aMajorRowOfTheCollegesAdmissionsShowsThatMajorsYears() throws Exception {
        String sn = signUpWithProfile("13800000031", 56, "河南省", 2, "600", "8000");
        EnrollCollegeItem zzu = call("/api/2.0/admission/suggestion/autocomplete/university.json", sn, "keyword", "郑州大学",
                "type", "3", "projectId", "7").getJSONObject("result").getJSONArray("list").getJSONObject(0)
                .toJavaObject(EnrollCollegeItem.class);
        EnrollCollegeResultActivity data = launch(EnrollCollegeResultActivity.class,
                new Intent(app(), EnrollCollegeResultActivity.class).putExtra("collegeItem", zzu));
        ListView majors = data.findViewById(R.id.major_listview);
        // At least two rows are needed because the click below targets position 1.
        waitUntil("the majors", () -> majors.getAdapter().getCount() > 1);
        majors.performItemClick(null, 1, 1);
        Intent open = nextStarted();
        assertEquals(EnrollMajorResultActivity.class.getName(), open.getComponent().getClassName());

        EnrollMajorResultActivity major = launch(EnrollMajorResultActivity.class, open);
        waitUntil("the major's years", () -> major.findViewById(R.id.enroll_lay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, major.findViewById(R.id.enroll_nodata_lay).getVisibility());
        // The title text is passed as the failure message, so a mismatch shows what the screen
        // displayed.
        assertTrue(text(major, R.id.enroll_title), text(major, R.id.enroll_title).contains("郑州大学"));
    }
}
