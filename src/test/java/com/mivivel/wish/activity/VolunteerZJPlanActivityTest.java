/*
 * Signs up a Zhejiang user, fills in the gaokao score through the API, and taps the first batch
 * tile on the fill-in screen. It checks that the Zhejiang editor opens and loads a recommendation.
 * For a non-member it must show the VIP prompt instead of the edit action.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** In Zhejiang: the per-batch editor a batch tile opens there, behind the VIP check. */
public class VolunteerZJPlanActivityTest extends JobTest {

    @Test
    public void aZhejiangBatchIsRecommendedButEditingStaysBehindVip() throws Exception {
        String sn = signUpWithProfile("13800003903", 50, "浙江省", 3, "600", "8000");
        call("/api/2.0/biz/ncee/report/fill.json", sn, "total", "600", "rank", "8000"); // Zhejiang plans by the gaokao score
        FillInWishActivity fill = launch(FillInWishActivity.class);
        ViewGroup tiles = fill.findViewById(R.id.level_layout);
        waitUntil("the batches", () -> tiles.getChildCount() > 0);
        tiles.getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(VolunteerZJPlanActivity.class.getName(), open.getComponent().getClassName());
        // A tile opens the editor with wishFrom 1, unlike the 2 that the table list passes.
        assertEquals(1, open.getIntExtra("wishFrom", 0));

        VolunteerZJPlanActivity plan = launch(VolunteerZJPlanActivity.class, open);
        RecyclerView rows = plan.findViewById(R.id.recy_wish_batch);
        // The recommendation is in once the id label reads "ID:" and at least one batch row
        // exists.
        waitUntil("the recommendation", () -> text(plan, R.id.tv_recommend_id).startsWith("ID:")
                && rows.getAdapter().getItemCount() > 0);
        assertTrue(plan.findViewById(R.id.vip_open).isShown());
        // The right action stays hidden, so editing is not offered behind the VIP prompt.
        assertTrue(!plan.findViewById(R.id.action_right_txt).isShown());
        click(plan.getWindow().getDecorView(), R.id.vip_open);
        assertOpenedFrom(VIPOpenActivity.class, 23);
    }
}
