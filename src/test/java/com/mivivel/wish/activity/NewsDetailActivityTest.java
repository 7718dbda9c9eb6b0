/*
 * Checks the news tab and the favourite star against the test server. The first test compares the
 * tab's list with the server's first page of category 1, opens the first article, then runs a
 * title search that must find exactly one article. The second test opens an article directly and
 * taps its star twice, checking the server's favourites after each tap. Both tests sign up first,
 * and the returned sn is used for direct server calls.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Read news by category; read an article and favourite it. */
public class NewsDetailActivityTest extends JobTest {

    /** The news tab lists the first category's articles and opens one. */
    @Test
    public void newsTabListsTheCategoryAndOpensAnArticle() throws Exception {
        // The returned sn lets the test call the server as this user, outside the app.
        String sn = signUpWithProfile("13800000062", 49, "江苏省", 2, "600", "8000");
        // Fetches the first page (p 0, size 10) of category 1 straight from the server, so the
        // tab's row count and first article can be checked against it.
        JSONArray news = call("/api/2.0/biz/getNewsList.json", sn, "categoryId", "1", "p", "0", "s", "10")
                .getJSONObject("result").getJSONArray("list");
        MainActivity main = launch(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.tab3)).setChecked(true);
        // Runs the work the tab change posted to the main looper, so the news list exists before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.informotion_list);
        // The adapter also counts header and footer rows: 10 articles with one header and one
        // footer give 12.
        waitUntil("the news", () -> list.getAdapter() != null
                && list.getAdapter().getCount() == news.size() + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Header rows come first, so the first article sits at the position equal to the header
        // count.
        int first = list.getHeaderViewsCount();
        // performItemClick needs a row view, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
        Intent open = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        // The article opened must be the first one the server returned.
        assertEquals(news.getJSONObject(0).getString("id"), open.getStringExtra("newsId"));

        // search by a word of the title
        click(main.getWindow().getDecorView(), R.id.action_right);
        // The search screen is launched from the intent that the title bar's right button started.
        InformationSearchActivity search = launch(InformationSearchActivity.class, nextStarted());
        EditText keyword = search.findViewById(R.id.search_edit);
        keyword.setText("本科专业");
        // Simulates the keyboard's search key, which starts the search.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.college_list);
        // Exactly one result row is expected beyond the list's headers and footers.
        waitUntil("the search", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1 + found.getHeaderViewsCount() + found.getFooterViewsCount());
        int row = found.getHeaderViewsCount();
        found.performItemClick(found.getAdapter().getView(row, null, found), row, row);
        assertEquals("3002", nextStarted().getStringExtra("newsId"));
    }

    /** The star adds the article to the user's favourites on the server and a second tap removes it. */
    @Test
    public void starFavouritesTheArticleAndASecondTapRemovesIt() throws Exception {
        String sn = signUpWithProfile("13800000063", 49, "江苏省", 2, "600", "8000");
        // Opens the detail screen directly, with the article id in the newsId extra.
        NewsDetailActivity detail = launch(NewsDetailActivity.class,
                new Intent(app(), NewsDetailActivity.class).putExtra("newsId", "3001"));
        View star = detail.findViewById(R.id.action_collection);
        // The star only becomes visible once the article has loaded, so this waits for the load.
        waitUntil("the article", () -> star.getVisibility() == View.VISIBLE);
        star.performClick();
        // Any toast means the favourite answer has arrived; its text is checked next.
        waitUntil("the favourite", () -> ShadowToast.getLatestToast() != null);
        assertEquals("收藏成功", toastText());
        JSONArray saved = call("/api/2.0/biz/getCollectionList.json", sn, "itemType", "4")
                .getJSONObject("result").getJSONArray("collections");
        // Favourites of itemType 4 on the server now start with this article.
        assertEquals("3001", saved.getJSONObject(0).getString("itemId"));

        star.performClick();
        // This waits for the specific text, because the earlier toast is still the latest one and
        // a non-null check would pass at once.
        waitUntil("the removal", () -> "取消收藏成功".equals(toastText()));
        // After the second tap, the server's list for this user holds no favourites.
        assertTrue(call("/api/2.0/biz/getCollectionList.json", sn, "itemType", "4")
                .getJSONObject("result").getJSONArray("collections").isEmpty());
    }
}
