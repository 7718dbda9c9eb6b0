/*
 * Walks the reach/match/safety feature through GradeActivity, the strategy list it opens and the
 * VIP gate on that list. The first test runs a 浙江省 profile in exam-score mode. It reports a total
 * first, opens the score entry once, then relaunches, picks the first batch and checks the extras
 * passed to StrategyActivity. The second test checks a project that refuses predictions and then,
 * through strategy(), that advice types 1 and 3 share no college. Row texts are read through
 * PlanCollegeActivityTest.rows.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Get a reach/match/safety (冲稳保) college list. */
@Config(qualifiers = "h2000dp") // a tall screen: the whole first page in view
public class GradeActivityTest extends JobTest {

    @Test
    public void aBatchAndAnAdviceTypeOpenTheStrategyWhichStaysBehindVip() throws Exception {
        String sn = signUpWithProfile("13800000036", 50, "浙江省", 3, "550", "9000");
        // Stores a total of 600 and rank 8000 on the server, which is why the relaunched screen
        // shows 600分 though sign-up used 550.
        call("/api/2.0/biz/ncee/report/fill.json", sn, "total", "600", "rank", "8000");
        // a first visit: a tap on the score fetches my exam score and shows it on its own screen
        GradeActivity first = launch(GradeActivity.class);
        waitUntil("the exam score mode", () -> "高考成绩".equals(text(first, R.id.score_tip)));
        click(first.getWindow().getDecorView(), R.id.score_lay);
        // Polled with peek, which leaves the intent in place for nextStarted to read below.
        waitUntil("my exam score", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(CompleteGaoKaoScoreActivity.class.getName(), nextStarted().getComponent().getClassName());

        GradeActivity grade = launch(GradeActivity.class);
        waitUntil("the project", () -> text(grade, R.id.tv_score).startsWith("600分"));
        click(grade.getWindow().getDecorView(), R.id.batch_lay);
        Dialog batches = ShadowDialog.getLatestDialog();
        ListView levels = batches.findViewById(R.id.lv_batch);
        waitUntil("the batches I reach", () -> levels.getAdapter().getCount() > 0);
        // Row 0 is the first batch offered; for this profile it reads 普通类一段 and arrives as levelId
        // 11 below.
        levels.performItemClick(null, 0, 0);
        assertEquals("普通类一段", text(grade, R.id.tv_batch));

        click(grade.getWindow().getDecorView(), R.id.iv_grade_one);
        Intent open = nextStarted();
        assertEquals(StrategyActivity.class.getName(), open.getComponent().getClassName());
        // levelId 11 for the picked batch, adviceType 1 for iv_grade_one, isGaoKao true, and
        // projectId 4 here versus 7 in strategy().
        assertEquals(11, open.getIntExtra("levelId", 0));
        assertEquals(1, open.getIntExtra("adviceType", 0));
        assertTrue(open.getBooleanExtra("isGaoKao", false));
        assertEquals(4, open.getIntExtra("projectId", 0));

        StrategyActivity strategy = launch(StrategyActivity.class, open);
        waitUntil("the VIP gate", () -> strategy.findViewById(R.id.enroll_vip_lay).getVisibility() == View.VISIBLE);
        // Behind the gate no college rows are shown at all.
        assertTrue(PlanCollegeActivityTest.rows(strategy, R.id.college_name).isEmpty());
        click(strategy.getWindow().getDecorView(), R.id.enroll_vip_open);
        assertOpenedFrom(VIPOpenActivity.class, 17);
    }

    @Test
    public void aProjectWithoutPredictionsRefusesAndAdviceTypesGiveDifferentColleges() throws Exception {
        signUpWithProfile("13800000136", 41, "北京市", 2, "600", "8000");
        GradeActivity grade = launch(GradeActivity.class);
        waitUntil("the project", () -> text(grade, R.id.tv_score).startsWith("600分"));
        // The 北京市 profile's project has no predictions, so the tap starts nothing and a dialog
        // shows instead.
        click(grade.getWindow().getDecorView(), R.id.iv_grade_one);
        assertNull(nextStarted());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        signUpWithProfile("13800000236", 56, "河南省", 2, "600", "8000");
        List<String> reach = strategy(1);
        List<String> safe = strategy(3);
        assertFalse(reach.isEmpty());
        assertFalse(safe.isEmpty());
        // Each reach college is looked up in the safety list, with its name as the failure
        // message.
        for (String name : reach) {
            assertFalse(name, safe.contains(name));
        }
    }

    /** The strategy list as the grade screen opens it for a batch and an advice type. */
    private List<String> strategy(int adviceType) throws Exception {
        // Opened directly with projectId 7 and isGaoKao false, unlike the path from GradeActivity
        // above.
        StrategyActivity strategy = launch(StrategyActivity.class, new Intent(app(), StrategyActivity.class)
                .putExtra("levelId", 11).putExtra("adviceType", adviceType).putExtra("isGaoKao", false).putExtra("projectId", 7));
        waitUntil("the colleges", () -> !PlanCollegeActivityTest.rows(strategy, R.id.college_name).isEmpty());
        // Every row must belong to the levelId 11 batch, so each level reads 本科一批.
        for (String level : PlanCollegeActivityTest.rows(strategy, R.id.college_level)) {
            assertEquals("本科一批", level);
        }
        return PlanCollegeActivityTest.rows(strategy, R.id.college_name);
    }
}
