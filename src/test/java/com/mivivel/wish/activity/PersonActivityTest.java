/*
 * Edits the profile screen, which is reached the way the settings screen opens it, and checks
 * where each edit lands. Picking a nation or entering a name is checked on the screen, in the
 * server's user record and, for the name, in WishPreferences and on the main screen. Choosing a
 * gallery photo runs through the picker and crop results and ends with an uploaded file as the
 * user's avatar. Editing the class must change only the grade field and leave the stored name
 * unchanged.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Edit my profile and avatar. */
public class PersonActivityTest extends JobTest {

    /** Opens the profile screen from the settings' info row, once the settings have the user. */
    private PersonActivity openFromSettings() throws Exception {
        // The info row is only useful once the settings screen has loaded the user, so it may need
        // more than one tap.
        SettingActivity settings = launch(SettingActivity.class);
        // This is a one-element array so the lambda below can replace the intent it holds.
        Intent[] opened = new Intent[1];
        waitUntil("the user", () -> {
            // The row is tapped again while no intent has been started yet or the last one lacked
            // the user extra.
            if (opened[0] == null || opened[0].getParcelableExtra("user") == null) {
                click(settings.getWindow().getDecorView(), R.id.info_tv);
                opened[0] = nextStarted();
            }
            return opened[0].getParcelableExtra("user") != null;
        });
        // The profile screen is launched with the intent that carried the user.
        return launch(PersonActivity.class, opened[0]);
    }

    @Test
    public void nationAndNameAreSavedFromTheProfile() throws Exception {
        String sn = signUpWithProfile("13800000801", 41, "北京市", 2, "600", "8000");
        // The main screen is launched first so the Mine tab's name can be checked after the edit.
        MainActivity main = launch(MainActivity.class);
        PersonActivity person = openFromSettings();

        // This reuses the picker helpers of the profile-completion test, since both screens share
        // the same kind of row.
        CompletePersonInfoActivityTest.openPicker(person.getWindow().getDecorView(), R.id.nation_lay);
        CompletePersonInfoActivityTest.pick("回族");
        // Saving is asynchronous, so the test waits for the server record's nationId to become 3.
        waitUntil("the nation saved", () -> server.store().userBySn(sn).getIntValue("nationId") == 3);
        assertEquals("回族", text(person, R.id.nation));

        CompletePersonInfoActivityTest.editName(person, R.id.name_lay, "李雷");
        assertEquals("李雷", text(person, R.id.video_name));
        // The name is checked on the server and in WishPreferences right after the edit, without
        // waiting.
        assertEquals("李雷", server.store().userBySn(sn).getString("name"));
        assertEquals("李雷", WishPreferences.getUserName(app()));
        waitUntil("the new name on the Mine tab", () -> "李雷".equals(text(main, R.id.user_name)));
    }

    @Test
    public void aCroppedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        String sn = signUpWithProfile("13800000803", 41, "北京市", 2, "600", "8000");
        PersonActivity person = openFromSettings();
        click(person.getWindow().getDecorView(), R.id.icon_lay);
        ArrayList<View> gallery = new ArrayList<>();
        // The gallery entry of the chooser dialog is found by its menu_photo text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(gallery, person.getString(R.string.menu_photo), View.FIND_VIEWS_WITH_TEXT);
        gallery.get(0).performClick();
        Intent pick = nextStarted();
        // Returns a content image URI as the picker's result.
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/1")));
        // A crop request must follow the picked image.
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Returns a 48x48 bitmap as the crop result's data extra.
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));

        waitUntil("the avatar saved", () -> server.store().userBySn(sn).getString("profilePic") != null);
        String url = server.store().userBySn(sn).getString("profilePic");
        assertTrue(url.startsWith("https://res.app.example//"));
        // Removing the URL prefix gives the stored file's key, and that file must not be empty.
        assertTrue(server.store().file(url.substring("https://res.app.example//".length())).length > 0);
    }

    @Test
    public void aNewClassIsSavedAsTheClassNotAsTheName() throws Exception {
        String sn = signUpWithProfile("13800000802", 41, "北京市", 2, "600", "8000");
        // The name is set beforehand, so the last assertion shows that the class edit did not
        // overwrite it.
        WishPreferences.setUserName(app(), "韩梅梅");
        PersonActivity person = openFromSettings();
        CompletePersonInfoActivityTest.editName(person, R.id.banji_lay, "高三(5)班");
        assertEquals("高三(5)班", text(person, R.id.banji));
        JSONObject user = server.store().userBySn(sn);
        // The class text is stored in the user's grade field.
        assertEquals("高三(5)班", user.getString("grade"));
        assertEquals("韩梅梅", WishPreferences.getUserName(app()));
    }
}
