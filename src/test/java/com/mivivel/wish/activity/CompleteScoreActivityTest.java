/*
 * Tests the current score form, both as the centre tab opens it and when launched directly. Its
 * checks change with the province stored in preferences. Each save is verified twice: through the
 * result or the local preferences, and through the report card the account endpoint returns. The
 * second test switches the province with setAreaInfo between launches, so each new form reads the
 * province set just before it.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.fragment.HomeFragment;
import com.mivivel.wish.model.UserScore;
import com.mivivel.wish.utils.WishPreferences;

import org.junit.Test;

/** Enter/edit my current (mock) score. */
public class CompleteScoreActivityTest extends JobTest {

    @Test
    public void withoutAScoreTheCentreTabAsksForItAndTheSavedScoreIsStoredOnBothSides() throws Exception {
        String sn = signUpWithoutScore("13800000017", 56, "河南省", 2);
        MainActivity main = launch(MainActivity.class);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("homeFrag");
        // The test waits until the home fragment has set its score text before it taps the centre
        // tab.
        waitUntil("the home data", () -> home.scoreText != null);
        // Drains intents the tabs started by themselves, so the next nextStarted returns the one
        // the centre tab starts.
        while (nextStarted() != null) {
            // what the other tabs opened on their own
        }
        // With no score stored, the centre tab starts the score form.
        click(main.getWindow().getDecorView(), R.id.tab_middle);
        Intent ask = nextStarted();
        assertEquals(CompleteScoreActivity.class.getName(), ask.getComponent().getClassName());

        CompleteScoreActivity form = launch(CompleteScoreActivity.class, ask);
        type(form, "620", "5000");
        click(form.getWindow().getDecorView(), R.id.action_right_txt);
        waitUntil("the save", form::isFinishing);
        // A save finishes with result code 1000 and isSave true, and stores the total in
        // preferences as text.
        assertEquals(1000, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("isSave", false));
        assertEquals("620", WishPreferences.getUserScore(form));
        JSONObject card = call("/api/2.0/account/mine.json", sn).getJSONObject("result").getJSONObject("reportCard");
        assertEquals(620, card.getIntValue("total"));
        assertEquals(5000, card.getIntValue("rank"));
    }

    @Test
    public void theFormsChecksFollowTheProvinceLayout() throws Exception {
        String sn = signUpWithProfile("13800000018", 50, "浙江省", 3, "600", "8000");
        CompleteScoreActivity zhejiang = launch(CompleteScoreActivity.class);
        // For this province the checks run in order: an empty total, a total over 1000, an empty
        // rank, then fewer than three chosen subjects; each one stops the save with a toast.
        type(zhejiang, "", "");
        click(zhejiang.getWindow().getDecorView(), R.id.action_right_txt);
        assertEquals("请填写总分", toastText());
        type(zhejiang, "1200", "300");
        click(zhejiang.getWindow().getDecorView(), R.id.action_right_txt);
        assertEquals("总分不能大于1000", toastText());
        type(zhejiang, "640", "");
        click(zhejiang.getWindow().getDecorView(), R.id.action_right_txt);
        assertEquals("请填写位次号", toastText());
        type(zhejiang, "640", "300");
        click(zhejiang.getWindow().getDecorView(), R.id.physics);
        click(zhejiang.getWindow().getDecorView(), R.id.chemistry);
        click(zhejiang.getWindow().getDecorView(), R.id.action_right_txt);
        assertEquals("自选科目必须选择3个", toastText());
        assertFalse(zhejiang.isFinishing());

        // Adding history makes three subjects, so the save goes through.
        click(zhejiang.getWindow().getDecorView(), R.id.history);
        click(zhejiang.getWindow().getDecorView(), R.id.action_right_txt);
        waitUntil("the save", zhejiang::isFinishing);
        JSONObject card = call("/api/2.0/account/mine.json", sn).getJSONObject("result").getJSONObject("reportCard");
        // The chosen subjects are saved as a comma-joined list in the card's choice field.
        assertEquals("4,7,5", card.getString("choice"));

        // Jiangsu asks for grades as well; elsewhere the rank may stay empty
        WishPreferences.setAreaInfo(app(), "江苏省", 49);
        CompleteScoreActivity jiangsu = launch(CompleteScoreActivity.class);
        // The grade control exists only in the Jiangsu layout; the Henan form below finds it null.
        assertTrue(jiangsu.findViewById(R.id.tv_js_type_grade) != null);
        // An empty rank is accepted here.
        type(jiangsu, "610", "");
        click(jiangsu.getWindow().getDecorView(), R.id.action_right_txt);
        waitUntil("the save", jiangsu::isFinishing);
        card = call("/api/2.0/account/mine.json", sn).getJSONObject("result").getJSONObject("reportCard");
        assertEquals(610, card.getIntValue("total"));
        assertEquals(10, card.getIntValue("bio")); // the preselected grade D

        WishPreferences.setAreaInfo(app(), "河南省", 56);
        CompleteScoreActivity other = launch(CompleteScoreActivity.class);
        assertTrue(other.findViewById(R.id.tv_js_type_grade) == null);
        // In Henan, 1001 is refused on the form with a toast, while 800 passes that check and is
        // refused by the server instead.
        type(other, "1001", "");
        click(other.getWindow().getDecorView(), R.id.action_right_txt);
        assertEquals("不能大于1000", toastText());
        type(other, "800", "");
        click(other.getWindow().getDecorView(), R.id.action_right_txt);
        waitUntil("the server's refusal", () -> "请输入1-750之间的总分".equals(toastText()));
        assertFalse(other.isFinishing());
        type(other, "580", "");
        click(other.getWindow().getDecorView(), R.id.action_right_txt);
        waitUntil("the save", other::isFinishing);
        card = call("/api/2.0/account/mine.json", sn).getJSONObject("result").getJSONObject("reportCard");
        assertEquals(580, card.getIntValue("total"));
        // With no rank typed, the saved rank reads as 0.
        assertEquals(0, card.getIntValue("rank"));
    }

    @Test
    public void aJiangsuGradePickedOverAScoreWithoutOneIsSaved() throws Exception {
        String sn = signUpWithProfile("13800000118", 49, "江苏省", 2, "600", "8000"); // saved without grades
        // The saved card is read back as a UserScore and passed to the form as the userScore
        // extra, so the form opens over an existing score.
        UserScore saved = call("/api/2.0/account/mine.json", sn).getJSONObject("result").getJSONObject("reportCard")
                .toJavaObject(UserScore.class);
        CompleteScoreActivity jiangsu = launch(CompleteScoreActivity.class,
                new Intent(app(), CompleteScoreActivity.class).putExtra("userScore", saved));
        click(jiangsu.getWindow().getDecorView(), R.id.tv_js_type_grade);
        // The grade list lives in a popup window, found as the latest popup Robolectric has seen.
        ListView grades = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop);
        grades.performItemClick(null, 3, 3); // B
        assertEquals("B", text(jiangsu, R.id.tv_js_type_grade));
        click(jiangsu.getWindow().getDecorView(), R.id.action_right_txt);
        waitUntil("the save", jiangsu::isFinishing);
        JSONObject card = call("/api/2.0/account/mine.json", sn).getJSONObject("result").getJSONObject("reportCard");
        // After picking B, the saved card's phy field reads 12.
        assertEquals(12, card.getIntValue("phy"));
    }

    private static void type(android.app.Activity form, String total, String rank) {
        ((EditText) form.findViewById(R.id.score_total_et)).setText(total);
        ((EditText) form.findViewById(R.id.score_sort_et)).setText(rank);
    }
}
