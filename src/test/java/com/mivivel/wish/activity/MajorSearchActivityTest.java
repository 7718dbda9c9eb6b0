/*
 * Opens major search from the catalogue's right action and checks that an IME search fills one
 * results page per diploma. It then checks that a row opens the major's detail, and that a name
 * with no match empties the first page and shows its no_data view. The helpers find a page by its
 * order among the fragments and unwrap the header adapter, so counts and items cover data rows
 * only.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorHotItem;
import com.mivivel.wish.view.XListView;

import org.junit.Test;

/** Search majors by name. */
public class MajorSearchActivityTest extends JobTest {

    @Test
    public void aNameFindsTheMajorsOfEachDiplomaAndARowOpensItsDetail() throws Exception {
        signUpWithProfile("13800000032", 56, "河南省", 2, "600", "8000");
        MajorActivity catalogue = launch(MajorActivity.class);
        click(catalogue.getWindow().getDecorView(), R.id.action_right);
        MajorSearchActivity search = launch(MajorSearchActivity.class, nextStarted());
        search(search, "计算机");
        waitUntil("both pages", () -> rows(search, 0).getCount() > 0 && rows(search, 1).getCount() > 0);
        assertEquals(1, rows(search, 0).getCount());
        assertEquals("计算机科学与技术", ((MajorHotItem) rows(search, 0).getItem(0)).name);
        assertEquals("计算机应用技术", ((MajorHotItem) rows(search, 1).getItem(0)).name);

        // performItemClick takes list positions, so the header count is added to reach the first
        // data row.
        list(search, 0).performItemClick(null, list(search, 0).getHeaderViewsCount(), 0);
        Intent detail = nextStarted();
        assertEquals(MajorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("080901", detail.getStringExtra("majorId"));

        search(search, "天文");
        waitUntil("the empty answer", () -> rows(search, 0).getCount() == 0);
        assertEquals(View.VISIBLE, page(search, 0).getView().findViewById(R.id.no_data).getVisibility());
    }

    private static void search(MajorSearchActivity screen, String name) {
        EditText edit = screen.findViewById(R.id.search_edit);
        edit.setText(name);
        // The search is submitted through the IME search action, as the keyboard's search key
        // would submit it.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static Fragment page(MajorSearchActivity screen, int index) {
        int i = 0;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Both pages are MajorSearchBenKeFragment, so index counts only those, in
            // fragment-manager order; the && short-circuit means i only advances on matching
            // fragments.
            if (f instanceof MajorSearchBenKeFragment && i++ == index) {
                return f;
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static XListView list(MajorSearchActivity screen, int index) {
        return page(screen, index).getView().findViewById(R.id.college_list);
    }

    private static ListAdapter rows(MajorSearchActivity screen, int index) {
        // getWrappedAdapter leaves out the XListView's header and footer rows, so getCount and
        // getItem(0) see data only.
        return ((HeaderViewListAdapter) list(screen, index).getAdapter()).getWrappedAdapter();
    }
}
