package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** Job 44: simulated filling (as BaokaoF's 模拟填报 opens it). */
public class SimulateSubmitActivityTest extends JobTest {

    @Test
    public void withoutThisYearsSimulationDataNeitherDesignOpens() throws Exception {
        signUpWithProfile("13800004401", 56, "河南省", 2, "600", "8000");
        SimulateSubmitActivity simulate = launch(SimulateSubmitActivity.class);
        assertEquals("600分", text(simulate, R.id.tv_score).substring(0, 4));
        String notReady = simulate.getString(R.string.data_no_ready);
        for (int id : new int[]{R.id.ll_auto, R.id.ll_own}) {
            waitUntil("the data notice", () -> {
                click(simulate.getWindow().getDecorView(), id); // retries the check while it is unanswered
                return shownDialog(R.id.dialog_message) != null;
            });
            assertEquals(notReady, ((TextView) shownDialog(R.id.dialog_message).findViewById(R.id.dialog_message)).getText().toString());
            shownDialog(R.id.dialog_positive).findViewById(R.id.dialog_positive).performClick();
            assertNull(nextStarted());
        }
    }
}
