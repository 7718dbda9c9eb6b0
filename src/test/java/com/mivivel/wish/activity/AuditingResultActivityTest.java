/*
 * Follows a wish table through expert audit on the in-process server. savedTable saves a 本科一批
 * table built from the server's recommendation, planItem reads the first saved plan of batch 11
 * back, and openResult opens AuditingResultActivity once its status is shown. The tests submit
 * either through SelectProgramActivity and VolunteerPlanActivity or by posting to the submit
 * endpoint directly. Before each read they set the audit step property to move the server's audit
 * along, where 0 finishes it at once and larger values in milliseconds slow it. The @After hook
 * clears that JVM-wide property so it cannot carry into later tests.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Submit a wish table for expert audit and track it. */
public class AuditingResultActivityTest extends JobTest {

    /**
     * This is the system property the server replacement reads as the length of one audit step in
     * milliseconds. BaoKaoAdviceWishActivityTest sets and clears the same key.
     */
    static final String AUDIT_STEP = "wish.server.auditStep";

    /** JobTest.call, handed to the helpers below by the tests of the audit screens. */
    interface Caller {
        /**
         * The signature matches JobTest.call, so these static helpers can be shared through
         * this::call with other test classes that hold no instance of this one.
         */
        JSONObject call(String path, String sn, String... keyValues) throws Exception;
    }

    @After
    public void clearAuditStep() {
        // Runs even when a test fails right after setting a step.
        System.clearProperty(AUDIT_STEP);
    }

    /** A table of 本科一批 saved as VolunteerPlan's save sends it, from the server's recommendation with its
     *  choices (university) edited first; answers its id. */
    static int savedTable(Caller test, String sn, java.util.function.Consumer<JSONArray> edit) throws Exception {
        // Only the first batch's university array goes to edit, and it is edited in place. The
        // whole list, with that edit, is then sent as the program.
        JSONArray program = test.call("/api/2.0/apply4college/recommend/universityRecommend.json", sn, "levelId", "11")
                .getJSONObject("result").getJSONObject("plan").getJSONArray("list");
        edit.accept(program.getJSONObject(0).getJSONArray("university"));
        // The name sent here is what the result screen shows back later as the advice row's label.
        return test.call("/api/2.0/apply4college/plan/save.json", sn, "program", program.toJSONString(),
                "name", "我的志愿表", "levelId", "11", "source", "1").getJSONObject("result").getIntValue("id");
    }

    /**
     * Leaves the recommended choices untouched, so no gap blocks a later submit.
     */
    static final java.util.function.Consumer<JSONArray> AS_RECOMMENDED = colleges -> {
    };

    static JSONObject planItem(Caller test, String sn) throws Exception {
        // Index 0 is the user's only saved table in batch 11; each test signs up with its own
        // mobile number, so no other table exists.
        return test.call("/api/2.0/apply4college/plan/index.json", sn, "levelId", "11")
                .getJSONObject("result").getJSONArray("list").getJSONObject(0);
    }

    static AuditingResultActivity openResult() throws Exception {
        Intent intent = new Intent(app(), AuditingResultActivity.class).putExtra("level", 11);
        AuditingResultActivity result = launch(AuditingResultActivity.class, intent);
        // The wait ends when the advice row turns enabled; the tests read the title right after
        // and rely on it already being set.
        waitUntil("the audit status", () -> result.findViewById(R.id.rl_advice).isEnabled());
        return result;
    }

    @Test
    public void aTableChosenForAuditIsSubmittedAndShownPending() throws Exception {
        String sn = signUpWithProfile("13800000460", 56, "河南省", 2, "620", "5000");
        int id = savedTable(this::call, sn, AS_RECOMMENDED);

        Intent select = new Intent(app(), SelectProgramActivity.class).putExtra("level", 11);
        SelectProgramActivity programs = launch(SelectProgramActivity.class, select);
        ListView list = programs.findViewById(R.id.lv_content);
        // Exactly one row is expected, namely the table just saved.
        waitUntil("the saved tables", () -> list.getAdapter().getCount() == 1);
        // The row view comes straight from the adapter, so the item click works without the list
        // being laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent edit = nextStarted();
        assertEquals(VolunteerPlanActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("id", 0));

        VolunteerPlanActivity plan = launch(VolunteerPlanActivity.class, edit);
        // Both conditions must hold before submitting: the submit button is enabled and the
        // right-hand action text is visible.
        waitUntil("the table", () -> plan.findViewById(R.id.btn_submit).isEnabled()
                && plan.findViewById(R.id.action_right_txt).getVisibility() == View.VISIBLE);
        click(plan.getWindow().getDecorView(), R.id.btn_submit);
        // Submitting first asks for confirmation; the latest dialog is that prompt, and its
        // positive button sends the table.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitUntil("the submit", plan::isFinishing);
        Intent next = nextStarted();
        assertEquals(AuditingResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("level", 0));
        // 11 is the status the server reports right after a submission; the result screen opened
        // below shows it as pending.
        assertEquals(11, planItem(this::call, sn).getIntValue("status"));

        AuditingResultActivity result = launch(AuditingResultActivity.class, next);
        waitUntil("the audit status", () -> "待审核".equals(text(result, R.id.action_title)));
        assertEquals("我的志愿表", text(result, R.id.tv_zhuanjia_advice_name));
    }

    @Test
    public void theTimelineFollowsTheAuditUntilTheExpertsReject() throws Exception {
        String sn = signUpWithProfile("13800000461", 56, "河南省", 2, "620", "5000");
        int id = savedTable(this::call, sn, AS_RECOMMENDED);
        call("/api/2.0/apply4college/audit/plan/submit.json", sn, "id", String.valueOf(id));
        // The wait below is measured from the server's own start time. This guarantees that at
        // least 1.5 s have passed when the step is set to 1500.
        long start = planItem(this::call, sn).getLongValue("auditStartTime");

        // the experts take the table after one step and answer after two: a step of 1.5 s, then of an hour
        waitUntil("a step", () -> System.currentTimeMillis() - start >= 1500);
        // With 1.5 s elapsed and a 1.5 s step, one step has passed, and the plan reads 13.
        System.setProperty(AUDIT_STEP, "1500");
        assertEquals(13, planItem(this::call, sn).getIntValue("status"));
        // An hour-long step puts the experts' answer two hours away, so the screen opens while the
        // audit still runs.
        System.setProperty(AUDIT_STEP, "3600000");
        AuditingResultActivity auditing = openResult();
        assertEquals("审核中", text(auditing, R.id.action_title));
        assertEquals(View.GONE, auditing.findViewById(R.id.tv_resubmit).getVisibility());
        click(auditing.getWindow().getDecorView(), R.id.rl_advice);
        // While the audit runs, the advice row opens the table itself with wishFrom 4.
        assertEquals(4, nextStarted().getIntExtra("wishFrom", 0));

        // Step 0 finishes the audit. This 620-score, rank-5000 profile is rejected, whereas the
        // 740-score profile in the last test passes.
        System.setProperty(AUDIT_STEP, "0");
        AuditingResultActivity rejected = openResult();
        assertEquals("审核不通过", text(rejected, R.id.action_title));
        // Once rejected, the advice row shows 查看 instead of the table name and opens the advice
        // page for this table id.
        assertEquals("查看", text(rejected, R.id.tv_zhuanjia_advice_name));
        click(rejected.getWindow().getDecorView(), R.id.rl_advice);
        Intent advice = nextStarted();
        assertEquals(BaoKaoAdviceWishActivity.class.getName(), advice.getComponent().getClassName());
        assertEquals(id, advice.getIntExtra("id", 0));
        // The end time is only set once the audit has an answer.
        assertTrue(advice.getLongExtra("auditEndTime", 0) > 0);
        // Resubmitting starts over from the table choice of the same batch.
        click(rejected.getWindow().getDecorView(), R.id.tv_resubmit);
        Intent again = nextStarted();
        assertEquals(SelectProgramActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(11, again.getIntExtra("level", 0));
    }

    @Test
    public void aTableWithAnEmptyChoiceIsNotSentAndTheBatchListIsForMembersOnly() throws Exception {
        String sn = signUpWithProfile("13800000463", 56, "河南省", 2, "620", "5000");
        // Removing the third college leaves a gap among the parallel choices, and the app must
        // refuse to send such a table.
        int id = savedTable(this::call, sn, colleges -> colleges.remove(2));

        // Opens the editor directly with the extras of a first submission, without going through
        // SelectProgramActivity.
        Intent edit = new Intent(app(), VolunteerPlanActivity.class).putExtra("isFirstSubmit", true).putExtra("id", id)
                .putExtra("wishName", "我的志愿表").putExtra("designType", 1).putExtra("wishFrom", 3).putExtra("type", 1);
        VolunteerPlanActivity plan = launch(VolunteerPlanActivity.class, edit);
        waitUntil("the table", () -> plan.findViewById(R.id.action_right_txt).getVisibility() == View.VISIBLE);
        click(plan.getWindow().getDecorView(), R.id.btn_submit);
        assertEquals("平行志愿不能空缺，院校必须服从专业调剂",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // A status of 1 or below shows that the refused table never reached the submit endpoint.
        assertTrue(planItem(this::call, sn).getIntValue("status") <= 1);

        // the batch-level entry checks the membership first
        AuditingActivity batches = launch(AuditingActivity.class);
        ListView list = batches.findViewById(R.id.lv_batch);
        // Header rows come first, so the first batch sits at the header count. The wait needs more
        // rows than headers and footers together, plus an enabled list.
        int first = list.getHeaderViewsCount();
        waitUntil("the batches", () -> list.getAdapter().getCount() > first + list.getFooterViewsCount() && list.isEnabled());
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        // For a non-member the batch click shows a prompt instead of the audit; its positive
        // button must open VIPOpenActivity with from 20.
        waitUntil("the membership prompt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertOpenedFrom(VIPOpenActivity.class, 20);
    }

    @Test
    public void aPassedTableCanBeSentAgainButUnchangedOnlyOnceConfirmed() throws Exception {
        // A 740 score at rank 100 gives a profile whose recommended table the finished audit
        // passes.
        String sn = signUpWithProfile("13800000464", 56, "河南省", 2, "740", "100");
        int id = savedTable(this::call, sn, AS_RECOMMENDED);
        call("/api/2.0/apply4college/audit/plan/submit.json", sn, "id", String.valueOf(id));
        System.setProperty(AUDIT_STEP, "0");
        AuditingResultActivity passed = openResult();
        assertEquals("审核通过", text(passed, R.id.action_title));
        assertEquals(View.VISIBLE, passed.findViewById(R.id.tv_resubmit).getVisibility());
        click(passed.getWindow().getDecorView(), R.id.rl_advice);
        Intent table = nextStarted();
        // From a passed result, the advice row opens the table for editing with wishFrom 5.
        assertEquals(5, table.getIntExtra("wishFrom", 0));

        // An hour step keeps the resubmitted audit unanswered, so the plan reads the submitted
        // status 11 again.
        System.setProperty(AUDIT_STEP, "3600000");
        VolunteerPlanActivity plan = launch(VolunteerPlanActivity.class, table);
        waitUntil("the table", () -> plan.findViewById(R.id.action_right_txt).getVisibility() == View.VISIBLE);
        click(plan.getWindow().getDecorView(), R.id.btn_submit);
        // The table is unchanged since its last audit, so the app asks for confirmation before
        // sending it again.
        assertEquals("该方案没有发生修改，确认提交吗？",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitUntil("the submit", plan::isFinishing);
        assertEquals(AuditingResultActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(11, planItem(this::call, sn).getIntValue("status"));
        // A count of 2 covers the direct submit above plus this resubmission.
        assertEquals(2, planItem(this::call, sn).getIntValue("auditCount"));
    }
}
