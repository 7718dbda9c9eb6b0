/*
 * Tests the real gaokao score form. A confirmed score must reach the server, the rank is required,
 * and the server refuses to overwrite a score already filled. The view-only mode hides the save
 * action. Saving takes two steps in order: the save action first, then the positive button of the
 * dialog it opens.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Enter/edit my real gaokao score. */
public class CompleteGaoKaoScoreActivityTest extends JobTest {

    @Test
    public void aConfirmedScoreIsSavedOnTheServer() throws Exception {
        String sn = signUpWithProfile("13800000019", 56, "河南省", 2, "600", "8000");
        CompleteGaoKaoScoreActivity form = open(true);
        type(form, "612", "7000");
        click(form.getWindow().getDecorView(), R.id.action_right_txt);
        confirm();
        waitUntil("the save", form::isFinishing);

        // A successful save finishes with result code 1000 and isSave true.
        assertEquals(1000, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("isSave", false));
        JSONObject card = call("/api/2.0/biz/report/show.json", sn).getJSONObject("result").getJSONObject("reportCard"); // as the mine tab reads it
        assertEquals(612, card.getIntValue("total"));
        assertEquals(7000, card.getIntValue("rank"));
    }

    @Test
    public void theRankIsRequiredASavedScoreIsFinalAndViewingIsReadOnly() throws Exception {
        String sn = signUpWithProfile("13800000020", 56, "河南省", 2, "600", "8000");
        // A score is filled directly on the server first, so the form's later save meets a score
        // that is already stored.
        call("/api/2.0/biz/ncee/report/fill.json", sn, "total", "598", "rank", "9000");

        CompleteGaoKaoScoreActivity form = open(true);
        type(form, "612", "");
        click(form.getWindow().getDecorView(), R.id.action_right_txt);
        // An empty rank is stopped on the form with a toast, before any dialog appears.
        assertEquals("请填写排名", toastText());

        type(form, "612", "7000");
        click(form.getWindow().getDecorView(), R.id.action_right_txt);
        confirm();
        // The refusal comes back from the server as a toast, and the form stays open.
        waitUntil("the refusal", () -> "高考成绩已保存，不能再修改".equals(toastText()));
        assertFalse(form.isFinishing());

        CompleteGaoKaoScoreActivity view = open(false);
        // When opened with isEdit false, the save action is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.action_right_txt).getVisibility());
    }

    /** As the mine tab opens it (isEdit while no gaokao score is known). */
    private static CompleteGaoKaoScoreActivity open(boolean isEdit) {
        return launch(CompleteGaoKaoScoreActivity.class,
                new Intent(app(), CompleteGaoKaoScoreActivity.class).putExtra("isEdit", isEdit));
    }

    private static void type(android.app.Activity form, String total, String rank) {
        ((EditText) form.findViewById(R.id.score_total_et)).setText(total);
        ((EditText) form.findViewById(R.id.score_sort_et)).setText(rank);
    }

    private static void confirm() {
        // Taps the positive button of the most recent dialog, so the click that shows the dialog
        // must come just before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
    }
}
