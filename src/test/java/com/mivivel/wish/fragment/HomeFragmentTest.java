/*
 * Launches the main screen and reads the home fragment's results through its scoreText and the
 * AppInfo static fields it fills. It compares them with the same endpoints called directly. It
 * then drains intents started by other tabs, so the detail and modify-score taps can be checked by
 * their own intents. The second test does the same drain for a user with no score.
 */
package com.mivivel.wish.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.activity.AnalyseActivity;
import com.mivivel.wish.activity.CompleteScoreActivity;
import com.mivivel.wish.activity.MainActivity;
import com.mivivel.wish.utils.AppInfo;

import org.junit.Test;

/** See my home dashboard (competitiveness, banners, enrollment chart). */
public class HomeFragmentTest extends JobTest {

    @Test
    public void theDashboardShowsMyCompetitivenessAndThisYearsPlan() throws Exception {
        String sn = signUpWithProfile("13800000034", 50, "浙江省", 3, "600", "8000"); // a mock score where the gaokao score counts
        // AppInfo fields are static and outlive a test. selectedGrade is cleared first so the
        // later wait sees only this run's chart data.
        AppInfo.selectedGrade = null;
        MainActivity main = launch(MainActivity.class);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("homeFrag");
        waitUntil("the competitiveness", () -> home.scoreText != null);
        assertEquals(600, Float.parseFloat(home.scoreText), 0);
        waitUntil("the enrollment chart", () -> AppInfo.selectedGrade != null);
        // The banner view's first child is taken as its ViewPager.
        ViewPager banners = (ViewPager) ((ViewGroup) home.getView().findViewById(R.id.banner)).getChildAt(0);
        waitUntil("the banners", () -> banners.getAdapter() != null);
        assertEquals(call("/api/2.0/home/banners.json", sn, "position", "10").getJSONObject("result")
                .getJSONArray("banners").size(), banners.getAdapter().getCount());

        // The compete answer's advantage, direct, equal and high counts are expected in AppInfo's
        // selectedYear, enrollYear, gradeIndex and enrollType, in that order.
        JSONObject compete = call("/api/2.0/home/analyse/compete.json", sn, "type", "2").getJSONObject("result");
        assertEquals(compete.getIntValue("advantage"), AppInfo.selectedYear);
        assertEquals(compete.getIntValue("direct"), AppInfo.enrollYear);
        assertEquals(compete.getIntValue("equal"), AppInfo.gradeIndex);
        assertEquals(compete.getIntValue("high"), AppInfo.enrollType);
        JSONObject plan = JSON.parseObject(AppInfo.selectedGrade);
        assertTrue(plan.getString("title"), plan.getString("title").contains("浙江省"));
        assertTrue(plan.getJSONArray("datas").size() > 0);

        // Drains started intents so the next nextStarted returns the one this click starts.
        while (nextStarted() != null) {
            // what the other tabs opened on their own
        }
        click(home.getView(), R.id.detail_layout);
        Intent analyse = nextStarted();
        assertEquals(AnalyseActivity.class.getName(), analyse.getComponent().getClassName());
        assertTrue(analyse.hasExtra("f4"));
        click(home.getView(), R.id.tv_modify_score);
        assertEquals(CompleteScoreActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withNoScoreYetTheCompetitivenessBarsStayEmpty() throws Exception {
        signUpWithoutScore("13800000035", 50, "浙江省", 2);
        MainActivity main = launch(MainActivity.class);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("homeFrag");
        waitUntil("the competitiveness", () -> home.scoreText != null);
        while (nextStarted() != null) {
            // what the other tabs opened on their own
        }
        click(home.getView(), R.id.detail_layout);
        Intent analyse = nextStarted();
        // The default of -1 tells a missing extra apart from the 0 the bars hold with no score.
        assertEquals(0, analyse.getFloatExtra("f1", -1), 0);
        assertEquals(0, analyse.getFloatExtra("f4", -1), 0);
    }
}
