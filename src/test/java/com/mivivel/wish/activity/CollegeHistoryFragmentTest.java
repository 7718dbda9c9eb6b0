/*
 * Tests the history page (tab 3) of the college detail for a province with admission data and for
 * one without. It also checks that no loading dialog is left showing once that page has sent its
 * request. Each test opens college 1001 through CollegeProfileFragmentTest helpers and reads
 * visibility through visible, which looks views up inside CollegeHistoryFragment. The first test
 * also reads the history API directly for another college's 专科 rows.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** See a college's admission history (投档/录取/per-major). */
public class CollegeHistoryFragmentTest extends JobTest {

    @Test
    public void theHistoryTabShowsTheCollegesTablesWhereTheDataIsReady() throws Exception {
        String sn = signUpWithProfile("13800000026", 56, "河南省", 2, "600", "8000");
        CollegeDetailActivity detail = CollegeProfileFragmentTest.open("1001", null);
        CollegeProfileFragmentTest.showTab(detail, 3);
        // The 投档 no-data block hiding marks the answer's arrival before the tables are checked.
        waitUntil("the admission tables", () -> !visible(detail, R.id.toudang_no_data_lay));
        assertEquals(true, visible(detail, R.id.toudang_excel));
        assertEquals(true, visible(detail, R.id.enroll_excel));
        // The enroll table is shown without its VIP block for this user.
        assertEquals(false, visible(detail, R.id.enroll_vip_lay));
        assertEquals(true, visible(detail, R.id.college_filter));
        // the 专科 rows carry plausible lowest ranks, not billions
        String rank = call("/api/2.0/data4college/university/history/index.json", sn, "refUniversityId", "1037")
                .getJSONObject("result").getJSONArray("toudang").getJSONObject(0).getString("zuidiweici");
        // zuidiweici is parsed as a long and must be below five million, so a value in the
        // billions fails, and a non-numeric one throws NumberFormatException.
        assertTrue(rank, Long.parseLong(rank) < 5_000_000);
    }

    @Test
    public void aProvinceWithoutAdmissionDataGetsNoTables() throws Exception {
        signUpWithProfile("13800000027", 41, "北京市", 2, "600", "8000");
        CollegeDetailActivity detail = CollegeProfileFragmentTest.open("1001", null);
        CollegeProfileFragmentTest.showTab(detail, 3);
        // The filter hiding marks the no-data answer; after it, all three no-data blocks must be
        // visible.
        waitUntil("the no-data answer", () -> !visible(detail, R.id.college_filter));
        assertEquals(true, visible(detail, R.id.toudang_no_data_lay));
        assertEquals(true, visible(detail, R.id.enroll_no_data_lay));
        assertEquals(true, visible(detail, R.id.major_no_data_lay));
        assertEquals(false, visible(detail, R.id.toudang_excel));
    }

    @Test
    public void noLoadingDialogStaysOnceTheHistoryTabHasAsked() throws Exception {
        signUpWithProfile("13800002501", 41, "北京市", 2, "600", "8000");
        CollegeDetailActivity detail = CollegeProfileFragmentTest.open("1001", null);
        // Waiting for the first tabs' requests first means that a dialog still showing later
        // belongs to the history page's request.
        waitUntil("the first tabs' answers", JobTest::requestsDone);
        CollegeProfileFragmentTest.showTab(detail, 3);
        waitUntil("the no-data answer", () -> !visible(detail, R.id.college_filter));
        // Dialogs that were shown and dismissed are fine; only one still showing fails the test.
        assertTrue("a dialog stays", ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private static boolean visible(CollegeDetailActivity detail, int id) {
        return CollegeProfileFragmentTest.view(detail, CollegeHistoryFragment.class, id).getVisibility() == View.VISIBLE;
    }
}
