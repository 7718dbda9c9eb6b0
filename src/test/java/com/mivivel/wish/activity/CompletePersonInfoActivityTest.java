/*
 * Tests the profile form shown after sign-up, and provides helpers that other tests reuse. pick
 * and openPicker drive the option-picker dialogs, choose walks the paged city, district and school
 * sheet, and editName runs the name editor round trip. The main test fills every field and listens
 * on EventBus2 while the names are edited. It then commits through the confirm dialog and checks
 * the stored user and the local preferences. The other test shows that a missing province stops
 * the commit before anything is sent.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.listener.EventBus2;
import com.mivivel.wish.listener.ObjectListener;
import com.mivivel.wish.model.PersonMsg;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Complete my profile after sign-up. */
public class CompletePersonInfoActivityTest extends JobTest {

    /** Picks the option with that text in the option picker the screen has just opened, and confirms. */
    static void pick(String option) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = findList((ViewGroup) picker.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared with equals against the string, so they must be plain strings;
            // every matching row is tapped, not only the first.
            if (option.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        ArrayList<View> confirm = new ArrayList<>();
        // The confirm button is found by its text 确定 and the first match is tapped; if nothing
        // matches, get(0) throws.
        picker.getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
    }

    /** Taps the row until the option picker it opens has its options (they load from the server). */
    static void openPicker(View root, int row) throws Exception {
        waitUntil("the options", () -> {
            // The tap sits inside the wait condition, so the row is tapped again on each check
            // until the latest dialog is showing and holds a ListView.
            click(root, row);
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && findList((ViewGroup) latest.getWindow().getDecorView()) != null;
        });
    }

    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            // The search is depth-first and returns the first ListView found; a matching nested
            // group is searched twice, once to test it and once to return the list.
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null) {
                return findList((ViewGroup) child);
            }
        }
        return null;
    }

    /** Taps a row of page `page` of the city / district / school sheet once its list has loaded. */
    static void choose(Dialog sheet, int page, String name) throws Exception {
        ViewPager pager = (ViewPager) sheet.findViewById(R.id.viewPager);
        // The wait holds until the pager has created the page and that page's list is not empty.
        waitUntil("page " + page, () -> pager.getChildCount() > page
                && ((ListView) pager.getChildAt(page).findViewById(R.id.lv_content)).getAdapter().getCount() > 0);
        ListView list = (ListView) pager.getChildAt(page).findViewById(R.id.lv_content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are matched on a public name field read by reflection, so any item type with
            // such a field works; a type without it throws NoSuchFieldException.
            if (name.equals(item.getClass().getField("name").get(item))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Fills the name or class on PersonName as the screen opens it, and hands the result back. */
    static void editName(Activity caller, int row, String value) throws Exception {
        click(caller.getWindow().getDecorView(), row);
        // The row's tap starts the name editor, and that same intent is launched so the editor
        // sees its extras.
        Intent asked = nextStarted();
        PersonNameActivity edit = launch(PersonNameActivity.class, asked);
        ((EditText) edit.findViewById(R.id.video_name)).setText(value);
        click(edit.getWindow().getDecorView(), R.id.action_right_txt);
        waitUntil("the save", edit::isFinishing);
        // The editor's result is handed back to the caller through Robolectric, as if the editor
        // had returned.
        shadowOf(caller).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    @Test
    public void aFilledProfileIsStoredAndOpensMain() throws Exception {
        String sn = signUp("13800000701", "secret123");
        CompletePersonInfoActivity screen = launch(CompletePersonInfoActivity.class);
        View root = screen.getWindow().getDecorView();

        // Province, subject and nation are chosen through dialogs; the subject dialog takes a tap
        // on the science option and then on sure.
        openPicker(root, R.id.source_lay);
        pick("北京市");
        click(root, R.id.cate_lay);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_science).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        openPicker(root, R.id.rl_select_nation);
        pick("汉族");
        click(root, R.id.college_lay);
        // The school sheet is walked page by page: city, then district, then school.
        Dialog sheet = ShadowDialog.getLatestDialog();
        choose(sheet, 0, "北京市");
        choose(sheet, 1, "东城区");
        choose(sheet, 2, "北京第一中学");
        List<Object> heard = new ArrayList<>();
        // The listener collects every event posted on EventBus2 while the two names are edited,
        // and it is unregistered right after.
        ObjectListener listener = heard::add;
        EventBus2.getInstance().register(listener);
        editName(screen, R.id.banji_lay, "高三(2)班");
        editName(screen, R.id.user_name_lay, "王小明");
        EventBus2.getInstance().unregister(listener);
        assertEquals(2, heard.size()); // each change is told to the open screens (PersonMsg)
        // The second event is a PersonMsg with its update flag set.
        assertTrue(((PersonMsg) heard.get(1)).update);

        click(root, R.id.commit_btn);
        // The commit asks for confirmation, and only the positive button sends the profile; the
        // screen then finishes and starts main.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitUntil("the commit", screen::isFinishing);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The saved profile is read straight from the server's store and checked by the ids it
        // holds for each choice.
        JSONObject user = server.store().userBySn(sn);
        assertEquals(41, user.getIntValue("provinceId"));
        assertEquals(2, user.getIntValue("subjectId"));
        assertEquals(1, user.getIntValue("nationId"));
        assertEquals("1001", user.getString("schoolId"));
        assertEquals("高三(2)班", user.getString("grade"));
        assertEquals("王小明", user.getString("name"));
        assertEquals("北京市", WishPreferences.getArea(app()));
        launch(MainActivity.class, main);
        // The subject name in preferences is awaited after main is launched with the intent the
        // form started.
        waitUntil("the subject's name kept", () -> "理科".equals(WishPreferences.getKeySubject(app())));
    }

    @Test
    public void aMissingFieldIsNamedAndNothingIsSent() throws Exception {
        String sn = signUp("13800000702", "secret123");
        CompletePersonInfoActivity screen = launch(CompletePersonInfoActivity.class);
        click(screen.getWindow().getDecorView(), R.id.commit_btn);
        assertEquals("必须选择生源地", toastText());
        // The server still has no province for this user, which shows the empty form sent nothing.
        assertNull(server.store().userBySn(sn).get("provinceId"));
    }
}
