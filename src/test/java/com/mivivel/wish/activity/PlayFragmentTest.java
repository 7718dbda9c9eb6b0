/*
 * Lists live broadcasts in a PlayFragment placed into the main screen and checks that tapping the
 * first one opens its chat. The intent must carry the first broadcast's conversation id, title and
 * id, as the server returns them.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import cn.leancloud.chatkit.activity.LCIMConversationActivity;

import org.junit.Test;

/** Watch live broadcasts and chat. */
public class PlayFragmentTest extends JobTest {

    @Test
    public void broadcastsAreListedAndATapOpensTheirChat() throws Exception {
        String sn = signUpWithProfile("13800000061", 49, "江苏省", 2, "600", "8000");
        // The first broadcast the server returns is the row expected at the top of the list.
        JSONObject first = call("/api/2.0/biz/broadcasts.json", sn, "p", "0", "s", "20")
                .getJSONObject("result").getJSONArray("broadcasts").getJSONObject(0);
        // the live tab of the older main screen (ClassFragment) puts a new PlayFragment into the main screen
        MainActivity main = launch(MainActivity.class);
        PlayFragment play = new PlayFragment();
        // commitNow adds the fragment at once, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, play).commitNow();
        ListView list = play.getView().findViewById(R.id.lecture_list);
        // Waits until the list holds at least one row besides its headers and footers.
        waitUntil("the broadcasts", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first broadcast row comes right after the header rows.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent chat = nextStarted();
        assertEquals(LCIMConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the broadcast's conversation id, its title and its id as chatId.
        assertEquals(first.getString("broadCastConversationId"), chat.getStringExtra("conversationId"));
        assertEquals(first.getString("title"), chat.getStringExtra("title"));
        assertEquals(first.getString("id"), chat.getStringExtra("chatId"));
    }
}
