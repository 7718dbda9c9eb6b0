/*
 * Drives the filing-preference screen through one round trip. A college type is picked on the
 * picker screen, which the first screen starts for a result. The test checks that the choice is
 * shown and that the server's show endpoint stores exactly one type. It then relaunches the screen
 * to see the saved choice loaded and the picker opening again. The picker is launched from the
 * intent the first screen started, and its result is handed back with receiveResult, so the two
 * activities exchange data as they would on a device.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Save my filing preferences on the server (报考意愿). */
public class BaoKaoWillActivityTest extends JobTest {

    @Test
    public void aPickedCollegeTypeIsSavedShownNextTimeAndOpensThePickerAgain() throws Exception {
        String sn = signUpWithProfile("13800004501", 56, "河南省", 2, "600", "8000");
        BaoKaoWillActivity will = launch(BaoKaoWillActivity.class);
        click(will.getWindow().getDecorView(), R.id.rl_school_type);
        // The click has to start the picker for a result; the captured IntentForResult is reused
        // both to launch the picker and to route its answer back to this screen.
        ShadowActivity.IntentForResult pick = shadowOf(will).getNextStartedActivityForResult();
        assertEquals(SelectCollegeTypeActivity.class.getName(), pick.intent.getComponent().getClassName());

        SelectCollegeTypeActivity types = launch(SelectCollegeTypeActivity.class, pick.intent);
        ListView list = types.findViewById(R.id.lv_select_college);
        waitUntil("the college types", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Row 1 exists because the wait above requires more than one row.
        list.performItemClick(null, 1, 1);
        types.onBackPressed();
        shadowOf(will).receiveResult(pick.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        // The expected label is read from the picker's own result instead of being fixed, so the
        // test holds whatever type sits at row 1.
        String picked = shadowOf(types).getResultIntent().getStringArrayListExtra("collegeNameSelect").get(0);
        assertEquals(picked, text(will, R.id.tv_school_type));
        // The server is polled until its show endpoint lists exactly one university type;
        // exceptions from call are rethrown unchecked because the wait condition cannot throw
        // checked ones.
        waitUntil("the save", () -> {
            try {
                JSONObject shown = call("/api/3.0/willDesire/show.json", sn).getJSONObject("result");
                return shown.getJSONArray("universityType").size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A fresh screen shows that the choice comes back from the server and not from the first
        // screen's state.
        BaoKaoWillActivity again = launch(BaoKaoWillActivity.class);
        waitUntil("the saved will", () -> picked.equals(text(again, R.id.tv_school_type)));
        click(again.getWindow().getDecorView(), R.id.rl_school_type); // the picker opens over the loaded will
        // Reopening the picker once a will is loaded checks that it still fills its list of types.
        SelectCollegeTypeActivity reopened = launch(SelectCollegeTypeActivity.class, shadowOf(again).getNextStartedActivityForResult().intent);
        ListView list2 = reopened.findViewById(R.id.lv_select_college);
        waitUntil("the college types again", () -> list2.getAdapter() != null && list2.getAdapter().getCount() > 1);
    }
}
