/*
 * Drives the college admission-data screen against the test server. A college is first fetched
 * through the university autocomplete call and passed to the screen as the collegeItem extra. The
 * screen's rows are then checked against what the server returns for that college. The first test
 * reaches the screen through the prediction screen's luqu_tv button, and the second forces a batch
 * the college has no data for. The third checks that the enrollment screen's submit button opens
 * the VIP screen once its limit text shows the used-up string.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.EnrollCollegeItem;

import org.junit.Test;

/** Look up a college's past admission scores. */
public class EnrollCollegeResultActivityTest extends JobTest {

    @Test
    public void thePredictionOpensTheCollegesPastAdmissionsAndItsMajors() throws Exception {
        String sn = signUpWithProfile("13800000030", 56, "河南省", 2, "600", "8000");
        EnrollCollegeItem zzu = college(sn, "郑州大学");
        // These extras mirror a launch from the app; the test checks only that luqu_tv leads to
        // the admission screen, not how each of these values is used.
        Intent predict = new Intent(app(), PredictProbabilityActivity.class).putExtra("collegeItem", zzu)
                .putExtra("proba_value", 80).putExtra("proba_type", 2).putExtra("projectId", 7)
                .putExtra("isPrepared", true).putExtra("type", 1).putExtra("majorCollege", 2);
        PredictProbabilityActivity result = launch(PredictProbabilityActivity.class, predict);
        click(result.getWindow().getDecorView(), R.id.luqu_tv);
        Intent open = nextStarted();
        assertEquals(EnrollCollegeResultActivity.class.getName(), open.getComponent().getClassName());

        EnrollCollegeResultActivity data = launch(EnrollCollegeResultActivity.class, open);
        assertEquals("郑州大学", text(data, R.id.college_name));
        assertEquals("本科一批", text(data, R.id.bat_value));
        ListView majors = data.findViewById(R.id.major_listview);
        // The admissions load after launch, so the count is polled before the visibility asserts;
        // checking earlier could see the list still empty.
        waitUntil("the admissions", () -> majors.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, data.findViewById(R.id.enroll_excel).getVisibility());
        assertEquals(View.GONE, data.findViewById(R.id.enroll_nodata_lay).getVisibility());
        // The expected count comes from asking the server directly for the same college with
        // levelId 11, so the test follows whatever the server holds rather than a fixed number.
        int offered = call("/api/2.0/admission/data/luqu/university/major/index.json", sn, "universityId",
                zzu.universityId, "levelId", "11").getJSONObject("result").getJSONArray("list").size();
        assertEquals(offered, majors.getAdapter().getCount());
    }

    @Test
    public void aBatchTheCollegeDoesNotAdmitInShowsNoData() throws Exception {
        String sn = signUpWithProfile("13800000130", 56, "河南省", 2, "600", "8000");
        EnrollCollegeItem zzu = college(sn, "郑州大学");
        // Level 21 and its name are swapped in so the screen asks for a batch with no admissions
        // for this college; it must then show enroll_nodata_lay and hide the table.
        zzu.level = 21;
        zzu.levelName = "本科二批";
        EnrollCollegeResultActivity data = launch(EnrollCollegeResultActivity.class,
                new Intent(app(), EnrollCollegeResultActivity.class).putExtra("collegeItem", zzu));
        waitUntil("the empty answer", () -> data.findViewById(R.id.enroll_nodata_lay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, data.findViewById(R.id.enroll_excel).getVisibility());
        assertEquals(0, ((ListView) data.findViewById(R.id.major_listview)).getAdapter().getCount());
    }

    @Test
    public void theCollegePickerEntryStaysBehindTheVipGate() throws Exception {
        signUpWithProfile("13800000230", 56, "河南省", 2, "600", "8000");
        EnrollActivity enroll = launch(EnrollActivity.class); // as the payment screen returns to it
        // The button text is filled in after launch, so the wait is on the text itself; the click
        // below is only meaningful once it reads vip_open_btn_str.
        waitUntil("the gate", () -> app().getString(R.string.vip_open_btn_str).equals(text(enroll, R.id.submit_btn)));
        assertEquals(app().getString(R.string.enroll_limit_count_used), text(enroll, R.id.limit_count));
        click(enroll.getWindow().getDecorView(), R.id.submit_btn);
        assertOpenedFrom(VIPOpenActivity.class, 1);
    }

    /** A college as the app's college search finds it (EnrollCollegeSearch, type 3). */
    EnrollCollegeItem college(String sn, String name) throws Exception {
        // Takes the first autocomplete hit, so the name must match the server's data; an empty
        // list makes getJSONObject(0) throw.
        return call("/api/2.0/admission/suggestion/autocomplete/university.json", sn, "keyword", name, "type", "3",
                "projectId", "7").getJSONObject("result").getJSONArray("list").getJSONObject(0).toJavaObject(EnrollCollegeItem.class);
    }
}
