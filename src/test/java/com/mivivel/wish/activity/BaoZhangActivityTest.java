/*
 * Tests the admission-guarantee flow from the batch list into the insure screen. Both tests save a
 * wish table through AuditingResultActivityTest helpers. The first submits it for audit and sets
 * the AUDIT_STEP system property to "0" before tapping the first batch; the second taps first and
 * submits later. After the tap, each test inspects the dialogs shown and the activity started
 * next. The @After hook clears the property so it does not leak into later tests in the same JVM.
 * shadowStarted only peeks at the started-activity queue, so a later nextStarted still finds the
 * intent.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.BatchItem;
import com.mivivel.wish.model.WishPlanItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Buy admission guarantee for a plan (录取保障/参保). */
public class BaoZhangActivityTest extends JobTest {

    @After
    public void clearAuditStep() {
        // System properties are process-wide, so the audit step set inside a test is removed after
        // each one.
        System.clearProperty(AuditingResultActivityTest.AUDIT_STEP);
    }

    /** Taps the batch of 本科一批 once the list has it. */
    private static void tapFirstBatch(BaoZhangActivity screen) throws Exception {
        ListView list = screen.findViewById(R.id.lv_batch);
        // Adapter positions count header views, so the first batch sits at index headerCount; with
        // one header, 本科一批 is at position 1.
        int first = list.getHeaderViewsCount();
        // More rows than headers plus footers means at least one real batch has arrived; the list
        // must also be enabled before it is tapped.
        waitUntil("the batches", () -> list.getAdapter().getCount() > first + list.getFooterViewsCount()
                && list.isEnabled());
        // The row is built from the adapter so its labels can be read, and the same view is passed
        // to performItemClick.
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("本科一批", ((TextView) row.findViewById(R.id.tv_level_name)).getText().toString());
        // An end-time label ending in 结束 shows that the batch carries the end of its window.
        assertTrue(((TextView) row.findViewById(R.id.tv_end_time)).getText().toString().endsWith("结束"));
        list.performItemClick(row, first, 0);
    }

    /**
     * Returns the text of the first shown dialog that has a dialog_message view and is still
     * showing, or null; a dialog that was already dismissed does not count.
     */
    private static String dialogMessage() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.dialog_message);
            if (message != null && dialog.isShowing()) {
                return message.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void theGuaranteeOfAPassedTableOpensWithinItsWindow() throws Exception {
        String sn = signUpWithProfile("13800000480", 56, "河南省", 2, "740", "100");
        int id = AuditingResultActivityTest.savedTable(this::call, sn, AuditingResultActivityTest.AS_RECOMMENDED);
        // Submitting the saved table by id, together with AUDIT_STEP "0", is what this test treats
        // as a passed table.
        call("/api/2.0/apply4college/audit/plan/submit.json", sn, "id", String.valueOf(id));
        System.setProperty(AuditingResultActivityTest.AUDIT_STEP, "0");

        BaoZhangActivity guarantee = launch(BaoZhangActivity.class);
        tapFirstBatch(guarantee);
        // the seed's window (batches.json insure) lies around today
        waitUntil("the next page", () -> shadowStarted() != null);
        // No dialog message means the tap was not refused.
        assertNull(dialogMessage());
        Intent passed = nextStarted();
        assertEquals(CanBaoActivity.class.getName(), passed.getComponent().getClassName());
        // haveData true separates this page from the empty page reached in the next test.
        assertTrue(passed.getBooleanExtra("haveData", false));
    }

    @Test
    public void withoutAnAuditedTableOrAMembershipNothingIsInsured() throws Exception {
        String sn = signUpWithProfile("13800000481", 56, "河南省", 2, "740", "100");
        int id = AuditingResultActivityTest.savedTable(this::call, sn, AuditingResultActivityTest.AS_RECOMMENDED);

        // a table that was only saved: the empty page, which leads to the audit
        BaoZhangActivity guarantee = launch(BaoZhangActivity.class);
        tapFirstBatch(guarantee);
        waitUntil("the next page", () -> shadowStarted() != null);
        Intent empty = nextStarted();
        assertEquals(CanBaoActivity.class.getName(), empty.getComponent().getClassName());
        CanBaoActivity none = launch(CanBaoActivity.class, empty);
        // The visible no_data view marks the empty page for a table that was only saved.
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_data).getVisibility());
        click(none.getWindow().getDecorView(), R.id.submit_button);
        assertEquals(AuditingActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a passed table, opened as the list does inside the window: a non-member is refused
        call("/api/2.0/apply4college/audit/plan/submit.json", sn, "id", String.valueOf(id));
        System.setProperty(AuditingResultActivityTest.AUDIT_STEP, "0");
        JSONObject item = AuditingResultActivityTest.planItem(this::call, sn);
        // The same status is checked again at the end to show that the refusal left the plan item
        // unchanged.
        assertEquals(19, item.getIntValue("status"));
        // The first detail entry of project 7's levels stands in as the batch the list would pass.
        JSONObject batch = call("/api/2.0/data4college/project/level.json", sn, "projectId", "7")
                .getJSONObject("result").getJSONArray("detail").getJSONObject(0);
        // The extras are built by parsing the server JSON into WishPlanItem and BatchItem with
        // fastjson, so the screen gets model objects of the same shape.
        Intent passed = new Intent(app(), CanBaoActivity.class).putExtra("haveData", true)
                .putExtra("wishPlanItem", JSON.parseObject(item.toJSONString(), WishPlanItem.class))
                .putExtra("batchItem", JSON.parseObject(batch.toJSONString(), BatchItem.class));
        CanBaoActivity insure = launch(CanBaoActivity.class, passed);
        assertEquals("我的志愿表", text(insure, R.id.tv_wish_name));
        click(insure.getWindow().getDecorView(), R.id.btn_sure);
        // The refusal is visible only as a toast; no next screen starts and the status stays the
        // same.
        waitUntil("the refusal", () -> "录取保障是VIP服务，请先开通VIP".equals(toastText()));
        assertNull(nextStarted());
        assertEquals(19, AuditingResultActivityTest.planItem(this::call, sn).getIntValue("status"));
    }

    private static Intent shadowStarted() {
        // Peeks at the application's next started activity without removing it.
        return org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity();
    }
}
