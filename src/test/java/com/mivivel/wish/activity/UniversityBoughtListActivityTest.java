/*
 * Orders a college unlock for batch 11 through the API without paying. The bought-colleges screen
 * must then show its empty view and an adapter with no rows.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.view.NestListView;

import org.junit.Test;

/** See the colleges I have bought. */
public class UniversityBoughtListActivityTest extends JobTest {

    @Test
    public void anUnpaidUnlockOrderBuysNothingSoTheListStaysEmpty() throws Exception {
        String sn = signUpWithProfile("13800000052", 56, "河南省", 2, "600", "8000");
        call("/api/3.0/biz/item/university/item.json", sn, "levelId", "11", "universityId", "102011"); // the unlock ordered, not paid

        UniversityBoughtListActivity bought = launch(UniversityBoughtListActivity.class);
        // The empty view turning visible marks that the list's answer has arrived, so the count is
        // read only after that.
        waitUntil("the answer", () -> bought.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        NestListView list = bought.findViewById(R.id.university_list);
        assertEquals(0, list.getAdapter().getCount());
    }
}
