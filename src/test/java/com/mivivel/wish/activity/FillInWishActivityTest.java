/*
 * Covers the quick wish-table flow from the main screen's middle tab to the table editor.
 * FillInWishActivity's batch tiles open RecommendSchoolActivity, and its pick dialog opens
 * WishModifyActivity with the same universityNum. openFromMain does the navigation the tests share
 * and waits for the tiles. The other tests cover switching wish tabs in the recommendation list, a
 * score too low for the first batch, and an expired session. The h2000dp screen lets list rows be
 * laid out so findViewHolderForAdapterPosition finds them.
 */
package com.mivivel.wish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivel.wish.JobTest;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.WishPreferences;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Build a quick wish table from recommendations (non-Zhejiang). */
@Config(qualifiers = "h2000dp")
public class FillInWishActivityTest extends JobTest {

    private static FillInWishActivity openFromMain() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // The tab is clicked only once a subject is stored in WishPreferences.
        waitUntil("my info on the Mine tab", () -> WishPreferences.getKeySubject(app()) != null);
        click(main.getWindow().getDecorView(), R.id.tab_middle);
        // The tab click may start other screens first, so started intents are drained until
        // FillInWishActivity turns up or none remain; a null ends the loop and fails the assert
        // below.
        Intent next;
        do {
            next = nextStarted();
        } while (next != null && !FillInWishActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(next != null);
        FillInWishActivity fill = launch(FillInWishActivity.class, next);
        ViewGroup tiles = fill.findViewById(R.id.level_layout);
        waitUntil("the batches", () -> tiles.getChildCount() > 0);
        return fill;
    }

    @Test
    public void aReachedBatchRecommendsCollegesAndAPickOpensTheTable() throws Exception {
        signUpWithProfile("13800003701", 56, "河南省", 2, "600", "8000");
        FillInWishActivity fill = openFromMain();
        // Score, province and subject come from the sign-up profile above.
        assertEquals("600分", text(fill, R.id.tv_score));
        assertEquals("河南省理科", text(fill, R.id.tv_province));
        ViewGroup tiles = fill.findViewById(R.id.level_layout);
        assertEquals("本科一批", ((TextView) tiles.getChildAt(0).findViewById(R.id.tv_level_name)).getText().toString());
        tiles.getChildAt(0).performClick();
        Intent open = nextStarted();
        assertEquals(RecommendSchoolActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("本科一批", open.getStringExtra("levelName"));
        // universityNum must be positive and is later compared with the extra WishModifyActivity
        // receives, so the count is carried through both screens.
        assertTrue(open.getIntExtra("universityNum", 0) > 0);

        RecommendSchoolActivity recommend = launch(RecommendSchoolActivity.class, open);
        RecyclerView list = recommend.findViewById(R.id.lv_recommend_school);
        // Three conditions: the chosen-school header is set, at least two candidates exist, and
        // row 1 is bound, since row 1 is the one picked below.
        waitUntil("the plan and its candidates", () -> text(recommend, R.id.tv_school_name).startsWith("已选大学")
                && list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null);
        // the screen opens on the first wish: its school is the one shown as chosen
        String first = recommend.getResultBean().getPlan().getList().get(0).getUniversity().get(0).getName();
        // Names are cut at the first ASCII or full-width opening parenthesis; a name like "X(Y)"
        // compares as "X", matching the header text.
        assertEquals("已选大学 " + first.split("\\(")[0].split("（")[0], text(recommend, R.id.tv_school_name));
        String picked = ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_school_name))
                .getText().toString();
        // Picking a candidate updates the header at once and shows a confirm dialog, whose
        // positive button moves on to the table editor.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_select_school).performClick();
        waitUntil("the pick", () -> shownDialog(R.id.dialog_positive) != null);
        assertEquals("已选大学 " + picked.split("\\(")[0].split("（")[0], text(recommend, R.id.tv_school_name));
        shownDialog(R.id.dialog_positive).findViewById(R.id.dialog_positive).performClick();
        Intent modify = nextStarted();
        assertEquals(WishModifyActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(open.getIntExtra("universityNum", 0), modify.getIntExtra("universityNum", -1));
    }

    @Test
    public void aCandidateOpensAtOneTapAfterAnotherWishsCandidatesReplacedAnOpenOne() throws Exception {
        signUpWithProfile("13800003704", 56, "河南省", 2, "600", "8000");
        // This test opens RecommendSchoolActivity directly instead of through a tile, so the level
        // is put into WishPreferences first.
        WishPreferences.setKeyLevel(app(), "11");
        RecommendSchoolActivity recommend = launch(RecommendSchoolActivity.class, new Intent(app(), RecommendSchoolActivity.class)
                .putExtra("levelName", "本科一批").putExtra("universityNum", 6).putExtra("majorNum", 6));
        RecyclerView list = recommend.findViewById(R.id.lv_recommend_school);
        RecyclerView tabs = recommend.findViewById(R.id.circle_rv);
        waitUntil("the candidates", () -> list.findViewHolderForAdapterPosition(0) != null);
        // Tapping a row expands it, which selects its expand button.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_school_item).performClick();
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.expand_button).isSelected());

        // The wish tabs are a separate RecyclerView; tab 1 is scrolled into view so its holder
        // exists before it is clicked.
        tabs.scrollToPosition(1);
        waitUntil("the second wish's tab", () -> tabs.findViewHolderForAdapterPosition(1) != null);
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Holds until row 0 is rebound with an unselected button, meaning the second wish's list
        // replaced the first wish's expanded row; the next single tap must expand it.
        waitUntil("the second wish's candidates", () -> list.findViewHolderForAdapterPosition(0) != null
                && !list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.expand_button).isSelected());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_school_item).performClick();
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.expand_button).isSelected());
    }

    @Test
    public void aBatchTheScoreDoesNotReachOpensNothing() throws Exception {
        // A 300 score with a large rank number misses the first batch, so the tile click must
        // start nothing and show a dialog instead.
        signUpWithProfile("13800003702", 56, "河南省", 2, "300", "300000");
        FillInWishActivity fill = openFromMain();
        ViewGroup tiles = fill.findViewById(R.id.level_layout);
        tiles.getChildAt(0).performClick();
        assertNull(nextStarted());
        assertTrue(shownDialog(R.id.dialog_positive) != null);
    }

    @Test
    public void anExpiredSessionSendsTheUserToLogin() throws Exception {
        // The session is expired on the server right after sign-up, so the screen's request is
        // refused; it must finish, start LoginActivity and show the expiry toast.
        server.store().expireSession(signUpWithProfile("13800003703", 56, "河南省", 2, "600", "8000"));
        FillInWishActivity fill = launch(FillInWishActivity.class);
        waitUntil("the return to login", fill::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("登录日期失效，请重新登录", toastText());
    }
}
