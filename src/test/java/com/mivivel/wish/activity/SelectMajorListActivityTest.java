/*
 * Fills one wish slot with a college and two of its majors, after WishPreferences has been set up
 * the way the wish table leaves it. Checking a major removes it from the list and updates the done
 * counter. Saving opens the wish table for slot 0 and stores the college and major in the plan
 * that WishPreferences points to. The server's table and recommendation range show the college
 * first and the major in the first place.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.WishRankInfo;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.NestListView;

import org.junit.Test;

/** Fill one wish slot with a school and its majors. */
public class SelectMajorListActivityTest extends JobTest {

    @Test
    public void twoCheckedMajorsFillTheSlotOfANewPlan() throws Exception {
        String sn = signUpWithProfile("13800000053", 56, "河南省", 2, "600", "8000");
        // the slot being filled, as the v3 wish table leaves it
        WishPreferences.setKeyLevel(app(), "11");
        WishPreferences.setMajorNum(app(), "6");
        WishPreferences.saveWishIndex(app(), "0");
        SelectMajorListActivity select = launch(SelectMajorListActivity.class,
                new Intent(app(), SelectMajorListActivity.class).putExtra("universityId", "102011"));
        NestListView majors = select.findViewById(R.id.recommend_major_list);
        // The college's full list holds 14 majors.
        waitUntil("the college's majors", () -> majors.getAdapter().getCount() == 14);
        // A checked major leaves the list, so checking row 0 twice picks the first two majors.
        for (int i = 0; i < 2; i++) {
            ListAdapter a = majors.getAdapter();
            ((CheckBox) a.getView(0, null, majors).findViewById(R.id.cb_major_check)).setChecked(true);
        }
        // 14 majors minus the 2 checked ones leave 12 in the list.
        assertEquals(12, majors.getAdapter().getCount());
        // The counter shows 2 majors chosen out of the limit of 6.
        assertEquals("完成（2/6)", text(select, R.id.action_right_txt));

        click(select.getWindow().getDecorView(), R.id.action_right_txt);
        // peekNextStartedActivity looks without consuming, so nextStarted below still gets the
        // intent.
        waitUntil("the saved slot", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent table = nextStarted();
        assertEquals(WishTableOperationActivity.class.getName(), table.getComponent().getClassName());
        // The table reopens at slot 0, the index saved earlier.
        assertEquals("0", table.getStringExtra("wishIndex"));
        // Saving leaves the plan's id in WishPreferences.
        String planId = WishPreferences.getPlanId(app());
        JSONObject plan = call("/api/3.0/apply4college/plan/show.json", sn, "id", planId).getJSONObject("result");
        assertTrue(plan.toJSONString(), plan.toJSONString().contains("102011"));
        // The plan holds the college id 102011 and the first major's code 010101.
        assertTrue(plan.toJSONString(), plan.toJSONString().contains("010101")); // 哲学, the first major

        // The table screen is launched from the returned intent, with level 11 added.
        WishTableOperationActivity slots = launch(WishTableOperationActivity.class, table.putExtra("level", 11));
        ListView list = slots.findViewById(R.id.wish_school_list);
        waitUntil("the slots", () -> list.getAdapter().getCount() > 0);
        assertEquals("郑州大学", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_school_name)).getText().toString());
        // The recommendation range for level 11 must list the first major's code first.
        WishRankInfo ranks = JSON.parseObject(call("/api/3.0/apply4college/predict/recommendRange.json", sn, "levelId", "11")
                .getString("result"), WishRankInfo.class);
        assertEquals("010101", ranks.getDatas().get(0).getMajors().get(0).getCode());
    }
}
