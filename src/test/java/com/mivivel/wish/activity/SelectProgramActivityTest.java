/*
 * Drives the program-selection screen for batch 11: it waits for the saved table to be listed,
 * submits, and checks that the screen finishes and starts IntelligentIntroActivity with from=8. It
 * then calls the recommendation endpoint directly with two major-class ids and checks that each
 * returned college carries one of them.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** Smart wish design from my preferences (its entry from an audit result, behind the VIP check). */
public class SelectProgramActivityTest extends JobTest {

    @Test
    public void resubmittingListsTheBatchsTablesAndSmartDesignStaysBehindVip() throws Exception {
        String sn = signUpWithProfile("13800004301", 56, "河南省", 2, "600", "8000");
        // One saved table is why the list below is expected to hold exactly one entry.
        savedTable(sn);
        SelectProgramActivity select = launch(SelectProgramActivity.class,
                new Intent(app(), SelectProgramActivity.class).putExtra("level", 11)); // as AuditingResult's 重新提交
        ListView plans = select.findViewById(R.id.lv_content);
        waitUntil("the batch's tables", () -> plans.getAdapter().getCount() == 1);

        click(select.getWindow().getDecorView(), R.id.submit_button);
        // The wait is on isFinishing because the screen leaves only after the membership check
        // answers.
        waitUntil("the membership check", select::isFinishing);
        Intent next = nextStarted();
        assertEquals(IntelligentIntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("from", 0));

        // the design by major classes as SelectMajorActivity sends them (the user's one free use)
        JSONArray colleges = call("/api/2.0/apply4college/recommend/university.json", sn, "style", "2", "levelIds", "11",
                "majorIds", "0807,0809").getJSONObject("result").getJSONObject("plan").getJSONArray("list")
                .getJSONObject(0).getJSONArray("university");
        assertFalse(colleges.isEmpty());
        // The regex matches a majorId of 0807 or 0809 written as a JSON string, which are the two
        // ids sent in majorIds.
        for (Object c : colleges) {
            assertTrue(c.toString(), c.toString().matches(".*\"majorId\":\"080[79].*"));
        }
    }
}
