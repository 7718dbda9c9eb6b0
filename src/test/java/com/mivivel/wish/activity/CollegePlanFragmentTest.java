/*
 * Drives the enrollment-plan tab of the college detail screen for a signed-up user. It opens
 * college 1001, moves the pager to index 4, and waits for the major list to fill. It then checks
 * the row count, the numeric plan count and the title. Finally it taps the first row's chance
 * cell, confirms the dialog that appears, and expects the VIP screen to start.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** See a college's enrollment plan (the chance per major is for members). */
public class CollegePlanFragmentTest extends JobTest {

    @Test
    public void thePlanListsTheMajorsAndTheChanceOpensTheVipOfferForANonMember() throws Exception {
        signUpWithProfile("13800000029", 56, "河南省", 2, "600", "8000");
        CollegeDetailActivity detail = CollegeProfileFragmentTest.open("1001", null);
        CollegeProfileFragmentTest.showTab(detail, 4);
        RecyclerView majors = CollegeProfileFragmentTest.view(detail, CollegePlanFragment.class, R.id.rcv_major);
        // The rows come from the server, so the test waits for a non-empty adapter before it
        // checks the exact count of 14.
        waitUntil("the planned majors", () -> majors.getAdapter().getItemCount() > 0);
        assertEquals(14, majors.getAdapter().getItemCount());
        TextView planned = CollegeProfileFragmentTest.view(detail, CollegePlanFragment.class, R.id.college_plan_num);
        assertTrue(planned.getText().toString().matches("\\d+"));
        TextView title = CollegeProfileFragmentTest.view(detail, CollegePlanFragment.class, R.id.project_id);
        assertEquals("2024招生计划", title.getText().toString());

        // A RecyclerView has no attached view holders until it has been measured and laid out, so
        // without this pass findViewHolderForAdapterPosition(0) would return null.
        majors.measure(0, 0);
        majors.layout(0, 0, 1000, 2000);
        TextView chance = majors.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_probability);
        // Here the chance cell shows a label rather than a number, and tapping it opens the dialog
        // that getLatestDialog reads below.
        assertEquals("查看", chance.getText().toString());
        chance.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.dialog_positive).performClick();
        assertOpenedFrom(VIPOpenActivity.class, 14);
    }
}
