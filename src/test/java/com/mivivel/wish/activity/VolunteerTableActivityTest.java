/*
 * Saves two tables for one user and submits one of them for audit through the API. It then works
 * the table list: opening the user's own table, failing to delete the audited one, and deleting
 * the other after confirmation. Deletion is checked both in the list and on the server.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import java.lang.reflect.Field;

import org.junit.Test;

/** Manage my wish tables (list / open / delete). */
public class VolunteerTableActivityTest extends JobTest {

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_volunteer_name))
                .getText().toString();
    }

    /** Swipes a row away as the user's finger does (the list's ItemTouchHelper callback). */
    private static void swipe(RecyclerView list, int row) throws Exception {
        // ItemTouchHelper registers itself as an item decoration when attached, so the first
        // decoration is taken to be it. Its private callback is reached by reflection, and
        // onSwiped is called directly instead of faking a touch drag.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(row),
                ItemTouchHelper.START);
    }

    @Test
    public void savedTablesAreListedOpenedAndDeletedButAnAuditedOneStays() throws Exception {
        String sn = signUpWithProfile("13800004101", 56, "河南省", 2, "600", "8000");
        String first = savedTable(sn);
        String audited = savedTable(sn);
        call("/api/2.0/apply4college/audit/plan/submit.json", sn, "id", audited);

        VolunteerTableActivity table = launch(VolunteerTableActivity.class);
        RecyclerView list = table.findViewById(R.id.recy_wish);
        // Waits for both rows to exist and for the second to be bound, since name() reads bound
        // holders.
        waitUntil("my tables", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        // The list order is not assumed. The row whose name ends with the first table's id is the
        // one opened and later deleted.
        int mine = name(list, 0).endsWith(first) ? 0 : 1;
        assertTrue(name(list, mine).endsWith(first));

        list.findViewHolderForAdapterPosition(mine).itemView.performClick();
        Intent open = nextStarted();
        assertEquals(VolunteerPlanActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Integer.parseInt(first), open.getIntExtra("id", 0));
        assertEquals(2, open.getIntExtra("wishFrom", 0));
        assertTrue(open.getBooleanExtra("canUpdate", false));

        // 1 - mine is the audited row. Swiping it only toasts and leaves both rows.
        swipe(list, 1 - mine);
        assertEquals(table.getString(R.string.not_delete_program), toastText());
        assertEquals(2, list.getAdapter().getItemCount());

        // Swiping the user's own row asks first. After the success toast, the list and the server
        // index each hold one table, and the deleted one reports status 0.
        swipe(list, mine);
        shownDialog(R.id.dialog_positive).findViewById(R.id.dialog_positive).performClick();
        waitUntil("the deletion", () -> table.getString(R.string.delete_success).equals(toastText()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, call("/api/2.0/apply4college/plan/index.json", sn).getJSONObject("result").getJSONArray("list").size());
        assertEquals(0, call("/api/2.0/apply4college/plan/show.json", sn, "id", first).getIntValue("status"));
    }
}
