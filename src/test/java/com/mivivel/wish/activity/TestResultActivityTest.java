/*
 * Submits a full answer set straight to the server. The result screen must then show exactly the
 * characters that are the keys of the report's recommendMajors. Tapping the first major of the
 * first group must open its detail with a majorId, and the type explanation must list six entries.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** See my test result and recommended majors/jobs. */
public class TestResultActivityTest extends JobTest {

    @Test
    public void resultShowsTheTopThreeTypesAndOpensARecommendedMajor() throws Exception {
        String sn = signUpWithProfile("13800000066", 49, "江苏省", 2, "600", "8000");
        JSONObject answer = new JSONObject();
        // Themes 2 to 5 each get their own question list, and the submitted answer object keys
        // each list by its theme.
        for (String theme : new String[]{"2", "3", "4", "5"}) {
            JSONArray picked = new JSONArray();
            JSONArray exams = call("/api/2.0/exam/exams.json", sn, "themeType", theme, "subjectType", "2")
                    .getJSONObject("result").getJSONArray("exams");
            for (int i = 0; i < exams.size(); i++) {
                // i % 2 alternates between the first and second option, so questions 0, 1 and 2
                // take options 0, 1 and 0.
                JSONObject option = exams.getJSONObject(i).getJSONArray("optionVOs").getJSONObject(i % 2);
                picked.add(option);
            }
            answer.put(theme, picked);
        }
        call("/api/2.0/exam/submit.json", sn, "answer", answer.toJSONString());
        JSONObject report = call("/api/2.0/exam/report.json", sn).getJSONObject("result");

        EvaluateActivity evaluate = launch(EvaluateActivity.class);
        click(evaluate.getWindow().getDecorView(), R.id.result_lay);
        Intent open = nextStarted();
        assertEquals(TestResultActivity.class.getName(), open.getComponent().getClassName());
        TestResultActivity result = launch(TestResultActivity.class, open);
        waitUntil("the report", () -> result.findViewById(R.id.test_result).getVisibility() == View.VISIBLE);
        String shown = text(result, R.id.test_result);
        assertTrue(shown, shown.startsWith("评测结果: "));
        Set<String> top = new HashSet<>();
        // Each character after the prefix is one type, so the set of characters must equal the
        // keys of recommendMajors.
        for (char c : shown.substring("评测结果: ".length()).toCharArray()) {
            top.add(String.valueOf(c));
        }
        assertEquals(report.getJSONObject("recommendMajors").keySet(), top);

        ExpandableListView list = result.findViewById(R.id.major_list);
        list.expandGroup(0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // getPackedPositionForChild(0, 0) names group 0, child 0; getFlatListPosition turns it
        // into the index performItemClick expects, which exists only once expandGroup has run.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, flat, 0);
        Intent major = nextStarted();
        assertEquals(MajorDetailActivity.class.getName(), major.getComponent().getClassName());
        assertTrue(major.getStringExtra("majorId") != null);

        click(result.getWindow().getDecorView(), R.id.type_explain);
        TestTypeExplainActivity explain = launch(TestTypeExplainActivity.class, nextStarted());
        android.widget.ListView types = explain.findViewById(R.id.lv_type_explain);
        waitUntil("the six types", () -> types.getAdapter().getCount() == 6);
    }
}
