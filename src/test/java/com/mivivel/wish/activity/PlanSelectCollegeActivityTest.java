/*
 * Browses enrollment plans by major. The first test goes from the plan screen into the major
 * catalogue and picks the first major of the first group. It then checks that every college row
 * plans that major and that the first row's plan detail shows its code and college. The second
 * test opens the college list directly for a vocational major and checks each row's level and
 * major name. The rows helper reads the list's model items rather than its views.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorPlanItem;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Browse enrollment plans by major. */
public class PlanSelectCollegeActivityTest extends JobTest {

    @Test
    public void aMajorOfTheCatalogueListsTheCollegesPlanningItAndOneOpensItsPlan() throws Exception {
        signUpWithProfile("13800000035", 56, "河南省", 2, "600", "8000");
        PlanActivity plan = launch(PlanActivity.class);
        waitUntil("the project", () -> text(plan, R.id.plan_title).contains("年"));
        click(plan.getWindow().getDecorView(), R.id.plan_major);
        Intent catalogue = nextStarted();
        // The plan screen opens the catalogue with majorFrom 1.
        assertEquals(1, catalogue.getIntExtra("majorFrom", 0));
        MajorActivity majors = launch(MajorActivity.class, catalogue);
        // The undergraduate catalogue lives in a MajorBenKeFragment, and its list is found among
        // the activity's fragments.
        ExpandableListView benke = null;
        for (Fragment f : majors.getSupportFragmentManager().getFragments()) {
            if (f instanceof MajorBenKeFragment) {
                benke = f.getView().findViewById(R.id.major_list);
            }
        }
        // Copies the list into a final variable so the lambda below can use it.
        ExpandableListView list = benke;
        waitUntil("the catalogue", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        list.expandGroup(0); // 哲学 > 哲学类 > 哲学
        // Each child row of the catalogue is itself an ExpandableListView, which holds the next
        // level.
        ExpandableListView nested = (ExpandableListView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        nested.expandGroup(0);
        // With group 0 expanded, flat position 0 is the group header and position 1 is its first
        // child.
        nested.performItemClick(null, 1, 0);
        Intent open = nextStarted();
        assertEquals(PlanSelectCollegeActivity.class.getName(), open.getComponent().getClassName());
        // The catalogue forwards project 7 to the college list.
        assertEquals(7, open.getIntExtra("projectId", 0));

        PlanSelectCollegeActivity colleges = launch(PlanSelectCollegeActivity.class, open);
        waitUntil("the colleges", () -> rows(colleges).size() > 1);
        // Every listed plan must be for the major that was picked.
        for (MajorPlanItem row : rows(colleges)) {
            assertEquals("哲学", row.majorName);
        }
        XListView found = colleges.findViewById(R.id.college_list);
        // The first data row comes right after the list's headers.
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        Intent detail = nextStarted();
        assertEquals(PlanMajorDetailActivity.class.getName(), detail.getComponent().getClassName());

        PlanMajorDetailActivity majorPlan = launch(PlanMajorDetailActivity.class, detail);
        // The detail screen has loaded once the plan text shows a number.
        waitUntil("the plan", () -> text(majorPlan, R.id.tv_major_plan).matches("计划: \\d+"));
        assertEquals("代码: 010101", text(majorPlan, R.id.tv_major_code));
        // The college line is the batch in brackets followed by the first row's university name.
        assertEquals("(本科一批)" + rows(colleges).get(0).universityName, text(majorPlan, R.id.tv_college_name));
        assertEquals("查看", text(majorPlan, R.id.tv_major_probability));
        click(majorPlan.getWindow().getDecorView(), R.id.tv_major_probability);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertOpenedFrom(VIPOpenActivity.class, 10);
    }

    @Test
    public void aZhuanKeMajorListsOnlyZhuanKePlans() throws Exception {
        signUpWithProfile("13800000135", 56, "河南省", 2, "600", "8000");
        // The screen is opened directly with the extras a vocational major carries.
        PlanSelectCollegeActivity colleges = launch(PlanSelectCollegeActivity.class,
                new Intent(app(), PlanSelectCollegeActivity.class).putExtra("isZhuanKe", true).putExtra("projectId", 7)
                        .putExtra("majorName", "会计").putExtra("majorId", "630302").putExtra("majorCode", "630302"));
        waitUntil("the colleges", () -> rows(colleges).size() > 0);
        for (MajorPlanItem row : rows(colleges)) {
            // Every row must have level 31, and the university name is shown on failure.
            assertEquals(row.universityName, 31, row.level);
            assertTrue(row.majorName, row.majorName.contains("会计"));
        }
    }

    static List<MajorPlanItem> rows(android.app.Activity screen) {
        XListView list = screen.findViewById(R.id.college_list);
        // The XListView wraps its adapter with headers, so the wrapped adapter is used to read
        // only the data rows.
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<MajorPlanItem> out = new ArrayList<>();
        // A cast fails if an item is not a MajorPlanItem.
        for (int i = 0; i < a.getCount(); i++) {
            out.add((MajorPlanItem) a.getItem(i));
        }
        return out;
    }
}
