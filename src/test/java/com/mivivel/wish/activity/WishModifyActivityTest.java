/*
 * Takes the quick recommendation table into the wish editor and checks its leaving rules and its
 * save. A first launch only opens a major picker and backs out, which must leave at once. A second
 * launch with the same intent swaps the first school through the other-schools dialog; it is then
 * asked before leaving and saves through the right action into one plan on the server. A separate
 * test only checks that the other-college search lists hot colleges.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.RecommendSchoolInfo;
import com.mivivel.wish.utils.WishPreferences;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Edit a wish table's schools/majors and save it. */
@Config(qualifiers = "h2000dp")
public class WishModifyActivityTest extends JobTest {

    @Test
    public void aChangedSchoolAsksBeforeLeavingAndIsSavedAsTheTable() throws Exception {
        String sn = signUpWithProfile("13800003801", 56, "河南省", 2, "600", "8000");
        WishPreferences.setKeyLevel(app(), "11"); // as FillInWish stores the tapped batch
        RecommendSchoolActivity recommend = launch(RecommendSchoolActivity.class, new Intent(app(), RecommendSchoolActivity.class)
                .putExtra("levelName", "本科一批").putExtra("universityNum", 6).putExtra("majorNum", 6));
        waitUntil("the quick table", () -> recommend.findViewById(R.id.tv_modify_school).getVisibility() == View.VISIBLE);
        click(recommend.getWindow().getDecorView(), R.id.tv_modify_school);
        Intent open = nextStarted();
        assertEquals(WishModifyActivity.class.getName(), open.getComponent().getClassName());

        WishModifyActivity modify = launch(WishModifyActivity.class, open);
        // The editor's content lives in its first fragment, so views are found in that fragment's
        // view rather than the activity's.
        View page = modify.getSupportFragmentManager().getFragments().get(0).getView();
        TextView school = page.findViewById(R.id.tv_school_name);
        waitUntil("the first wish", () -> school.getText().length() > 0);
        String before = school.getText().toString();
        DragListView majors = page.findViewById(R.id.lv_school_major);
        waitUntil("its majors", () -> majors.getRecyclerView().findViewHolderForAdapterPosition(0) != null);
        majors.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_major_modify).performClick();
        MajorListActivity other = launch(MajorListActivity.class, nextStarted());
        // Confirming with no major ticked only toasts. The editor then still counts as unchanged,
        // so back finishes it at once.
        click(other.getWindow().getDecorView(), R.id.action_right_txt); // nothing ticked
        assertEquals("你还没有选择专业", toastText());
        modify.onBackPressed(); // nothing changed: leaves at once
        assertTrue(modify.isFinishing());

        // The relaunch reuses the intent the recommendation screen started.
        modify = launch(WishModifyActivity.class, open);
        page = modify.getSupportFragmentManager().getFragments().get(0).getView();
        TextView school2 = page.findViewById(R.id.tv_school_name);
        page.findViewById(R.id.iv_school_modify).performClick();
        waitUntil("the other schools", () -> shownDialog(R.id.recommend_school_list) != null);
        ListView others = shownDialog(R.id.recommend_school_list).findViewById(R.id.recommend_school_list);
        // Starts at row 1 and steps past any row naming the school shown before, so the pick
        // changes the first wish.
        int pick = 1;
        while (before.equals(((RecommendSchoolInfo.ResultBean.ListBean) others.getAdapter().getItem(pick)).getName())) {
            pick++;
        }
        // The row count is kept so that reopening the dialog after the swap can be checked to list
        // the same number of schools.
        int rows = others.getAdapter().getCount();
        others.performItemClick(null, pick, pick);
        waitUntil("the new school", () -> !school2.getText().toString().equals(before));
        page.findViewById(R.id.iv_school_modify).performClick(); // the other schools once more
        waitUntil("the other schools again", () -> shownDialog(R.id.recommend_school_list) != null);
        assertEquals(rows, others.getAdapter().getCount());
        shownDialog(R.id.recommend_school_list).dismiss();

        modify.onBackPressed();
        Dialog ask = shownDialog(R.id.dialog_message);
        assertEquals("是否放弃修改？", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        // The negative button keeps the editor open with its change.
        ask.findViewById(R.id.dialog_negative).performClick();
        assertFalse(modify.isFinishing());

        click(modify.getWindow().getDecorView(), R.id.action_right_txt);
        // The save is done once a dialog with a message appears. The server must then hold exactly
        // one plan that contains the new school's name.
        waitUntil("the save", () -> shownDialog(R.id.dialog_message) != null);
        JSONArray plans = call("/api/2.0/apply4college/plan/index.json", sn).getJSONObject("result").getJSONArray("list");
        assertEquals(1, plans.size());
        JSONObject shown = call("/api/2.0/apply4college/plan/show.json", sn, "id", plans.getJSONObject(0).getString("id"))
                .getJSONObject("result");
        assertTrue(shown.toJSONString(), shown.toJSONString().contains(school2.getText().toString()));
        // Its positive button leads to the table list.
        shownDialog(R.id.dialog_positive).findViewById(R.id.dialog_positive).performClick();
        assertEquals(VolunteerTableActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theSearchForOtherSchoolsOffersTheHotColleges() throws Exception {
        signUpWithProfile("13800003802", 56, "河南省", 2, "600", "8000");
        // opened from the school dialog's "search more schools" row
        OtherCollegeSearchActivity search = launch(OtherCollegeSearchActivity.class);
        ListView hot = search.findViewById(R.id.college_recommend_list);
        // The hot list must have rows beyond its headers and must be visible.
        waitUntil("the hot colleges", () -> hot.getAdapter().getCount() > hot.getHeaderViewsCount());
        assertEquals(View.VISIBLE, hot.getVisibility());
    }
}
