/*
 * Tests the college browser. Shortcuts and the type grid on CollegeDataActivity each start a
 * CollegeActivity list. Its rows are checked against the chosen filter, paged with the load-more
 * footer and narrowed with the region menu. The filter-option caches on AppInfo are static and
 * outlive single tests, so @Before clears them, and one test fills them on purpose by opening a
 * college detail first. rows unwraps the XListView's HeaderViewListAdapter to read data items
 * only; all and ids are built on it.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dropmenu.DropDownMenu;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.CollegeItem;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;

/** Browse colleges with filters. */
public class CollegeDataActivityTest extends JobTest {

    @Before
    public void freshProcess() {
        // filter options cached by earlier screens in this JVM
        AppInfo.collegeTypes = null;
        // A cache filled by an earlier test would hide whether the screens under test load the
        // options themselves.
        AppInfo.collegeTags = null;
        AppInfo.provinces = null;
    }

    @Test
    public void aLevelShortcutListsOnlyThatLevelsCollegesAndARowOpensItsDetail() throws Exception {
        signUpWithProfile("13800000020", 56, "河南省", 2, "600", "8000");
        CollegeDataActivity data = launch(CollegeDataActivity.class);
        click(data.getWindow().getDecorView(), R.id.tv_985level);
        CollegeActivity colleges = launch(CollegeActivity.class, nextStarted());
        waitUntil("only 985 colleges", () -> all(colleges, c -> c.tags.contains("985")));

        XListView list = colleges.findViewById(R.id.college_list);
        // Position getHeaderViewsCount() is the first data row, which is rows(colleges).get(0) in
        // the check below.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = nextStarted();
        assertEquals(CollegeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(rows(colleges).get(0).id, detail.getStringExtra("collegeId"));
    }

    @Test
    public void levelTypeAndPagingGiveDifferentRows() throws Exception {
        signUpWithProfile("13800000021", 56, "河南省", 2, "600", "8000");
        // a college seen first (as from the search) leaves the filter options cached for the list
        CollegeDetailActivity seen = CollegeProfileFragmentTest.open("1001", null);
        // The detail is finished only after the tags are cached, so the data screen opens with the
        // options already set.
        waitUntil("the college's labels", () -> AppInfo.collegeTags != null);
        seen.finish();
        CollegeDataActivity data = launch(CollegeDataActivity.class);

        click(data.getWindow().getDecorView(), R.id.tv_first_level);
        CollegeActivity firstLevel = launch(CollegeActivity.class, nextStarted());
        waitUntil("only 一批 colleges", () -> all(firstLevel, c -> c.tags.contains("一批")));

        GridView types = data.findViewById(R.id.gv_college_type);
        types.performItemClick(null, 3, 3); // 医药
        CollegeActivity medicine = launch(CollegeActivity.class, nextStarted());
        waitUntil("only 医药 colleges", () -> all(medicine, c -> "医药".equals(c.universityTypeName)));

        click(data.getWindow().getDecorView(), R.id.tv_select_school);
        CollegeActivity all = launch(CollegeActivity.class, nextStarted());
        // The first page holds exactly 20 rows; the slice below relies on that size to find where
        // the second page starts.
        waitUntil("the first page", () -> rows(all).size() == 20);
        List<String> firstPage = ids(all);
        XListView list = all.findViewById(R.id.college_list);
        ListAdapter adapter = list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick(); // the "load more" footer
        waitUntil("the second page", () -> rows(all).size() > 20);
        // Rows from index 20 on make up the second page; none of them may repeat a first-page id,
        // which shows that paging moved forward instead of reloading page one.
        List<String> secondPage = ids(all).subList(20, rows(all).size());
        assertFalse(secondPage.isEmpty());
        for (String id : secondPage) {
            assertFalse(firstPage.contains(id));
        }

        DropDownMenu menu = all.findViewById(R.id.dropDownMenu);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick(); // the 地区 tab
        ListView provinces = all.findViewById(R.id.menu_list);
        waitUntil("the provinces", () -> provinces.getAdapter().getCount() > 1);
        provinces.performItemClick(null, 1, 1); // the first province, 北京市
        waitUntil("only colleges in 北京市", () -> all(all, c -> "北京市".equals(c.province)));
    }

    /** The list has rows and each passes (the unfiltered first answer may land before the filtered one). */
    private static boolean all(CollegeActivity screen, Predicate<CollegeItem> test) {
        List<CollegeItem> rows = rows(screen);
        // An empty list returns false, because allMatch on an empty stream is true and would pass
        // before any rows arrive.
        return !rows.isEmpty() && rows.stream().allMatch(test);
    }

    static List<CollegeItem> rows(android.app.Activity screen) {
        XListView list = screen.findViewById(R.id.college_list);
        // Unwrapping the HeaderViewListAdapter leaves data items only, so index 0 is the first
        // college and not a header; the cast fails if the list's adapter is not wrapped.
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<CollegeItem> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add((CollegeItem) a.getItem(i));
        }
        return out;
    }

    private static List<String> ids(android.app.Activity screen) {
        List<String> out = new ArrayList<>();
        // The ids keep list order, so subList offsets match page positions.
        for (CollegeItem c : rows(screen)) {
            out.add(c.id);
        }
        return out;
    }
}
