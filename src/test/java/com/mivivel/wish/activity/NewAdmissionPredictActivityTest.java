/*
 * Checks the admission prediction screen for a user who is not a member. First-batch colleges load
 * locked and show only a fee, a row opens its analysis with isVip false, the search screen finds
 * colleges by name, and a province filter narrows the list. rows reads one TextView from each
 * bound row of rv_school, which is why the class asks for a tall screen.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Predict admission across colleges for a level, and search it. */
@Config(qualifiers = "h2000dp") // a tall screen: the whole first page in view
public class NewAdmissionPredictActivityTest extends JobTest {

    @Test
    public void theFirstBatchsCollegesAreListedLockedAndARowOpensItsAnalysis() throws Exception {
        signUpWithProfile("13800000050", 56, "河南省", 2, "600", "8000");
        NewAdmissionPredictActivity predict = launch(NewAdmissionPredictActivity.class);
        // More than 3 bound rows is taken to mean the list has loaded.
        waitUntil("the predicted colleges", () -> rows(predict, R.id.tv_school_details).size() > 3);
        assertEquals("本科一批", text(predict, R.id.tv_level_open));
        assertEquals("预测分数线582-618分的院校与你的分数最匹配", text(predict, R.id.tv_score_range));
        for (String details : rows(predict, R.id.tv_school_details)) {
            assertTrue(details, details.matches("预测费\\d+元")); // not a member: names and ranges stay hidden
        }
        RecyclerView list = predict.findViewById(R.id.rv_school);
        // findViewHolderForAdapterPosition only finds bound rows; on the tall screen position 0 is
        // one of them.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_school_details).performClick();
        Intent analyse = nextStarted();
        assertEquals(CollegeAnalyseDetailActivity.class.getName(), analyse.getComponent().getClassName());
        assertFalse(analyse.getBooleanExtra("isVip", true));
        // levelId is "11", and universityId is checked to end with that same 11.
        assertEquals("11", analyse.getStringExtra("levelId"));
        assertTrue(analyse.getStringExtra("universityId").endsWith("11"));

        click(predict.getWindow().getDecorView(), R.id.tv_search_open);
        Intent search = nextStarted();
        assertEquals(SearchSchoolActivity.class.getName(), search.getComponent().getClassName());
        SearchSchoolActivity school = launch(SearchSchoolActivity.class, search);
        // tv_num shows the free uses left, and the wait looks for 3 in it.
        waitUntil("the free uses", () -> text(school, R.id.tv_num).contains("3"));
        EditText input = school.findViewById(R.id.et_search);
        input.setText("郑州");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the found colleges", () -> rows(school, R.id.tv_school_name).size() == 2); // 郑州大学, 郑州铁路职业技术学院
        for (String name : rows(school, R.id.tv_school_name)) {
            assertTrue(name, name.contains(")郑州")); // locked rows still name the college
        }
        RecyclerView found = school.findViewById(R.id.rv_school);
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_school_details).performClick();
        Intent locked = nextStarted();
        assertFalse(locked.getBooleanExtra("isVip", true));
        // The same count of free uses, 3, travels to the analysis as a long extra named times.
        assertEquals(3, locked.getLongExtra("times", 0));
    }

    @Test
    public void aProvinceFilterListsOnlyThatProvincesColleges() throws Exception {
        signUpWithProfile("13800000150", 56, "河南省", 2, "600", "8000");
        NewAdmissionPredictActivity predict = launch(NewAdmissionPredictActivity.class);
        waitUntil("the predicted colleges", () -> rows(predict, R.id.tv_school_details).size() > 3);
        // The unfiltered count is kept so the wait can tell the filtered answer apart from the
        // first list.
        int all = rows(predict, R.id.tv_school_details).size();
        PlanCollegeActivityTest.filter(predict, 0, 16); // 河南省 in the province list, after 不限
        waitUntil("河南's colleges", () -> rows(predict, R.id.tv_school_details).size() != all
                && rows(predict, R.id.tv_school_details).size() > 0); // not the emptied list before the answer
        assertEquals(2, rows(predict, R.id.tv_school_details).size()); // 郑州大学, 河南大学 in 本科一批
    }

    /** A text of each row the school list shows. */
    static List<String> rows(Activity screen, int id) {
        RecyclerView list = screen.findViewById(R.id.rv_school);
        List<String> out = new ArrayList<>();
        // The adapter null check lets rows return an empty list before an adapter is set, so
        // waitUntil can poll it from the start.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Unbound positions give null and are skipped, so only rows laid out on screen are
            // collected.
            TextView text = row == null ? null : row.itemView.findViewById(id);
            if (text != null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }
}
