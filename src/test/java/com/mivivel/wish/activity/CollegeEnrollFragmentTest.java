package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** Job 26: see a college's admission charts and my chance (the chance is for members). */
public class CollegeEnrollFragmentTest extends JobTest {

    @Test
    public void aNonMemberSeesTheChartsAndTheVipGateInsteadOfTheChance() throws Exception {
        signUpWithProfile("13800000028", 56, "河南省", 2, "600", "8000");
        CollegeDetailActivity detail = CollegeProfileFragmentTest.open("1001", null);
        waitUntil("the charts", () -> view(detail, R.id.score_no_data_lay).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(detail, R.id.score_chart).getVisibility());
        assertEquals(View.VISIBLE, view(detail, R.id.vip_lay).getVisibility());
        assertEquals("", ((TextView) view(detail, R.id.probability_descrip)).getText().toString());

        view(detail, R.id.vip_open).performClick();
        Intent vip = nextStarted();
        assertEquals(VIPOpenActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(3, vip.getIntExtra("from", 0));
    }

    private static View view(CollegeDetailActivity detail, int id) {
        return CollegeProfileFragmentTest.view(detail, CollegeEnrollFragment.class, id);
    }
}
