/*
 * A Robolectric test of the wallet bills screen after a bet that the stub server settles as a win.
 * It checks that the cached balance shows first, then the server's balance and four list rows, and
 * that a reload on resume adds one more bill through the activity's handler. The server's lock is
 * held while the activity is set up and while it is paused and resumed, so the screen can be read
 * before any answer lands.
 */
package com.bridevan.score.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bridevan.football.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;
import stub.TestSupport;
import util.AppConfigManager;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class WalletBillsActivityTest extends ServerTest {
    @Test
    public void theBalanceAndBillsFollowABetAndItsTaskRewardAndASettledWinPaysOut() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "me");
        // A stake of 100 on Milan in 1007 produces the bills: the stake, the bet task reward and,
        // once the bet is settled, the payout.
        Bets.place(server, "1007", "h2h", "Milan", 100);
        // The match ends 2-0 for Milan: the next answer settles the bet.
        server.matches.get("1007").put("status", "closed").put("homeScore", 2);
        // The balance cached in AppConfigManager is what the screen shows before the server
        // answers.
        AppConfigManager.getInstance(RuntimeEnvironment.getApplication()).setBalance(777);

        ActivityController<WalletBillsActivity> controller;
        synchronized (server) {
            controller = Robolectric.buildActivity(WalletBillsActivity.class).setup();
            // Read under the server's lock, the balance is still the cached 777.
            assertEquals("777", controller.get().balanceText.getText().toString());
        }
        WalletBillsActivity activity = controller.get();
        // Four rows, newest first: a month header, the win, the task reward and the stake.
        assertTrue(TestSupport.waitFor(() -> activity.items.size() == 4 && !activity.balanceText.getText().toString().equals("777")));
        int payout = server.bets.get(0).getInt("payout");
        // The payout is the stake times the bet's price, rounded; for example, a price of 2.5 pays
        // 250.
        assertEquals(Math.round(100 * server.bets.get(0).getDouble("price")), payout);
        // The bet also did the bet task, whose reward came with it.
        assertEquals(String.valueOf(1000 - 100 + 50 + payout), activity.balanceText.getText().toString());
        assertEquals(1000 - 100 + 50 + payout, user.balance);

        // The header shows the current month and year in English, in the "MMMM yyyy" format.
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date()),
                Bets.text(Bets.row(activity.recyclerView, 0), R.id.k5));
        View win = Bets.row(activity.recyclerView, 1);
        assertEquals("+" + payout, Bets.text(win, R.id.O4));
        assertEquals("Won: Milan vs Napoli", Bets.text(win, R.id.a5));
        // The view under R.id.M4 shows on the win row and is gone on the stake row.
        assertEquals(View.VISIBLE, win.findViewById(R.id.M4).getVisibility());
        assertEquals("Place a bet", Bets.text(Bets.row(activity.recyclerView, 2), R.id.a5));
        View stake = Bets.row(activity.recyclerView, 3);
        assertEquals("-100", Bets.text(stake, R.id.O4));
        assertEquals(View.GONE, stake.findViewById(R.id.M4).getVisibility());

        // The reload on resume puts its new bill in on the main thread, where the list is told of it.
        Bets.place(server, "1008", "h2h", "Arsenal", 10);
        // The Told is created before the reload, so it watches the adapter from the start.
        TestSupport.Told told = new TestSupport.Told(activity.adapter);
        synchronized (server) {
            controller.pause().resume();
        }
        // The reload's new bill is posted to the handler as message 1, and the list grows to five
        // rows.
        assertTrue(TestSupport.queued(activity.handler, 1));
        assertTrue(told.holds());
        assertTrue(TestSupport.waitFor(() -> activity.items.size() == 5));
    }
}
