/*
 * Robolectric tests of the wallet bets screen. They cover the win and loss stats, the paged list
 * of the user's bets, the status segments, and what a refresh, a segment tap or a failed page does
 * while another load is running. This class starts its own stub server before each test, signs in
 * as me, and stops the server afterwards. Tests that race two requests hold the server's lock, so
 * both requests are sent before either is answered.
 */
package com.bridevan.score.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;
import com.bridevan.score.common.SegmentedView;

import java.util.HashSet;
import java.util.Set;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.link.SignedHttpClient;
import model.Bet;
import stub.StubServer;
import stub.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WalletBetsActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Every test here starts with a fresh server and the user me signed in.
        server = TestSupport.startServer();
        TestSupport.signIn(server, "me");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WalletBetsActivity open() throws Exception {
        WalletBetsActivity activity = Bets.open(server, WalletBetsActivity.class);
        // Both the loading flag and the loading layout must be clear before the list is read.
        TestSupport.waitFor(() -> !activity.loading && activity.loadingLayout.getVisibility() == View.GONE);
        return activity;
    }

    private static String text(WalletBetsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStatsAndBetsAndOpensABet() throws Exception {
        // 1001 ended 2-1 and 1003 ended 0-2: the first bet wins, the second loses.
        Bets.placeBeforeTheEnd(server, "1001", "h2h", "Arsenal", 100);
        Bets.placeBeforeTheEnd(server, "1003", "h2h", "Juventus", 50);
        Bets.place(server, "1008", "h2h", "Arsenal", 20);
        int payout = server.bets.get(0).getInt("payout");

        WalletBetsActivity activity = open();
        // Two settled bets, one won and one lost, give 1 Wins, 1 Losses and a 50% rate. The open
        // bet on 1008 is left out of the rate.
        TestSupport.waitFor(() -> text(activity, R.id.n5).equals("1 Wins"));
        assertEquals("1 Losses", text(activity, R.id.e5));
        assertEquals("50%", text(activity, R.id.T4));
        assertEquals(String.valueOf(payout), text(activity, R.id.m5));
        assertEquals(3, activity.bets.size());
        // The list runs newest first: row 0 is the bet on 1008, and row 2 is the first bet placed,
        // server.bets index 0.
        View newest = Bets.row(activity.recyclerView, 0);
        assertEquals("Everton vs Arsenal", Bets.text(newest, R.id.c5));
        assertEquals("To Win", Bets.text(newest, R.id.N4));

        Bets.pullToRefresh(activity.refreshLayout);
        assertTrue(TestSupport.waitFor(() -> !activity.refreshLayout.isRefreshing()));
        Bets.row(activity.recyclerView, 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BetDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.bets.get(0).getString("orderId"), intent.getStringExtra("orderId"));
    }

    @Test
    public void eachSegmentFiltersByStatus() throws Exception {
        Bets.placeBeforeTheEnd(server, "1001", "h2h", "Arsenal", 100);
        Bets.place(server, "1008", "h2h", "Arsenal", 20);
        Bets.place(server, "1009", "totals", "Under", 20);
        WalletBetsActivity activity = open();
        SegmentedView segments = activity.findViewById(R.id.q3);
        // Tabs 0, 1 and 2 show all, accepted and settled bets. That gives three, two (1008 and
        // 1009 are still open) and one (1001 has ended).
        String[] statuses = {"", "accepted", "settled"};
        int[] counts = {3, 2, 1};
        // The tabs are walked from last to first, so every tap after the first moves to a
        // different tab, ending on the tab for all bets.
        for (int i = 2; i >= 0; i--) {
            Bets.tap(server, (View) segments.tabViews.get(i));
            assertTrue(TestSupport.waitFor(() -> activity.loadingLayout.getVisibility() == View.GONE));
            assertEquals(counts[i], activity.bets.size());
            for (Object bet : activity.bets) {
                // An empty status lets any status through in that tab.
                assertTrue(statuses[i].isEmpty() || statuses[i].equals(((Bet) bet).status));
            }
        }
    }

    @Test
    public void pagingStopsOnAShortPageAndAsksForAFailedPageAgain() throws Exception {
        for (int i = 0; i < 12; i++) {
            Bets.place(server, "1009", "h2h", "Draw", 10);
        }
        WalletBetsActivity activity = Bets.open(server, WalletBetsActivity.class);
        // The rows go in on the main thread, and the first page opens at its top.
        assertEquals(0, Bets.frameBeforeTheMessage(() -> !activity.handler.hasMessages(1), activity.recyclerView));
        assertEquals(10, activity.bets.size());
        RecyclerView list = activity.recyclerView;
        // Page 2 fails: the next scroll asks for it again.
        SignedHttpClient.apiBase = "http://127.0.0.1:1";
        Bets.scrollToEnd(server, list);
        TestSupport.waitFor(() -> !activity.loading);
        SignedHttpClient.apiBase = server.base;
        assertEquals(10, activity.bets.size());
        // Scrolled to the end twice: page 2 holds the last two bets, and nothing follows it.
        for (int i = 0; i < 2; i++) {
            // The first scroll loads page two with the last two bets. That page is shorter than
            // ten, so paging ends; the second scroll asks for nothing and page stays at 2.
            Bets.scrollToEnd(server, list);
            TestSupport.waitFor(() -> !activity.loading);
        }
        assertEquals(12, activity.bets.size());
        assertEquals(2, activity.page);
        assertFalse(activity.hasMore);
    }

    @Test
    public void aRefreshOrSegmentPickedDuringALoadRunsOnceItIsIn() throws Exception {
        Bets.placeBeforeTheEnd(server, "1001", "h2h", "Arsenal", 100);
        for (int i = 0; i < 11; i++) {
            Bets.place(server, "1009", "h2h", "Draw", 10);
        }
        WalletBetsActivity activity = open();
        assertEquals(10, activity.bets.size());
        // Pulled down while page 2 loads: page 1 comes back, and page 2 follows it once.
        synchronized (server) {
            Bets.scrollToEnd(server, activity.recyclerView);
            Bets.pullToRefresh(activity.refreshLayout);
        }
        assertTrue(TestSupport.waitFor(() -> !activity.loading && !activity.refreshLayout.isRefreshing()));
        // After the refresh only page one is loaded, which is ten rows.
        assertEquals(10, activity.bets.size());
        Bets.scrollToEnd(server, activity.recyclerView);
        assertTrue(TestSupport.waitFor(() -> !activity.loading));
        // The twelve bets, one settled and eleven open, each appear exactly once across both
        // pages, so the refresh left no duplicates.
        Set<String> orders = new HashSet<>();
        for (Object bet : activity.bets) {
            orders.add(((Bet) bet).id);
        }
        assertEquals(12, orders.size());

        // "Settled", then "Accepted" while the first is loading: the accepted bets show.
        SegmentedView segments = activity.findViewById(R.id.q3);
        synchronized (server) {
            Bets.tap(server, (View) segments.tabViews.get(2));
            Bets.tap(server, (View) segments.tabViews.get(1));
        }
        assertTrue(TestSupport.waitFor(() -> !activity.loading && activity.loadingLayout.getVisibility() == View.GONE));
        // Eleven accepted bets fill one page of ten, and every row is accepted, so the later tap
        // won over the earlier tap on settled.
        assertEquals(10, activity.bets.size());
        for (Object bet : activity.bets) {
            assertEquals("accepted", ((Bet) bet).status);
        }
    }
}
