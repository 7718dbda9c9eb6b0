/*
 * Drives AIPlanActivity against JobTest's in-process server for batch 11 of a Henan science
 * profile. The first test gives the user a score and waits for the generated table. It then checks
 * that the save button stays hidden, that the VIP button opens the membership offer with from 63,
 * and that the first college's major picker lists none of the majors already chosen. The second
 * test has no score, so no table arrives, and pressing save must start nothing and leave the
 * screen open.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorListInfo;
import com.mivivel.wish.model.wishForm.ListBean;
import com.mivivel.wish.model.wishForm.MajorBean;
import com.mivivel.wish.view.NestListView;

import java.util.List;

import org.junit.Test;

/** Generate, edit, save and share an AI wish table. */
public class AIPlanActivityTest extends JobTest {

    @Test
    public void aNonMemberSeesTheTableButSavingStaysBehindVip() throws Exception {
        signUpWithProfile("13800005401", 56, "河南省", 2, "600", "8000");
        AIPlanActivity plan = launch(AIPlanActivity.class, new Intent(app(), AIPlanActivity.class)
                .putExtra("level", 11).putExtra("levelName", "本科一批"));
        ExpandableListView colleges = plan.findViewById(R.id.elv_plan);
        // The adapter fills only after the request's callback runs on the paused main looper, so
        // the test idles until a first college group appears.
        waitUntil("the AI table", () -> colleges.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(View.GONE, plan.findViewById(R.id.tv_save_plan).getVisibility());

        // findViewById on the list returns the first laid-out button of that id.
        colleges.findViewById(R.id.btn_open_vip).performClick();
        assertOpenedFrom(VIPActivity.class, 63);

        // the first college's majors, as its 修改专业 opens them
        colleges.getExpandableListAdapter().getGroupView(0, true, null, colleges).findViewById(R.id.tv_modify_major).performClick();
        SelectMajorListActivity select = launch(SelectMajorListActivity.class, nextStarted());
        NestListView others = select.findViewById(R.id.recommend_major_list);
        waitUntil("the college's other majors", () -> others.getAdapter().getCount() > 0);
        ListBean batch = plan.result.getPlan().getList().get(0);
        List<MajorBean> chosen = batch.getUniversity().get(0).getMajor();
        // The label shows the first college's chosen majors against the batch's limit. For
        // example, 3 chosen of 6 reads 完成（3/6).
        assertEquals("完成（" + chosen.size() + "/" + batch.getMajorNum() + ")", text(select, R.id.action_right_txt));
        // Each chosen major id is compared with each offered id, so no chosen major may reappear
        // among the others.
        for (MajorBean major : chosen) {
            for (int i = 0; i < others.getAdapter().getCount(); i++) {
                assertNotEquals(major.getMajorId(), ((MajorListInfo.MajorsBean) others.getAdapter().getItem(i)).getId());
            }
        }
    }

    @Test
    public void withoutATableSavingDoesNothing() throws Exception {
        signUpWithoutScore("13800005402", 56, "河南省", 2);
        AIPlanActivity plan = launch(AIPlanActivity.class, new Intent(app(), AIPlanActivity.class)
                .putExtra("level", 11).putExtra("levelName", "本科一批"));
        // The toast is the only sign that the recommendation came back empty, so waiting for it
        // also ensures the request has finished before save is pressed.
        waitUntil("no table", () -> "无推荐志愿表".equals(toastText()));
        click(plan.getWindow().getDecorView(), R.id.tv_save_plan);
        // nextStarted is null only if save asked Android for no screen.
        assertNull(nextStarted());
        assertFalse(plan.isFinishing());
    }
}
