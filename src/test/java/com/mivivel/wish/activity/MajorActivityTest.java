/*
 * Opens the major catalogue from the college data screen and checks that both diploma pages load
 * their groups. It then walks a nested expandable list down to one major and checks the detail
 * screen it starts. list finds each page's list through the fragment's class, because both pages
 * use the same view id.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import android.support.v4.app.Fragment;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorItem;

import org.junit.Test;

/** Browse the major catalogue (本科/专科). */
public class MajorActivityTest extends JobTest {

    @Test
    public void theCatalogueListsBothDiplomasAndAMajorOpensItsDetail() throws Exception {
        signUpWithProfile("13800000031", 56, "河南省", 2, "600", "8000");
        CollegeDataActivity data = launch(CollegeDataActivity.class);
        click(data.getWindow().getDecorView(), R.id.tv_select_major);
        // The catalogue is launched with the intent the tap queued, so it gets the extras a real
        // tap would pass.
        MajorActivity catalogue = launch(MajorActivity.class, nextStarted());
        ExpandableListView benke = list(catalogue, MajorBenKeFragment.class);
        ExpandableListView zhuanke = list(catalogue, MajorZhuanKeFragment.class);
        waitUntil("both catalogues", () -> benke.getExpandableListAdapter().getGroupCount() > 0
                && zhuanke.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("哲学", ((MajorItem) benke.getExpandableListAdapter().getGroup(0)).name);
        assertEquals(10, benke.getExpandableListAdapter().getGroupCount());
        assertEquals(3, zhuanke.getExpandableListAdapter().getGroupCount());

        // 哲学 > 哲学类 > 哲学
        benke.expandGroup(0);
        ExpandableListAdapter groups = benke.getExpandableListAdapter();
        // A group's child view is itself an ExpandableListView of subcategories; building it with
        // benke as parent lets the test expand and click it directly.
        ExpandableListView nested = (ExpandableListView) groups.getChildView(0, 0, true, null, benke);
        nested.expandGroup(0);
        // In the nested list's flat positions the expanded group header is 0, so 1 is its first
        // child row.
        nested.performItemClick(null, 1, 0);
        Intent detail = nextStarted();
        assertEquals(MajorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("010101", detail.getStringExtra("majorId"));
        assertEquals("哲学", detail.getStringExtra("majorName"));
    }

    private static ExpandableListView list(MajorActivity catalogue, Class<? extends Fragment> page) {
        for (Fragment f : catalogue.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                // The lookup is scoped to the fragment's own view because both pages hold a view
                // with the id major_list.
                View v = f.getView().findViewById(R.id.major_list);
                return (ExpandableListView) v;
            }
        }
        // Throwing instead of returning null makes a missing page fail with its class name.
        throw new AssertionError("no page " + page.getSimpleName());
    }
}
