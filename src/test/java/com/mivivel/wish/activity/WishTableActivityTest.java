/*
 * Covers the v3 table screen as the my-plan screen opens it. The main test builds an AI plan
 * through the API, marks it completed and opens it. It then changes the plan on the server and
 * resumes the screen to see the reload, exports a PDF, and opens the rank-range screen. The other
 * tests check the AI button with no plan, and that modify and export start nothing after the load
 * fails.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** View my v3 wish tables and rank ranges (as MyPlan opens them); export one. */
public class WishTableActivityTest extends JobTest {

    @Test
    public void mySavedAiTableIsShownAndExportsAsPdf() throws Exception {
        String sn = signUpWithProfile("13800005501", 56, "河南省", 2, "600", "8000");
        // The recommend call returns a whole plan. Its id and first batch are kept for the updates
        // and the slot-letter check below.
        JSONObject plan = call("/api/3.0/apply4college/recommend/universityRecommend.json", sn, "levelId", "11", "type", "2")
                .getJSONObject("result").getJSONObject("plan");
        String id = plan.getString("id");
        // The plan is marked completed with source 1. The intent the AI button starts is expected
        // to carry that source as "1".
        call("/api/3.0/apply4college/plan/update.json", sn, "levelId", "11", "type", "2", "id", id, "isCompleted", "1",
                "source", "1");

        MyPlanActivity mine = launch(MyPlanActivity.class);
        waitUntil("the last change", () -> text(mine, R.id.tv_ai_time).startsWith("最后修改时间："));
        click(mine.getWindow().getDecorView(), R.id.btn_ai);
        Intent open = nextStarted();
        assertEquals(WishTableActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("source"));

        // Built with an ActivityController rather than launched, so the same screen can be paused
        // and resumed later.
        ActivityController<WishTableActivity> screen = Robolectric.buildActivity(WishTableActivity.class, open).setup();
        WishTableActivity table = screen.get();
        TabLayout tabs = table.findViewById(R.id.toolbar_tab);
        waitUntil("my AI table", () -> tabs.getTabCount() == 1);
        ExpandableListView colleges = table.findViewById(R.id.elv_plan);
        waitUntil("its colleges", () -> colleges.getExpandableListAdapter() != null
                && colleges.getExpandableListAdapter().getGroupCount() > 0);
        JSONObject batch = plan.getJSONArray("list").getJSONObject(0);
        String third = batch.getJSONArray("university").getJSONObject(2).getString("name");
        // Removing the second university turns A, B, C, ... into A, C, .... The row at group 1
        // must then read "C " plus the third name, keeping the slot letter rather than renumbering
        // to B.
        batch.getJSONArray("university").remove(1); // slot B emptied elsewhere; the table lists slots A, C, ...
        call("/api/3.0/apply4college/plan/update.json", sn, "levelId", "11", "type", "2", "id", id, "program", "[" + batch + "]");
        // Pausing and resuming makes the screen load the table again, which is how the server-side
        // change reaches it.
        screen.pause().resume(); // coming back to the table loads it again
        // The group view is built straight from the adapter, so the check does not depend on the
        // row being on screen.
        Supplier<String> second = () -> ((TextView) colleges.getExpandableListAdapter().getGroupView(1, true, null, colleges)
                .findViewById(R.id.tv_university_name)).getText().toString();
        waitUntil("the table again", () -> second.get().endsWith(third));
        assertEquals("C " + third, second.get());
        assertEquals(1, colleges.getFooterViewsCount());

        click(table.getWindow().getDecorView(), R.id.tv_export_plan_table);
        waitUntil("the document", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        try (InputStream in = new URL(view.getData().toString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        }

        // Modify passes the plan id as an int extra to the rank-range screen. For this non-member,
        // that screen must show its no-VIP layout.
        click(table.getWindow().getDecorView(), R.id.tv_modify);
        Intent ranks = nextStarted();
        assertEquals(WishTableOperationActivity.class.getName(), ranks.getComponent().getClassName());
        assertEquals(Integer.parseInt(id), ranks.getIntExtra("id", 0));
        WishTableOperationActivity operation = launch(WishTableOperationActivity.class, ranks);
        ListView wishes = operation.findViewById(R.id.wish_school_list);
        waitUntil("the rank ranges", () -> wishes.getAdapter().getCount() > 0);
        assertTrue(operation.findViewById(R.id.ll_no_vip).isShown()); // a non-member of a charging project
    }

    @Test
    public void withoutAPlanTheAiButtonOpensTheFillInScreen() throws Exception {
        signUpWithProfile("13800005503", 56, "河南省", 2, "600", "8000");
        MyPlanActivity mine = launch(MyPlanActivity.class);
        // The latest dialog right after launch is the loading one. Once it is gone the screen's
        // loads have finished, so the AI button acts on the settled no-plan state.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("the last changes", () -> !loading.isShowing());
        click(mine.getWindow().getDecorView(), R.id.btn_ai);
        assertEquals(FillInWishActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void modifyAndExportAfterAFailedLoadOpenNothing() throws Exception {
        String sn = signUpWithProfile("13800005502", 56, "河南省", 2, "600", "8000");
        // With the session expired the load fails, so the screen shows its empty view and neither
        // button below may start an activity.
        server.store().expireSession(sn); // the tables can't be had: the screen shows its empty view
        Intent open = new Intent(app(), WishTableActivity.class).putExtra("source", "1");
        WishTableActivity table = launch(WishTableActivity.class, open);
        waitUntil("the failed load", () -> table.findViewById(R.id.empty_view).isShown());
        click(table.getWindow().getDecorView(), R.id.tv_modify);
        click(table.getWindow().getDecorView(), R.id.tv_export_plan_table);
        assertNull(nextStarted());
    }
}
