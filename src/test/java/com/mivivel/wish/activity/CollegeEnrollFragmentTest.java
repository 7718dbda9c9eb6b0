/*
 * Checks the enrollment-chart page of the college detail for two profiles. A non-member in 河南省
 * sees the score chart and the VIP gate with an empty chance text, and the gate's button opens VIP
 * purchase. A user in 浙江省 gets no chart page, which leaves the pager with four pages and the
 * history page's 投档 block hidden. view finds views inside CollegeEnrollFragment through
 * CollegeProfileFragmentTest.view.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** See a college's admission charts and my chance (the chance is for members). */
public class CollegeEnrollFragmentTest extends JobTest {

    @Test
    public void aNonMemberSeesTheChartsAndTheVipGateInsteadOfTheChance() throws Exception {
        signUpWithProfile("13800000028", 56, "河南省", 2, "600", "8000");
        CollegeDetailActivity detail = CollegeProfileFragmentTest.open("1001", null);
        // The no-data block going away marks the chart answer's arrival; only then are the chart
        // and gate visibility worth checking.
        waitUntil("the charts", () -> view(detail, R.id.score_no_data_lay).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(detail, R.id.score_chart).getVisibility());
        assertEquals(View.VISIBLE, view(detail, R.id.vip_lay).getVisibility());
        // For a non-member the chance text stays empty.
        assertEquals("", ((TextView) view(detail, R.id.probability_descrip)).getText().toString());

        view(detail, R.id.vip_open).performClick();
        assertOpenedFrom(VIPOpenActivity.class, 3);
    }

    @Test
    public void aZhejiangUserHasNoChartsTab() throws Exception {
        signUpWithProfile("13800000036", 50, "浙江省", 3, "600", "8000");
        CollegeDetailActivity detail = CollegeProfileFragmentTest.open("1011", null);
        // No attached fragment may be the enroll page, and the pager count of 4 confirms that the
        // tab is left out.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof CollegeEnrollFragment);
        }
        assertEquals(4, ((ViewPager) detail.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(View.GONE, CollegeProfileFragmentTest.view(detail, CollegeHistoryFragment.class, R.id.toudang_lay)
                .getVisibility());
    }

    private static View view(CollegeDetailActivity detail, int id) {
        return CollegeProfileFragmentTest.view(detail, CollegeEnrollFragment.class, id);
    }
}
