/*
 * Checks the crown-membership gate around audit and insurance. The first test saves an AI table
 * through the v3 recommend and update endpoints. WishTableActivity must then show the audit bar's
 * membership prompt, and clicking it must open VIPActivity with from 60. The test then sets the
 * server's audit step to 0, submits the table and reads the report's status. The second test has a
 * non-member open InsureListActivity, wait for the membership block and follow its button to the
 * same offer.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** Audit report and insurance for v3 plans (both open to crown members only). */
public class AuditActivityTest extends JobTest {

    @Test
    public void aNonMemberIsOfferedTheMembershipInsteadOfTheAuditReport() throws Exception {
        String sn = signUpWithProfile("13800000490", 56, "河南省", 2, "620", "5000");
        // an AI table saved as AIPlanActivity saves it
        JSONObject plan = call("/api/3.0/apply4college/recommend/universityRecommend.json", sn, "levelId", "11")
                .getJSONObject("result").getJSONObject("plan");
        // The table is stored as completed with source 1, and the recommended list is sent back as
        // the program. WishTableActivity, opened with source 1 below, finds it this way.
        call("/api/3.0/apply4college/plan/update.json", sn, "levelId", "11", "type", "2",
                "program", plan.getJSONArray("list").toJSONString(), "id", plan.getString("id"),
                "isCompleted", "1", "source", "1");

        Intent intent = new Intent(app(), WishTableActivity.class).putExtra("source", "1").putExtra("wish", "wish");
        WishTableActivity table = launch(WishTableActivity.class, intent);
        // The bar can exist before its data arrives, so the wait also requires a click listener;
        // otherwise the click below could land on an inert view.
        waitUntil("the table's audit bar", () -> table.findViewById(R.id.rl_wish_aduit) != null
                && table.findViewById(R.id.rl_wish_aduit).hasOnClickListeners());
        assertEquals("开通皇冠，享受志愿审核落榜赔付服务", text(table, R.id.tv_aduit));
        // A positive height shows that the bar was laid out visibly, not just present in the view
        // tree.
        assertTrue(table.findViewById(R.id.rl_wish_aduit).getHeight() > 0);
        click(table.getWindow().getDecorView(), R.id.rl_wish_aduit);
        Intent next = nextStarted();
        assertEquals(VIPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(60, next.getIntExtra("from", 0));

        // the audit report's status once the audit is done (AuditActivity reads 29 as already insured)
        System.setProperty("wish.server.auditStep", "0");
        try {
            call("/api/2.0/apply4college/audit/plan/submit.json", sn, "id", plan.getString("id"));
            JSONObject report = call("/api/3.0/apply4college/plan/auditInfo.json", sn, "id", plan.getString("id"))
                    .getJSONObject("result");
            // Whether the datas list is empty decides which of the two statuses is expected, so
            // the status can never be the insured 29.
            assertEquals(report.getJSONArray("datas").isEmpty() ? 19 : 15, report.getIntValue("auditStatus")); // passed or rejected
        } finally {
            System.clearProperty("wish.server.auditStep");
        }
    }

    @Test
    public void theInsuredTablesOfANonMemberStayBehindTheMembership() throws Exception {
        signUpWithProfile("13800000491", 56, "河南省", 2, "620", "5000");

        InsureListActivity insured = launch(InsureListActivity.class);
        // The block only becomes visible after the refusing answer has been handled on the main
        // looper.
        waitUntil("the refusal", () -> insured.findViewById(R.id.vip_lay).getVisibility() == View.VISIBLE);
        click(insured.getWindow().getDecorView(), R.id.btn_open_vip);
        Intent next = nextStarted();
        assertEquals(VIPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(60, next.getIntExtra("from", 0));
    }
}
