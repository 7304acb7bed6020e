/*
 * Robolectric tests of the bet screens reached from a match: the list of users' bets built from
 * JSON passed in as an extra, the sheet of the signed-in user's bets on one match, and one bet's
 * detail page with its share flow. Each test places bets on the stub server first, then opens the
 * screen with the extras it needs and waits until its fragment or views are filled. The share test
 * also checks the balance the server keeps in StubServer.User. Some tests hold the server's lock
 * while the screen is set up, so its answers are held back.
 */
package com.bridevan.score.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;
import com.bridevan.score.match.MatchBetsUserListActivity;
import com.bridevan.score.match.MatchDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.link.SignedHttpClient;
import betlist.BetListSheet;
import stub.StubServer;
import stub.TestSupport;
import stub.ServerTest;

/** The bet screens the match page opens: users' bets on it, my bets on it, and a bet's details. */
@RunWith(RobolectricTestRunner.class)
public class MatchBetScreensTest extends ServerTest {
    @Test
    public void listsTheBetsOfUsersOnTheMatch() throws Exception {
        TestSupport.signIn(server, "other");
        Bets.place(server, "1009", "h2h", "Real Madrid", 30);
        TestSupport.signIn(server, "me");
        Bets.place(server, "1009", "totals", "Under", 10);
        // As the prediction page hands them over: the match's bets with the first repeated at the end.
        JSONArray bets = new JSONObject(SignedHttpClient.getInstance().get(server.base + "/api/bets/event/1009", null))
                .getJSONArray("data");
        // The repeated bet makes three entries, yet the list shows only two rows, so a bet listed
        // twice gives a single row.
        bets.put(bets.get(0));
        MatchBetsUserListActivity activity = Bets.open(server, MatchBetsUserListActivity.class, "title", bets.toString());
        TestSupport.waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        RecyclerView list = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The later bet, placed by the user signed in as me, is the first row, above the other
        // user's bet.
        assertEquals("Fan 2", Bets.text(Bets.row(list, 0), R.id.user_name));
        assertEquals("Under 2.5", Bets.text(Bets.row(list, 0), R.id.bet_team));
        assertEquals("Real Madrid", Bets.text(Bets.row(list, 1), R.id.bet_team));
    }

    @Test
    public void listsMyBetsOnTheMatchAndOpensOne() throws Exception {
        TestSupport.signIn(server, "me");
        Bets.place(server, "1009", "h2h", "Real Madrid", 30);
        Bets.place(server, "1008", "h2h", "Arsenal", 20);
        Bets.place(server, "1009", "totals", "Under", 10);
        // Of the three bets by me, two are on 1009, so the sheet for 1009 shows two and leaves out
        // the one on 1008.
        EventBetsActivity activity = Bets.open(server, EventBetsActivity.class, "id", "1009");
        TestSupport.waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        BetListSheet sheet = (BetListSheet) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(TestSupport.waitFor(() -> sheet.binding != null && sheet.binding.loadingView.getVisibility() == View.GONE));
        assertEquals(2, sheet.bets.size());
        // Row 0 is the newest bet, the totals one placed last. That bet is server.bets index 2,
        // and its order id is what the click passes on.
        View newest = Bets.row(sheet.binding.recyclerView, 0);
        assertEquals("Real Madrid vs Sevilla", Bets.text(newest, R.id.c5));
        assertEquals("Total Goals", Bets.text(newest, R.id.b5));
        assertEquals("Accepted", Bets.text(newest, R.id.A4));

        newest.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BetDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.bets.get(2).getString("orderId"), detail.getStringExtra("orderId"));

        // Closing the sheet also finishes its activity.
        sheet.binding.closeButton.performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
    }

    @Test
    public void missingExtrasCloseTheScreenWithTheirToast() throws Exception {
        // Opened with no extras, each screen finishes at once and names the missing extra in a
        // toast.
        EventBetsActivity bets = Bets.open(server, EventBetsActivity.class);
        assertTrue(bets.isFinishing());
        assertEquals("matchId is empty", Bets.toast());
        MatchBetsUserListActivity users = Bets.open(server, MatchBetsUserListActivity.class);
        assertTrue(users.isFinishing());
        assertEquals("data is empty", Bets.toast());
    }

    @Test
    public void mySheetTakesItsRowsOnTheMainThreadAndOpensAtTheNewest() throws Exception {
        TestSupport.signIn(server, "me");
        // Eight bets with stakes from 16 to 23, so the newest one carries 23.
        for (int stake = 16; stake <= 23; stake++) {
            Bets.place(server, "1009", "h2h", "Draw", stake);
        }
        BetListSheet sheet;
        // The activity is opened under the server's lock, so the sheet is taken before any answer
        // reaches it.
        synchronized (server) {
            EventBetsActivity activity = Bets.open(server, EventBetsActivity.class, "id", "1009");
            sheet = (BetListSheet) activity.getSupportFragmentManager().getFragments().get(0);
        }
        // The value read as the load message leaves the handler is 0: the rows arrive through the
        // handler, and the list starts at the newest row, whose stake is 23.
        assertEquals(0, Bets.frameBeforeTheMessage(() -> !sheet.handler.hasMessages(sheet.loadMessageCode), sheet.binding.recyclerView));
        assertEquals("23", Bets.text(Bets.row(sheet.binding.recyclerView, 0), R.id.K4));
    }

    @Test
    public void showsTheBetAndRewardsItsShareOnce() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "me");
        // The bet is placed on 1001, a match that has ended, so the detail page shows it as won
        // with its payout.
        Bets.placeBeforeTheEnd(server, "1001", "h2h", "Arsenal", 100);
        String orderId = server.bets.get(0).getString("orderId");
        BetDetailActivity activity = Bets.open(server, BetDetailActivity.class, "orderId", orderId);
        View card = activity.findViewById(R.id.u3);
        View root = card.getRootView();
        assertTrue(TestSupport.waitFor(() -> card.getVisibility() == View.VISIBLE
                && root.findViewById(R.id.n3).getVisibility() == View.VISIBLE));
        int payout = server.bets.get(0).getInt("payout");
        assertEquals("Arsenal vs Chelsea", Bets.text(root, R.id.f5));
        assertEquals("Won", Bets.text(root, R.id.A4));
        assertEquals(String.valueOf(payout), Bets.text(root, R.id.B4));
        assertEquals("+20", Bets.text(root, R.id.V2));

        ShadowActivity shadow = shadowOf(activity);
        // A click on the card draws the share picture and stamps its time. The time field must
        // already be wide enough for its text when that happens.
        card.performClick();
        // The picture is drawn in the click that stamps the time: its field has room for it already.
        TextView time = root.findViewById(R.id.H4);
        assertTrue(time.getWidth() >= time.getPaint().measureText(time.getText().toString()));
        assertTrue(TestSupport.waitFor(() -> shadow.peekNextStartedActivityForResult() != null));
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // An OK result from the share chooser makes the app report the share, and the server's +20
        // reward comes back in a toast.
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(TestSupport.waitFor(() -> "Success +20".equals(Bets.toast())));

        // Reporting a share of the same bet again pays nothing, so the reward is given once per
        // bet.
        JSONObject again = new JSONObject(SignedHttpClient.getInstance().post(server.base + "/api/bet/share", null,
                new JSONObject().put("betId", orderId).toString()));
        assertEquals(0, again.getJSONObject("data").getInt("rewardPointNum"));
        // The bet and share tasks paid their rewards (50 and 30) as they were done.
        assertEquals(1000 - 100 + 50 + payout + 20 + 30, user.balance);

        // The match button opens the bet's match, 1001.
        activity.findViewById(R.id.m1).performClick();
        Intent match = shadow.getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
        assertEquals("1001", match.getStringExtra("id"));
    }
}
