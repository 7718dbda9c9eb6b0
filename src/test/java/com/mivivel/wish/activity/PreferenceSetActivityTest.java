/*
 * Walks PreferenceSetActivity's pager pages, each of which is confirmed with its own button once
 * its list has loaded. The first test stores a majors cache whose first group is empty, moves to
 * the majors page and checks that a major picked there reaches getMajorIds. The second test makes
 * the server answer not found, leaves while the majors request is outstanding, destroys the screen
 * and waits for that answer to arrive.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorPreInfo;
import com.mivivel.wish.model.MajorPreItem;
import com.mivivel.wish.utils.ObjectStorage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Setting filing preferences (as SimulateSubmit's 智能填报 opens it). */
public class PreferenceSetActivityTest extends JobTest {

    private static Intent opened() {
        // Extras as the filing screen's smart-fill entry passes them.
        return new Intent(app(), PreferenceSetActivity.class).putExtra("wishFrom", 0).putExtra("type", 2)
                .putExtra("designType", 1).putExtra("batchIds", "11");
    }

    private static View page(PreferenceSetActivity screen, int position) {
        // FragmentPagerAdapter tags each page's fragment as android:switcher, then the pager id,
        // then the position.
        return screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    /** Confirms the page once its list has loaded, which moves on to the next page. */
    private static void confirm(PreferenceSetActivity screen, int position) throws InterruptedException {
        // The confirm button is enabled only after the page's list has loaded.
        waitUntil("page " + position, () -> page(screen, position).findViewById(R.id.btn_sure).isEnabled());
        click(page(screen, position), R.id.btn_sure);
    }

    @Test
    public void aMajorPickedAfterAnEmptyCachedGroupIsConfirmed() throws Exception {
        String sn = signUpWithProfile("13800004501", 56, "河南省", 2, "600", "8000");
        // the majors as a first load stored them, with a group that holds none
        MajorPreInfo majors = call("/api/2.0/biz/majors.json", sn, "diploma", "1").getJSONObject("result")
                .toJavaObject(MajorPreInfo.class);
        MajorPreItem empty = new MajorPreItem("9001", "军事学");
        empty.subList = new ArrayList<>();
        // The empty group is put at the front, ahead of every real group.
        majors.majors.add(0, empty);
        // Stored under the majors key so the screen reads this list instead of fetching it.
        ObjectStorage.writeObjectToFile(app(), "majors", majors);
        // The expected pick is the first major of the first real group.
        String picked = majors.majors.get(1).subList.get(0).id;

        PreferenceSetActivity screen = launch(PreferenceSetActivity.class, opened());
        // Confirming a page moves to the next, so pages 0 and 1 lead to the majors page 2.
        confirm(screen, 0);
        confirm(screen, 1);
        View page = page(screen, 2);
        ListView groups = page.findViewById(R.id.lv_select_left);
        // The test expects left row 2 to show the group that the expected major came from.
        groups.performItemClick(groups.getAdapter().getView(2, null, groups), 2, 2);
        ListView items = page.findViewById(R.id.lv_select_right);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        click(page, R.id.btn_sure);
        // The ids are comma-separated, and the full string is shown on failure.
        assertTrue(screen.getMajorIds(), Arrays.asList(screen.getMajorIds().split(",")).contains(picked));
    }

    @Test
    public void aMajorsErrorArrivingAfterTheUserLeftIsDropped() throws Exception {
        signUpWithProfile("13800004502", 56, "河南省", 2, "600", "8000");
        // A controller is used so the screen can be paused, stopped and destroyed explicitly
        // later.
        ActivityController<PreferenceSetActivity> controller =
                Robolectric.buildActivity(PreferenceSetActivity.class, opened()).setup();
        PreferenceSetActivity screen = controller.get();
        waitUntil("the college types and provinces", () -> page(screen, 0).findViewById(R.id.btn_sure).isEnabled()
                && page(screen, 1).findViewById(R.id.btn_sure).isEnabled());
        // From here on, every server call is answered not found, the majors request included.
        answerNotFoundFromNowOn();
        // confirming the first page opens the majors page, which asks for its list; the user leaves first
        click(page(screen, 0), R.id.btn_sure);
        click(screen.getWindow().getDecorView(), R.id.action_back);
        // The screen is destroyed before the majors answer arrives.
        controller.pause().stop().destroy();
        // The test ends only once all requests are done, so the late error reaches the destroyed
        // screen within the test.
        waitUntil("the majors answer", JobTest::requestsDone);
    }
}
