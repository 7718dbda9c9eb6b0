/*
 * Tests the college name search screen. A typed name lists only matching colleges, and a tapped
 * hot college fills the box and searches for itself. A result row opens the detail with its id,
 * and a name with no match shows the no-data view. Rows are read through
 * CollegeDataActivityTest.rows, and searches are sent by the private search helper.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.CollegeItem;
import com.mivivel.wish.view.XListView;

import org.junit.Test;

/** Search colleges by name. */
public class CollegeSearchActivityTest extends JobTest {

    @Test
    public void aNameFindsItsCollegesAndARowOpensTheDetail() throws Exception {
        signUpWithProfile("13800000022", 56, "河南省", 2, "600", "8000");
        CollegeSearchActivity search = launch(CollegeSearchActivity.class);
        ListView hot = search.findViewById(R.id.college_recommend_list);
        // The hot list loads from the server, so it is awaited before searching.
        waitUntil("the hot colleges", () -> hot.getAdapter().getCount() > 0);

        search(search, "北京");
        // Results arrive from the server, so they are awaited; every row's name must then contain
        // the typed text.
        waitUntil("the results", () -> CollegeDataActivityTest.rows(search).size() > 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.college_list).getVisibility());
        for (CollegeItem c : CollegeDataActivityTest.rows(search)) {
            assertTrue(c.name, c.name.contains("北京"));
        }

        // a hot name searches for itself
        ((EditText) search.findViewById(R.id.search_edit)).setText("");
        // Clearing the box brings the hot list back, and it is awaited before a hot row is tapped.
        waitUntil("the hot colleges again", () -> hot.getVisibility() == View.VISIBLE);
        hot.performItemClick(null, hot.getHeaderViewsCount(), 0);
        // The tapped hot name is read back from the box, and exactly one result row with that name
        // is then expected.
        String name = ((EditText) search.findViewById(R.id.search_edit)).getText().toString();
        waitUntil("the hot college", () -> CollegeDataActivityTest.rows(search).size() == 1
                && name.equals(CollegeDataActivityTest.rows(search).get(0).name));
        XListView list = search.findViewById(R.id.college_list);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = nextStarted();
        assertEquals(CollegeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the row's id as collegeId.
        assertEquals(CollegeDataActivityTest.rows(search).get(0).id, detail.getStringExtra("collegeId"));
    }

    @Test
    public void aNameWithoutCollegesShowsNoData() throws Exception {
        signUpWithProfile("13800000023", 56, "河南省", 2, "600", "8000");
        CollegeSearchActivity search = launch(CollegeSearchActivity.class);
        search(search, "不存在的学院");
        waitUntil("the empty answer", () -> search.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // The no-data view shows while the result list holds zero rows.
        assertEquals(0, CollegeDataActivityTest.rows(search).size());
    }

    private static void search(CollegeSearchActivity screen, String name) {
        EditText edit = screen.findViewById(R.id.search_edit);
        edit.setText(name);
        // The search is sent through the keyboard's search action once the text is set.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
