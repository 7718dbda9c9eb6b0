/*
 * Exercises the school picker reached from a slot of the batch 11 wish table. One test checks that
 * a filter chosen after paging replaces the list with the filter's first page as the server
 * returns it. The other checks that a VIP event reloads the list without repeating schools.
 * openSlot launches the operation screen, taps a slot and opens the screen it starts. pullUp
 * scrolls to the end and drags the refresh layout to load another page, names builds each row to
 * read the shown names, and loading reads the newest dialog.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.model.EventVIP;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Pick a school for one wish of my table. */
public class SelectSchoolActivityTest extends JobTest {

    @Test
    public void aFilterPickedAfterMorePagesShowsItsFirstSchools() throws Exception {
        String sn = signUpWithProfile("13800005901", 56, "河南省", 2, "680", "800");
        SelectSchoolActivity select = openSlot(5); // slot F: 22 schools, three pages
        // Ten names after opening means a page holds ten, so one pull-up should bring the count to
        // twenty.
        assertEquals(10, names(select).size());
        pullUp(select);
        waitUntil("the second page", () -> names(select).size() == 20);

        PlanCollegeActivityTest.filter(select, 3, 6); // 概率 91%-99%
        waitUntil("the filtered schools", () -> !loading());
        // The expected names come from the same endpoint with p=0 and s=10, so the screen must
        // restart at the first page after the filter instead of appending to the two pages already
        // loaded.
        JSONArray first = call("/api/3.0/apply4college/predict/universityWithWillingIndex.json", sn, "levelId", "11",
                "willingIndex", "6", "type", "2", "p", "0", "s", "10", "probabilityRange", "91%-99%")
                .getJSONObject("result").getJSONArray("list");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < first.size(); i++) {
            expected.add(first.getJSONObject(i).getString("name"));
        }
        assertEquals(expected, names(select));
    }

    @Test
    public void becomingAMemberShowsEachSchoolOnce() throws Exception {
        signUpWithProfile("13800005902", 56, "河南省", 2, "680", "800");
        SelectSchoolActivity select = openSlot(5);
        List<String> shown = names(select);
        assertEquals(10, shown.size());

        EventVIP member = new EventVIP(); // as a purchase elsewhere in the app posts it
        member.isVIP = true;
        // Posting the VIP event makes the screen reload; the equality check below fails if the
        // reload appends to the ten names already shown.
        EventBus2.getInstance().post(member);
        waitUntil("the schools again", () -> !loading());
        assertEquals(shown, names(select));
    }

    /** Opens batch 11's rank ranges as the wish table does and taps a slot; answers the school screen it opens. */
    private static SelectSchoolActivity openSlot(int slot) throws InterruptedException {
        Intent ranks = new Intent(app(), WishTableOperationActivity.class).putExtra("level", 11)
                .putExtra("levelName", "本科一批");
        WishTableOperationActivity operation = launch(WishTableOperationActivity.class, ranks);
        ListView slots = operation.findViewById(R.id.wish_school_list);
        // Requiring getCount() > slot makes sure a row exists at index slot before getView is
        // called on it.
        waitUntil("the rank ranges", () -> slots.getAdapter().getCount() > slot);
        // The row view is built from the adapter and clicked directly, so the click does not
        // depend on the list having laid the row out.
        slots.getAdapter().getView(slot, null, slots).performClick();
        Intent open = nextStarted();
        assertEquals(SelectSchoolActivity.class.getName(), open.getComponent().getClassName());
        SelectSchoolActivity select = launch(SelectSchoolActivity.class, open);
        waitUntil("the schools", () -> !loading());
        return select;
    }

    /** The loading dialog is showing. */
    private static boolean loading() {
        // Both checks are needed because getLatestDialog is null until some dialog has been shown.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Scrolls the school list to its end and pulls it up, as a user does to see more. */
    private static void pullUp(SelectSchoolActivity screen) {
        ListView list = screen.findViewById(R.id.recommend_school_list);
        // Selecting the last item first puts the list at its end, so the upward drag below happens
        // at the bottom of the list.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = screen.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // The three events share downTime t and move from y=200 to y=50, an upward drag of 150
        // pixels over 100 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    /** The school names the list shows. */
    private static List<String> names(SelectSchoolActivity screen) {
        ListView list = screen.findViewById(R.id.recommend_school_list);
        ListAdapter a = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position, so the names
            // come from the adapter's data and not from rows already on screen.
            out.add(((TextView) a.getView(i, null, list).findViewById(R.id.tv_school_name)).getText().toString());
        }
        return out;
    }
}
