/*
 * Drives the profile-change screen. One test picks a new province and a category and commits, then
 * checks the server record, the stored preferences, and that the four stored test result ids are
 * reset to zero. The other picks a province, declines the commit dialog and backs out, then checks
 * that the stored province and category are unchanged. The picker helpers come from
 * CompletePersonInfoActivityTest.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Change province and subject category (no caller: launched directly). */
public class UpdatePersonInfoActivityTest extends JobTest {

    @Test
    public void aNewProvinceAndCategoryAreStoredAndTheTestResultsReset() throws Exception {
        String sn = signUpWithProfile("13800000901", 41, "北京市", 2, "600", "8000");
        // Non-zero ids are stored first so that the reset to four zeros checked below can be seen.
        WishPreferences.setTestResultIds(Arrays.asList(5, 6, 7, 8));
        UpdatePersonInfoActivity screen = launch(UpdatePersonInfoActivity.class);
        View root = screen.getWindow().getDecorView();

        CompletePersonInfoActivityTest.openPicker(root, R.id.source_lay);
        CompletePersonInfoActivityTest.pick("江苏省");
        click(root, R.id.cate_lay);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_art).performClick();
        // The category dialog needs both the choice and the confirm; the choice shows up below as
        // subjectId 1 and subject type 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        click(root, R.id.commit_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        waitUntil("the change", screen::isFinishing);
        JSONObject user = server.store().userBySn(sn);
        assertEquals(49, user.getIntValue("provinceId"));
        assertEquals(1, user.getIntValue("subjectId"));
        assertEquals("江苏省", WishPreferences.getArea(app()));
        assertEquals(1, WishPreferences.getSubjectType(app()));
        assertEquals(Arrays.asList(0, 0, 0, 0), WishPreferences.getTestResultIds());
    }

    @Test
    public void aPickedProvinceIsNotStoredUntilCommitted() throws Exception {
        signUpWithProfile("13800000902", 41, "北京市", 2, "600", "8000");
        UpdatePersonInfoActivity screen = launch(UpdatePersonInfoActivity.class);
        View root = screen.getWindow().getDecorView();

        CompletePersonInfoActivityTest.openPicker(root, R.id.source_lay);
        CompletePersonInfoActivityTest.pick("浙江省");
        // The label already shows the new province, so the later checks concern what is stored,
        // not what is displayed.
        assertEquals("浙江省", text(screen, R.id.area));
        click(root, R.id.commit_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        click(root, R.id.action_back);

        assertEquals("北京市", WishPreferences.getArea(app()));
        assertEquals(41, WishPreferences.getAreaId(app()));
        assertEquals(2, WishPreferences.getSubjectType(app()));
    }
}
