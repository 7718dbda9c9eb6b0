/*
 * Drives the per-batch table editor through five paths: opening a saved table, replacing its first
 * college and saving on exit, exporting the batch as a PDF, a non-member's smart design, and
 * re-recommending at a changed score. Screens are reached by clicking rows and buttons and then
 * launching whatever intent was started. For that reason openSaved and the batch, college and name
 * helpers all depend on the RecyclerViews having bound their holders. savedColleges reads the same
 * table back from the server as a semicolon-joined string, which the tests compare against what
 * the editor shows.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.SelectPreItem;
import com.mivivel.wish.model.WishCollegeItem;
import com.mivivel.wish.utils.WishPreferences;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Build a wish table in the full per-batch editor; export a wish table as PDF. */
@Config(qualifiers = "h2000dp")
public class VolunteerPlanActivityTest extends JobTest {

    /** Opens the user's only saved table as VolunteerTable's row does, once its colleges are shown. */
    private VolunteerPlanActivity openSaved() throws Exception {
        // Goes through the table list rather than building the editor's intent, so the editor gets
        // exactly the extras the list row puts on it.
        VolunteerTableActivity table = launch(VolunteerTableActivity.class);
        RecyclerView rows = table.findViewById(R.id.recy_wish);
        waitUntil("my tables", () -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        VolunteerPlanActivity plan = launch(VolunteerPlanActivity.class, nextStarted());
        // Waits for a non-empty name as well as the slot view, since the slot can be bound before
        // its college text is set.
        waitUntil("the table", () -> college(plan, 0) != null && name(plan, 0).length() > 0);
        return plan;
    }

    /**
     * Returns the first batch row, or null while the batch list has not bound it; callers poll on
     * that null.
     */
    private static View batch(VolunteerPlanActivity plan) {
        RecyclerView batches = plan.findViewById(R.id.recy_wish_batch);
        RecyclerView.ViewHolder holder = batches.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Looks up a college slot inside the first batch's nested list. It passes null through when
     * either the batch or the slot is not bound yet.
     */
    private static View college(VolunteerPlanActivity plan, int slot) {
        View batch = batch(plan);
        RecyclerView.ViewHolder holder = batch == null ? null
                : ((RecyclerView) batch.findViewById(R.id.recy_wish_college)).findViewHolderForAdapterPosition(slot);
        return holder == null ? null : holder.itemView;
    }

    private static String name(VolunteerPlanActivity plan, int slot) {
        return ((TextView) college(plan, slot).findViewById(R.id.tv_college_name)).getText().toString();
    }

    /** The colleges of the saved table on the server, in slot order. */
    private String savedColleges(String sn, String id) throws Exception {
        // Only the first batch in the plan's list is read. Each university name is followed by a
        // semicolon, so colleges X, Y, Z give "X;Y;Z;".
        JSONObject batch = call("/api/2.0/apply4college/plan/show.json", sn, "id", id).getJSONObject("result")
                .getJSONObject("plan").getJSONArray("list").getJSONObject(0);
        StringBuilder names = new StringBuilder();
        for (Object c : batch.getJSONArray("university")) {
            names.append(((JSONObject) c).getString("name")).append(';');
        }
        return names.toString();
    }

    @Test
    public void theSavedTableIsShownAndAnEditIsSavedOnLeaving() throws Exception {
        String sn = signUpWithProfile("13800003901", 56, "河南省", 2, "600", "8000");
        String id = savedTable(sn);
        String before = savedColleges(sn, id);
        VolunteerPlanActivity plan = openSaved();
        assertTrue(before, before.startsWith(name(plan, 0) + ";"));
        plan.onBackPressed(); // nothing changed: leaves without asking
        assertTrue(plan.isFinishing());

        VolunteerPlanActivity edit = openSaved();
        college(edit, 0).findViewById(R.id.iv_college_delete).performClick();
        // Deleting slot 0's college leaves its no-data view in place. Tapping that view starts the
        // school picker for a result.
        college(edit, 0).findViewById(R.id.ll_no_data).performClick(); // fill the empty slot
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(VolunteerSelectSchoolActivity.class.getName(), pick.intent.getComponent().getClassName());
        VolunteerSelectSchoolActivity schools = launch(VolunteerSelectSchoolActivity.class, pick.intent);
        ListView list = schools.findViewById(R.id.lv_select_school);
        // Needs at least two college rows past the headers before reading rows, so the skip loop
        // below has a row to step to.
        waitUntil("the colleges", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        int row = list.getHeaderViewsCount();
        // Skips rows whose name plus ';' already occurs in the saved string, so the pick is not
        // one of the table's saved colleges.
        while (before.contains(((WishCollegeItem) list.getAdapter().getItem(row)).name + ";")) {
            row++;
        }
        String picked = ((WishCollegeItem) list.getAdapter().getItem(row)).name;
        list.performItemClick(null, row, row);
        // Robolectric does not carry the picker's result back by itself, so its result code and
        // intent are handed to the editor explicitly.
        shadowOf(edit).receiveResult(pick.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
        // Idling the main looper lets the editor handle the result and rebind slot 0 before its
        // name is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(picked, name(edit, 0));
        View slot = ((RecyclerView) college(edit, 0).findViewById(R.id.recy_wish_major)).findViewHolderForAdapterPosition(0).itemView;
        // A freshly picked college starts with an empty major slot, shown by its no-data view.
        assertTrue(slot.findViewById(R.id.rl_no_data).isShown()); // the new college's empty major slot
        slot.findViewById(R.id.rl_no_data).performClick();
        ShadowActivity.IntentForResult major = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(VolunteerSelectMajorActivity.class.getName(), major.intent.getComponent().getClassName());

        // With a change pending, back does not finish. The confirm button of the dialog that
        // appears saves, and the screen finishes only after the save.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        shownDialog(R.id.btn_name_confirm).findViewById(R.id.btn_name_confirm).performClick();
        waitUntil("the save", edit::isFinishing);
        // The regex swaps the first name and its separator for the pick, so "X;Y;Z;" with pick W
        // becomes "W;Y;Z;". The other slots must therefore be unchanged on the server.
        assertEquals(before.replaceFirst("^[^;]*;", picked + ";"), savedColleges(sn, id));
    }

    @Test
    public void theExportIsAPdfOfTheBatchsRows() throws Exception {
        savedTable(signUpWithProfile("13800004201", 56, "河南省", 2, "600", "8000"));
        VolunteerPlanActivity plan = openSaved();
        String first = name(plan, 0);
        batch(plan).findViewById(R.id.tv_export_plan_table).performClick();
        waitUntil("the document", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        byte[] pdf;
        // The document's URI is read through java.net.URL, so it must use a scheme that URL can
        // open.
        try (InputStream in = new URL(view.getData().toString()).openStream()) {
            pdf = in.readAllBytes();
        }
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be searched as a string
        // without bytes being lost or replaced.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-"));
        StringBuilder hex = new StringBuilder();
        // Each char of the first college name becomes four upper-case hex digits, so 'A' gives
        // "0041". The PDF must hold the name in that form.
        for (char c : first.toCharArray()) {
            hex.append(String.format("%04X", (int) c));
        }
        assertTrue(text.contains(hex.toString()));
    }

    @Test
    public void aSmartDesignForANonMemberShowsTheVipPromptInsteadOfTheTable() throws Exception {
        signUpWithProfile("13800003902", 56, "河南省", 2, "600", "8000");
        Bundle pre = new Bundle();
        pre.putParcelable("preItem", new SelectPreItem());
        VolunteerPlanActivity plan = launch(VolunteerPlanActivity.class, new Intent(app(), VolunteerPlanActivity.class)
                .putExtras(pre).putExtra("isVIP", false).putExtra("type", 1).putExtra("designType", 1)
                .putExtra("wishFrom", 1).putExtra("collegeData", "").putExtra("areaData", "").putExtra("majorData", "")
                .putExtra("style", 1).putExtra("batchIds", "11")); // as SelectBaokaoPre opens it
        // The right action text appearing marks that the recommendation answer has been handled.
        waitUntil("the recommendation answer", () -> plan.findViewById(R.id.action_right_txt).isShown());
        assertTrue(plan.findViewById(R.id.vip_open).isShown());
        // No batch row is bound, so the table itself is not shown.
        assertTrue(batch(plan) == null);
        click(plan.getWindow().getDecorView(), R.id.vip_open);
        assertOpenedFrom(VIPOpenActivity.class, 24);
    }

    @Test
    public void aSavedTableIsReRecommendedOnlyAtTheScoreItWasMadeWith() throws Exception {
        savedTable(signUpWithProfile("13800003904", 56, "河南省", 2, "600", "8000"));
        VolunteerPlanActivity plan = openSaved();
        // At the score the table was made with, the right action goes straight to the editor with
        // a positive college count.
        click(plan.getWindow().getDecorView(), R.id.action_right_txt);
        waitUntil("the new recommendation", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent modify = nextStarted();
        assertEquals(WishModifyActivity.class.getName(), modify.getComponent().getClassName());
        assertTrue(modify.getIntExtra("universityNum", 0) > 0);

        // Changing the stored score away from the profile's 600 makes the same action ask first.
        // Confirming then leads to the fill-in screen instead of the editor.
        WishPreferences.setUserScore(app(), "580");
        click(plan.getWindow().getDecorView(), R.id.action_right_txt);
        assertTrue(((TextView) shownDialog(R.id.dialog_message).findViewById(R.id.dialog_message)).getText().toString()
                .startsWith("您分数已经改变"));
        shownDialog(R.id.dialog_positive).findViewById(R.id.dialog_positive).performClick();
        assertEquals(FillInWishActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
