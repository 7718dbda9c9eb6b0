/*
 * Opens the message inbox directly, waits for its messages and finds the one whose type is "新课上线".
 * It checks that message's row title and taps it, which must open VideoActivity for video 1002.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.model.PushMsgInfo;

import org.junit.Test;

/** Read my message inbox (no caller in the running app: launched directly). */
public class PushMsgActivityTest extends JobTest {

    @Test
    public void theInboxListsMyMessagesAndATapOpensItsVideo() throws Exception {
        signUpWithProfile("13800001501", 41, "北京市", 2, "600", "8000");
        PushMsgActivity inbox = launch(PushMsgActivity.class);
        ListView list = (ListView) inbox.findViewById(R.id.university_list);
        // The inbox has loaded once its adapter holds at least one message.
        waitUntil("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each item is a PushMsgInfo.DatasBean, and getS() holds the text used to match the
            // message.
            PushMsgInfo.DatasBean message = (PushMsgInfo.DatasBean) rows.getItem(i);
            if ("新课上线".equals(message.getS())) {
                View row = rows.getView(i, null, list);
                assertEquals("新课上线", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
                // Every matching row is tapped, and the first started activity is checked below.
                list.performItemClick(row, i, i);
            }
        }
        Intent video = nextStarted();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The matching message leads to video 1002.
        assertEquals("1002", video.getStringExtra("videoId"));
    }
}
