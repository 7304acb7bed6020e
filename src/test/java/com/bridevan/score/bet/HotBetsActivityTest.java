/*
 * Robolectric tests of the hot-bets screen against the stub server that ServerTest provides. Each
 * test places bets through the server as one or more signed-in users, then opens the activity and
 * waits until its loading view is hidden. The tests then check the rows and their clicks,
 * pull-to-refresh, paging after a failed request, and the recent-bets ticker.
 */
package com.bridevan.score.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bridevan.football.R;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.UserSessionManager;
import com.bridevan.score.mine.account.LoginActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.link.SignedHttpClient;
import stub.TestSupport;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class HotBetsActivityTest extends ServerTest {
    /**
     * Waits until the loading view is hidden, so callers find the first page in activity.bets. The
     * result of waitFor is ignored here, so a load that never ends shows only as the later
     * assertions failing.
     */
    private HotBetsActivity open() throws Exception {
        HotBetsActivity activity = Bets.open(server, HotBetsActivity.class);
        TestSupport.waitFor(() -> activity.binding.loadingView.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void listsTheMatchesMostBetOnAndOpensTheMatchOrTheBetSlip() throws Exception {
        TestSupport.signIn(server, "other");
        Bets.place(server, "1009", "h2h", "Real Madrid", 50);
        Bets.place(server, "1008", "h2h", "Arsenal", 30);
        TestSupport.signIn(server, "me");
        Bets.place(server, "1008", "totals", "Over", 20);

        // Three bets over two matches give two rows. Match 1008 leads with two bets, and its row
        // sums their stakes: 30 + 20 = 50 coins.
        HotBetsActivity activity = open();
        assertEquals(2, activity.bets.size());
        View first = Bets.row(activity.binding.recyclerView, 0);
        assertEquals("Everton vs Arsenal", Bets.text(first, R.id.V3));
        assertEquals("2 bets", Bets.text(first, R.id.H5));
        assertEquals("50 coins", Bets.text(first, R.id.r5));

        // A click on the row opens the match page, and the view under R.id.l opens the quick bet
        // slip; both carry the match id.
        first.performClick();
        Intent match = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("1008", match.getStringExtra("id"));
        first.findViewById(R.id.l).performClick();
        Intent bet = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickBetActivity.class.getName(), bet.getComponent().getClassName());
        assertEquals("1008", bet.getStringExtra("id"));

        // A bet on a third match, 1011, shows only after the refresh, taking the list to three
        // rows.
        Bets.place(server, "1011", "h2h", "Draw", 10);
        // The new row waits for the main thread, where the list is told of it.
        TestSupport.Told told = new TestSupport.Told(activity.adapter);
        Bets.pullToRefresh(activity.binding.swipeRefreshLayout);
        // The refresh is queued on the activity's handler as a refreshWhat message, so the new row
        // is added on the main thread.
        assertTrue(TestSupport.queued(activity.handler, activity.refreshWhat));
        assertTrue(told.holds());
        assertTrue(TestSupport.waitFor(() -> activity.bets.size() == 3));
        first = Bets.row(activity.binding.recyclerView, 0);

        // Once signed out, the same bet button sends the user to the login screen instead of the
        // slip.
        UserSessionManager.getInstance(activity).logout();
        first.findViewById(R.id.l).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        TestSupport.signIn(server, "me");
        // Eleven open matches with a bet each: a page of ten, then one more.
        for (int i = 0; i < 11; i++) {
            String id = String.valueOf(9000 + i);
            // Each copy is match 1008's JSON with only its id changed, so all eleven matches are
            // open for bets.
            server.matches.put(id, new JSONObject(server.matches.get("1008").toString()).put("id", id));
            Bets.place(server, id, "h2h", "Draw", 10);
        }
        HotBetsActivity activity = open();
        assertEquals(10, activity.bets.size());
        // Pointing the client at an address where requests fail makes page two fail; the base is
        // restored before the retry.
        SignedHttpClient.apiBase = "http://127.0.0.1:1";
        Bets.scrollToEnd(server, activity.binding.recyclerView);
        TestSupport.waitFor(() -> !activity.loading);
        SignedHttpClient.apiBase = server.base;
        // The failed page leaves the ten rows unchanged, and the next scroll asks for page two
        // again, which brings the eleventh.
        assertEquals(10, activity.bets.size());
        Bets.scrollToEnd(server, activity.binding.recyclerView);
        assertTrue(TestSupport.waitFor(() -> activity.bets.size() == 11));
    }

    @Test
    public void theRecentBetsTickerShowsEachPageInTurn() throws Exception {
        TestSupport.signIn(server, "me");
        for (int i = 0; i < 4; i++) {
            Bets.place(server, "1010", "h2h", "Draw", 10);
        }
        HotBetsActivity activity = open();
        // Four bets on 1010 fill two ticker pages in the first row.
        HotBetsSubBetListView ticker = Bets.row(activity.binding.recyclerView, 0).findViewById(R.id.r0);
        assertEquals(2, ticker.pageCount);
        // After 3.9 seconds the ticker has scrolled down one page height, and 3 seconds later it
        // is back at the top, so with two pages it cycles round.
        ShadowLooper.idleMainLooper(3900, TimeUnit.MILLISECONDS);
        assertEquals(ticker.contentHeight, ticker.getScrollY());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(0, ticker.getScrollY());
    }
}
