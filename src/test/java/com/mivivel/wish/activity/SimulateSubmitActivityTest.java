/*
 * Walks the simulated-filling screen. The profile score is shown, and the automatic design refuses
 * to start until a batch is picked. After the first batch is chosen, the two designs open
 * PreferenceSetActivity with designType 1 and batchIds "11", or VolunteerPlanActivity with
 * designType 2.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** Simulated filling (as BaokaoF's 模拟填报 opens it). */
public class SimulateSubmitActivityTest extends JobTest {

    @Test
    public void withThisYearsSimulationDataBothDesignsOpenForTheChosenBatch() throws Exception {
        signUpWithProfile("13800004401", 56, "河南省", 2, "600", "8000");
        SimulateSubmitActivity simulate = launch(SimulateSubmitActivity.class);
        // "600分" is four characters long, so substring(0, 4) keeps the score and its unit and
        // ignores anything shown after them.
        assertEquals("600分", text(simulate, R.id.tv_score).substring(0, 4));
        waitUntil("the data check", () -> {
            click(simulate.getWindow().getDecorView(), R.id.ll_auto); // retries the check while it is unanswered
            return "请选择批次".equals(toastText());
        });
        click(simulate.getWindow().getDecorView(), R.id.batch_lay);
        Dialog sheet = shownDialog(R.id.lv_batch);
        ListView list = sheet.findViewById(R.id.lv_batch);
        waitUntil("the batches", () -> list.getAdapter().getCount() > 0);
        // The first batch is chosen through performItemClick on a freshly built row; the screen's
        // batch label must then show it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("本科一批", text(simulate, R.id.tv_batch));

        click(simulate.getWindow().getDecorView(), R.id.ll_auto);
        Intent auto = nextStarted();
        assertEquals(PreferenceSetActivity.class.getName(), auto.getComponent().getClassName());
        assertEquals(1, auto.getIntExtra("designType", 0));
        assertEquals("11", auto.getStringExtra("batchIds"));
        click(simulate.getWindow().getDecorView(), R.id.ll_own);
        Intent own = nextStarted();
        assertEquals(VolunteerPlanActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(2, own.getIntExtra("designType", 0));
    }
}
