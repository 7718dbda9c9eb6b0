/*
 * Opens the lecture tab and follows its first video. The expected title, id and summary are
 * fetched from the videos call beforehand, and the tab is switched by checking tab2 and idling.
 * The first row after the headers is built straight from the adapter, and its click must open
 * VideoActivity with that video's id. The video screen must then show the summary, the buy bar and
 * a link that opens VIP.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** Watch lectures / videos. */
public class LectureFragmentTest extends JobTest {

    @Test
    public void lectureTabListsTheVideosAndOpensOneLockedUntilBought() throws Exception {
        String sn = signUpWithProfile("13800000060", 49, "江苏省", 2, "600", "8000");
        JSONObject first = call("/api/2.0/biz/videos.json", sn, "p", "0", "s", "20")
                .getJSONObject("result").getJSONArray("videos").getJSONObject(0);
        MainActivity main = launch(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.tab2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.lecture_list);
        // Waits for a row beyond the headers and footers, since the adapter counts them as well.
        waitUntil("the lectures", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        ListAdapter adapter = list.getAdapter();
        // The row is built with getView rather than found among the list's children, so it does
        // not depend on layout; its position skips the headers.
        View row = adapter.getView(list.getHeaderViewsCount(), null, list);
        assertEquals(first.getString("title"), ((android.widget.TextView) row.findViewById(R.id.lecture_title1)).getText().toString());
        row.findViewById(R.id.lecture1).performClick();
        Intent open = nextStarted();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.getString("id"), open.getStringExtra("videoId"));

        VideoActivity video = launch(VideoActivity.class, open);
        waitUntil("the video", () -> first.getString("summary").equals(text(video, R.id.video_description)));
        assertEquals(View.VISIBLE, video.findViewById(R.id.buy_lay).getVisibility());
        // the "open VIP" link of the buy bar
        android.text.Spanned link = (android.text.Spanned) ((android.widget.TextView) video.findViewById(R.id.vip_open)).getText();
        // The link is a ClickableSpan inside the text, so it is clicked through the span, not
        // through the view.
        link.getSpans(0, link.length(), android.text.style.ClickableSpan.class)[0].onClick(video.findViewById(R.id.vip_open));
        assertOpenedFrom(VIPOpenActivity.class, 51);
    }
}
