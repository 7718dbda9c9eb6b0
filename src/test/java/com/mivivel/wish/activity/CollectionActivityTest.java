/*
 * Checks the favourites path end to end. A news article is added to the user's collection through
 * the server API. The favourites entry is then opened from the main screen's fourth tab, and its
 * single row opens the news detail with the saved item id.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;

/** View my favourites. */
public class CollectionActivityTest extends JobTest {

    @Test
    public void favouritesListShowsTheSavedArticleAndOpensIt() throws Exception {
        String sn = signUpWithProfile("13800000064", 49, "江苏省", 2, "600", "8000");
        call("/api/2.0/biz/addCollection.json", sn, "itemId", "3002", "itemType", "4", "title", "多所高校公布新增本科专业");
        MainActivity main = launch(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.tab4)).setChecked(true);
        // Idling the main looper runs what the tab change posted, so the click below finds
        // collection_lay.
        shadowOf(Looper.getMainLooper()).idle();
        click(main.getWindow().getDecorView(), R.id.collection_lay);
        Intent open = nextStarted();
        assertEquals(CollectionActivity.class.getName(), open.getComponent().getClassName());

        CollectionActivity screen = launch(CollectionActivity.class, open);
        ListView list = screen.findViewById(R.id.collection_list);
        waitUntil("the favourites", () -> list.getAdapter() != null
                && list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        int first = list.getHeaderViewsCount();
        // Both the position and the id skip the headers; the row view is built from the adapter so
        // the click has a view to pass.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        Intent next = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // 3002 is the itemId added above, so the detail opens the favourited article.
        assertEquals("3002", next.getStringExtra("newsId"));
    }
}
