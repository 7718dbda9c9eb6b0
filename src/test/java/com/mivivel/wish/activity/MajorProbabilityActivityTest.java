/*
 * Walks the major prediction flow. A major is picked through the search screen, its result goes
 * back to the prediction screen, and the colleges that plan it are opened and one is tapped. With
 * free uses left, the tap leads through a confirm dialog to PredictProbabilityActivity; with none
 * left, it leads to a VIP dialog that opens VIPOpenActivity. chooseMajor does the shared steps and
 * returns the colleges screen with its list loaded, and message reads the latest dialog so tests
 * can wait for its text.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.MajorPlanItem;
import com.mivivel.wish.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Predict my chance for a major across colleges. */
public class MajorProbabilityActivityTest extends JobTest {

    @Test
    public void aPickedMajorListsItsCollegesAndATapPredictsMyChanceThere() throws Exception {
        signUpWithProfile("13800000033", 56, "河南省", 2, "600", "8000");
        ProbabilitySelectCollegeActivity colleges = chooseMajor("计算机科学与技术");
        XListView list = colleges.findViewById(R.id.college_list);
        // Adapter positions count header rows, so the first real item is at getHeaderViewsCount.
        MajorPlanItem first = (MajorPlanItem) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("计算机科学与技术", first.majorName);

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // A new account still has 3 free uses, and the confirm question states that number.
        waitUntil("the free-use question", () -> message().contains("还剩3次"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The prediction screen is started only after the confirm goes through, so the test waits
        // for the queue instead of reading it at once.
        waitUntil("the prediction", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent predict = nextStarted();
        assertEquals(PredictProbabilityActivity.class.getName(), predict.getComponent().getClassName());
        // The predict screen gets majorCollege 1 and the tapped MajorPlanItem as a parcelable,
        // which is matched by id.
        assertEquals(1, predict.getIntExtra("majorCollege", 0));
        assertEquals(first.id, ((MajorPlanItem) predict.getParcelableExtra("planMajorItem")).id);

        PredictProbabilityActivity result = launch(PredictProbabilityActivity.class, predict);
        assertEquals("目标专业: 计算机科学与技术", text(result, R.id.major_tv));
        XListView similar = result.findViewById(R.id.lv_recommend);
        // The extra one above the header count covers a footer row, since the empty-search test
        // subtracts footers too; the wait ends only when real rows exist.
        waitUntil("the same major elsewhere", () -> similar.getAdapter().getCount() > similar.getHeaderViewsCount() + 1);
    }

    @Test
    public void usedUpFreeUsesBringTheVipDialogInsteadOfAPrediction() throws Exception {
        String sn = signUpWithProfile("13800000133", 56, "河南省", 2, "600", "8000");
        // Three direct server calls under this sn use up the free uses before the UI is touched.
        for (int i = 0; i < 3; i++) {
            call("/api/2.0/admission/predicted/probability/major/show.json", sn, "id", "102011-080901", "type", "2");
        }
        ProbabilitySelectCollegeActivity colleges = chooseMajor("计算机科学与技术");
        XListView list = colleges.findViewById(R.id.college_list);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // With no uses left, the tap brings up this dialog instead of the remaining-count
        // question.
        waitUntil("the VIP dialog", () -> message().startsWith("免费次数已用完"));
        Dialog vip = ShadowDialog.getLatestDialog();
        vip.findViewById(R.id.dialog_positive).performClick();
        Intent open = nextStarted();
        assertEquals(VIPOpenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("from", 0));
    }

    @Test
    public void aNameWithoutMatchesClearsTheEarlierMatches() throws Exception {
        signUpWithProfile("13800000233", 56, "河南省", 2, "600", "8000");
        MajorProbabilityActivity screen = launch(MajorProbabilityActivity.class);
        // submit_btn becoming enabled is taken as the sign that the screen has finished loading.
        waitUntil("the gate", () -> screen.findViewById(R.id.submit_btn).isEnabled());
        click(screen.getWindow().getDecorView(), R.id.major_lay);
        MajorProbabilitySearchActivity search = launch(MajorProbabilitySearchActivity.class, nextStarted());
        EditText edit = search.findViewById(R.id.search_edit);
        XListView found = search.findViewById(R.id.college_list);
        edit.setText("计算机");
        waitUntil("the found majors", () -> found.getAdapter().getCount() > found.getHeaderViewsCount() + 1);
        // A second name with no match must empty the list of the 计算机 rows and show no_data.
        edit.setText("天文");
        waitUntil("the empty answer", () -> search.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // Data rows are the adapter count minus headers and footers, and there must be none.
        assertEquals(0, found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
    }

    /** From the major prediction screen: the major picked by name, then the colleges that plan it. */
    private ProbabilitySelectCollegeActivity chooseMajor(String name) throws Exception {
        MajorProbabilityActivity screen = launch(MajorProbabilityActivity.class);
        waitUntil("the gate", () -> screen.findViewById(R.id.submit_btn).isEnabled());
        // The score from the signed-up profile is shown before any major is picked.
        assertEquals("600分", text(screen, R.id.tv_score));
        click(screen.getWindow().getDecorView(), R.id.major_lay);
        Intent pick = nextStarted();
        assertEquals(MajorProbabilitySearchActivity.class.getName(), pick.getComponent().getClassName());
        MajorProbabilitySearchActivity search = launch(MajorProbabilitySearchActivity.class, pick);
        ((EditText) search.findViewById(R.id.search_edit)).setText(name);
        XListView found = search.findViewById(R.id.college_list);
        waitUntil("the found majors", () -> found.getAdapter().getCount() > found.getHeaderViewsCount() + 1);
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        // A finished activity's result is not delivered by itself here, so the result the search
        // set on the row tap is handed to screen together with the original request intent.
        shadowOf(screen).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(name, text(screen, R.id.major_tv));

        click(screen.getWindow().getDecorView(), R.id.submit_btn);
        Intent open = nextStarted();
        assertEquals(ProbabilitySelectCollegeActivity.class.getName(), open.getComponent().getClassName());
        ProbabilitySelectCollegeActivity colleges = launch(ProbabilitySelectCollegeActivity.class, open);
        XListView list = colleges.findViewById(R.id.college_list);
        waitUntil("the colleges", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        return colleges;
    }

    /** The message of the latest dialog (the loading one has none). */
    private static String message() {
        // getLatestDialog can be null, and the loading dialog has no dialog_message view; both
        // cases yield an empty string, so the waits can call contains or startsWith without a null
        // check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.TextView message = dialog == null ? null : dialog.findViewById(R.id.dialog_message);
        return message == null ? "" : message.getText().toString();
    }
}
