/*
 * Tests the expert advice screens with AuditingResultActivityTest's helpers. In the first test, a
 * table is saved with its first and sixth choices swapped, submitted, and its audit finished at
 * once through the audit step property. BaoKaoAdviceWishActivity must then mark the college now in
 * the last slot as rejected, offer colleges that are not in the plan for that slot, and lead back
 * to the table editor with the table's data. The second test checks that the batch list opens the
 * advice page with haveData false before any audit, and with the table's id and batch name once a
 * rejected audit exists.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.WishBatchItem;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/** Read expert advice and suggested alternatives. */
public class BaoKaoAdviceWishActivityTest extends JobTest {

    @After
    public void clearAuditStep() {
        System.clearProperty(AuditingResultActivityTest.AUDIT_STEP);
    }

    /** The row of the advice list whose college the experts rejected, or null. */
    private static View rejectedRow(RecyclerView list) {
        // Only rows currently laid out are children of a RecyclerView, so callers scroll first.
        // Rows without the result view, such as the two header rows, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView result = list.getChildAt(i).findViewById(R.id.tv_college_result);
            if (result != null && "不通过".equals(result.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theAdviceOnARejectedTableOffersOtherCollegesAndLeadsBackToTheTable() throws Exception {
        String sn = signUpWithProfile("13800000470", 56, "河南省", 2, "620", "5000");
        // the boldest and the safest college swapped: the last choice is no 保底 any more
        int id = AuditingResultActivityTest.savedTable(this::call, sn, colleges -> {
            // Swapping the index fields of the first and sixth college moves the boldest choice
            // into the last slot, where a safe college belongs.
            colleges.getJSONObject(0).put("index", 5);
            colleges.getJSONObject(5).put("index", 0);
        });
        call("/api/2.0/apply4college/audit/plan/submit.json", sn, "id", String.valueOf(id));
        System.setProperty(AuditingResultActivityTest.AUDIT_STEP, "0");
        AuditingResultActivity result = AuditingResultActivityTest.openResult();
        click(result.getWindow().getDecorView(), R.id.rl_advice);

        BaoKaoAdviceWishActivity advice = launch(BaoKaoAdviceWishActivity.class, nextStarted());
        RecyclerView list = advice.findViewById(R.id.recy_wish);
        // Two rows precede the six colleges, so the adapter holds 8 items.
        waitUntil("the advice", () -> list.getAdapter().getItemCount() == 2 + 6);
        // Position 2 + 5 is the sixth college; scrolling creates its row, so rejectedRow can find
        // it.
        list.scrollToPosition(2 + 5);
        waitUntil("the last choice", () -> rejectedRow(list) != null);
        // The saved plan is read back to learn which college's name now carries index 5, the slot
        // the experts reject.
        JSONArray plan = call("/api/2.0/apply4college/plan/show.json", sn, "id", String.valueOf(id))
                .getJSONObject("result").getJSONObject("plan").getJSONArray("list");
        String boldest = null;
        for (Object college : plan.getJSONObject(0).getJSONArray("university")) {
            if (((JSONObject) college).getIntValue("index") == 5) {
                boldest = ((JSONObject) college).getString("name");
            }
        }
        assertEquals(boldest, ((TextView) rejectedRow(list).findViewById(R.id.tv_college_name)).getText().toString());
        // The row's recommend button asks for replacements for that slot.
        rejectedRow(list).findViewById(R.id.tv_college_recomm).performClick();

        Intent others = nextStarted();
        assertEquals(BaoKaoRecommCollegeActivity.class.getName(), others.getComponent().getClassName());
        assertEquals(11, others.getIntExtra("levelId", 0));
        // The default of -1 makes a missing slot extra fail the check instead of matching 0.
        assertEquals(5, others.getIntExtra("universityIndex", -1));
        BaoKaoRecommCollegeActivity colleges = launch(BaoKaoRecommCollegeActivity.class, others);
        // The advice text must name the rejected college.
        assertTrue(text(colleges, R.id.tv_advice).contains(boldest));
        ListView collegeList = colleges.findViewById(R.id.college_list);
        waitUntil("other colleges", () -> collegeList.getAdapter().getCount() > collegeList.getHeaderViewsCount()
                + collegeList.getFooterViewsCount());
        // The first real row comes right after the headers and is built from the adapter without
        // layout.
        View first = collegeList.getAdapter().getView(collegeList.getHeaderViewsCount(), null, collegeList);
        String name = ((TextView) first.findViewById(R.id.tv_college_name)).getText().toString();
        assertFalse(name.isEmpty());
        // The first offered college must be new: its quoted name appears nowhere in the saved
        // plan's JSON.
        assertFalse(plan.toJSONString().contains("\"" + name + "\""));
        // The admission chance is shown as a percentage.
        assertTrue(((TextView) first.findViewById(R.id.tv_college_chance)).getText().toString().endsWith("%"));

        // Back on the advice page, the update button must reopen the editor with wishFrom 6, the
        // same id, the first batch's six choices as data and a paramsInfo parcel.
        click(advice.getWindow().getDecorView(), R.id.tv_update_wish);
        Intent update = nextStarted();
        assertEquals(VolunteerPlanActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(6, update.getIntExtra("wishFrom", 0));
        assertEquals(id, update.getIntExtra("id", 0));
        ArrayList<WishBatchItem> data = update.getParcelableArrayListExtra("data");
        assertEquals(6, data.get(0).university.size());
        assertNotNull(update.getParcelableExtra("paramsInfo"));
    }

    @Test
    public void theBatchListOpensTheAdviceOfARejectedTableOnly() throws Exception {
        String sn = signUpWithProfile("13800000471", 56, "河南省", 2, "620", "5000");
        int id = AuditingResultActivityTest.savedTable(this::call, sn, AuditingResultActivityTest.AS_RECOMMENDED);

        // At this point the table is saved but not yet submitted, so no advice exists.
        BaoKaoAdviceActivity batches = launch(BaoKaoAdviceActivity.class);
        ListView list = batches.findViewById(R.id.lv_batch);
        int first = list.getHeaderViewsCount();
        waitUntil("the batches", () -> list.getAdapter().getCount() > first + list.getFooterViewsCount() && list.isEnabled());
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        // peekNextStartedActivity leaves the intent in the queue, so nextStarted below still
        // returns it.
        waitUntil("the advice page", () -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Intent none = nextStarted();
        assertEquals(BaoKaoAdviceWishActivity.class.getName(), none.getComponent().getClassName());
        // The default of true makes a missing extra fail the check; only an explicit false passes.
        assertFalse(none.getBooleanExtra("haveData", true));
        BaoKaoAdviceWishActivity empty = launch(BaoKaoAdviceWishActivity.class, none);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data).getVisibility());

        call("/api/2.0/apply4college/audit/plan/submit.json", sn, "id", String.valueOf(id));
        System.setProperty(AuditingResultActivityTest.AUDIT_STEP, "0");
        // The second click waits until the list is enabled again after the first click's round
        // trip.
        waitUntil("the list", list::isEnabled);
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        waitUntil("the advice page", () -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        Intent advice = nextStarted();
        // Here the default of false works the other way, so only an explicit true passes.
        assertTrue(advice.getBooleanExtra("haveData", false));
        assertEquals(id, advice.getIntExtra("id", 0));
        assertEquals("本科一批", advice.getStringExtra("levelName"));
    }
}
