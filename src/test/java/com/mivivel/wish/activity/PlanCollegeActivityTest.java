/*
 * Browses enrollment plans by college, reached from the plan screen. The first test opens project
 * 7's college list, opens the first college's majors and checks that its chance link leads to the
 * VIP offer. The second test applies the batch, province and advice filters through the drop-down
 * menu and compares the rows with the unfiltered list. The filter helper drives the menu the way a
 * user does, and the rows helper reads one text from each laid-out row, skipping the refresh
 * header. The other plan tests reuse both helpers.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dropmenu.DropDownMenu;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Browse enrollment plans by college. */
@Config(qualifiers = "h2000dp") // a tall screen: the whole first page in view
public class PlanCollegeActivityTest extends JobTest {

    @Test
    public void theCollegePlansOpenAPlansMajorsAndTheChanceStaysBehindVip() throws Exception {
        // Signs up a user with a profile before the plan screen loads its project.
        signUpWithProfile("13800000034", 56, "河南省", 2, "600", "8000");
        PlanActivity plan = launch(PlanActivity.class);
        // The college button is usable only once the project has loaded and the title shows its
        // year.
        waitUntil("the project", () -> plan.findViewById(R.id.plan_college).isEnabled() && text(plan, R.id.plan_title).contains("年"));
        click(plan.getWindow().getDecorView(), R.id.plan_college);
        Intent open = nextStarted();
        assertEquals(PlanCollegeActivity.class.getName(), open.getComponent().getClassName());
        // The plan screen passes project 7 to the college list.
        assertEquals(7, open.getIntExtra("projectId", 0));

        PlanCollegeActivity colleges = launch(PlanCollegeActivity.class, open);
        // More than three rows means the first page has loaded.
        waitUntil("the plans", () -> rows(colleges, R.id.college_name).size() > 3);
        // Without VIP, the first row's code column shows this label instead of a code.
        assertEquals("VIP可见", rows(colleges, R.id.college_code).get(0));
        RecyclerView list = colleges.findViewById(R.id.college_list);
        // Adapter position 0 is the refresh header, so position 1 is the first college, which
        // rows() returns at index 0.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = nextStarted();
        assertEquals(PlanCollegeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(rows(colleges, R.id.college_name).get(0), detail.getStringExtra("value"));

        PlanCollegeDetailActivity college = launch(PlanCollegeDetailActivity.class, detail);
        RecyclerView majors = college.findViewById(R.id.rcv_major);
        waitUntil("its majors", () -> majors.getAdapter() != null && majors.getAdapter().getItemCount() > 0);
        // The assertion message shows the actual total-plan text if it does not match.
        assertTrue(text(college, R.id.tv_total_plan), text(college, R.id.tv_total_plan).matches("总计划: \\d+人"));
        assertEquals("查看", text(college, R.id.tv_college_probability));
        click(college.getWindow().getDecorView(), R.id.tv_college_probability);
        // Confirming the dialog should lead to the VIP screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertOpenedFrom(VIPOpenActivity.class, 9);
    }

    @Test
    public void batchProvinceAndAdviceFiltersGiveDifferentRows() throws Exception {
        signUpWithProfile("13800000134", 56, "河南省", 2, "600", "8000");
        // Launched directly with project 7, the same project the plan screen passes.
        PlanCollegeActivity colleges = launch(PlanCollegeActivity.class,
                new Intent(app(), PlanCollegeActivity.class).putExtra("projectId", 7));
        waitUntil("the plans", () -> rows(colleges, R.id.college_name).size() > 3);
        // The unfiltered rows serve as the baseline that each filter must change and each reset
        // must restore.
        List<String> all = rows(colleges, R.id.college_name);

        filter(colleges, 0, 2); // 本科二批
        // This waits for the rows to differ from the baseline, since the filtered answer arrives
        // asynchronously.
        waitUntil("the 本科二批 plans", () -> !rows(colleges, R.id.college_name).equals(all));
        for (String level : rows(colleges, R.id.college_level)) {
            assertEquals("本科二批", level);
        }

        // Row 0 of each menu clears that filter, so the baseline must come back before the next
        // filter.
        filter(colleges, 0, 0); // 不限 again
        waitUntil("all plans", () -> rows(colleges, R.id.college_name).equals(all));
        filter(colleges, 1, 1); // the first province in the list
        waitUntil("one province's plans", () -> !rows(colleges, R.id.college_name).equals(all));
        assertFalse(rows(colleges, R.id.college_name).isEmpty());

        filter(colleges, 1, 0);
        waitUntil("all plans", () -> rows(colleges, R.id.college_name).equals(all));
        // Menu 2 is the advice filter.
        filter(colleges, 2, 1); // 冲: colleges a bit above 600
        waitUntil("the reach plans", () -> !rows(colleges, R.id.college_name).equals(all));
        assertFalse(rows(colleges, R.id.college_name).contains("河南大学")); // 576: a safe one, not a reach
    }

    /** Opens a tab of the screen's filter menu and picks a row of it, as a user does. */
    static void filter(Activity screen, int tab, int row) {
        // Child 0 of the menu is its tab bar, holding one tab per filter.
        DropDownMenu menu = screen.findViewById(R.id.dropDownMenu);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(tab).performClick();
        // Child 1 is the content area, and its last child holds the popup with one page per tab.
        ViewGroup area = (ViewGroup) menu.getChildAt(1);
        ViewGroup popup = (ViewGroup) area.getChildAt(area.getChildCount() - 1);
        ListView list = popup.getChildAt(tab).findViewById(R.id.menu_list);
        // Fails with the menu's actual row count if the requested row does not exist.
        assertTrue("menu " + tab + " has " + list.getAdapter().getCount() + " rows", list.getAdapter().getCount() > row);
        // The row is clicked by position alone, with no view and with the position as its id.
        list.performItemClick(null, row, row);
    }

    /** A text of each row the plan list shows (below its refresh header). */
    static List<String> rows(Activity screen, int id) {
        // Only rows the RecyclerView has laid out have view holders, which is why the class asks
        // for a tall screen.
        RecyclerView list = screen.findViewById(R.id.college_list);
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the refresh header, and returns an empty list while no adapter is
        // set.
        for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Rows outside the laid-out area have no holder and are left out.
            if (row != null) {
                out.add(((TextView) row.itemView.findViewById(id)).getText().toString());
            }
        }
        return out;
    }
}
