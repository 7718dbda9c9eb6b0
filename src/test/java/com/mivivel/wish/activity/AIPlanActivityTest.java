package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** Job 54: generate, edit, save and share an AI wish table. */
public class AIPlanActivityTest extends JobTest {

    @Test
    public void aNonMemberSeesTheTableButSavingStaysBehindVip() throws Exception {
        signUpWithProfile("13800005401", 56, "河南省", 2, "600", "8000");
        AIPlanActivity plan = launch(AIPlanActivity.class, new Intent(app(), AIPlanActivity.class)
                .putExtra("level", 11).putExtra("levelName", "本科一批"));
        ExpandableListView colleges = plan.findViewById(R.id.elv_plan);
        waitUntil("the AI table", () -> colleges.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(View.GONE, plan.findViewById(R.id.tv_save_plan).getVisibility());

        colleges.findViewById(R.id.btn_open_vip).performClick();
        assertOpenedFrom(VIPActivity.class, 63);
    }
}
