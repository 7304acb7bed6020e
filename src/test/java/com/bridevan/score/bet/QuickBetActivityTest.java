/*
 * Robolectric tests of the quick bet screen, which opens a bet slip sheet for one match from the
 * extras id, gameType, marketKey and name. The helper waits until the sheet has its bet detail and
 * its view. The tests then pick an outcome and a stake through the sheet's views, or call the
 * activity's sheet listener directly. They check the toast, the activity result, and the bets and
 * balance held by the stub server.
 */
package com.bridevan.score.bet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;


import com.bridevan.football.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import stub.TestSupport;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
public class QuickBetActivityTest extends ServerTest {
    private QuickBetActivity open(String id, String marketKey, String name) throws Exception {
        QuickBetActivity activity = Bets.open(server, QuickBetActivity.class, "id", id, "gameType", "CUSTOM", "marketKey", marketKey, "name", name);
        // Both the loaded detail and the sheet's view must exist before a test touches the sheet's
        // groups and fields.
        TestSupport.waitFor(() -> activity.betSheet.betDetail != null && activity.betSheet.getView() != null);
        return activity;
    }

    @Test
    public void placesThePickedOutcomeAndHandsBackTheStake() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "quick");
        QuickBetActivity activity = open("1007", "h2h", "Napoli");
        BetSlipSheet sheet = activity.betSheet;
        // Match 1007 offers two markets, and the h2h market has three outcomes. The name extra
        // preselects Napoli, and following the AI starts unchecked.
        assertEquals(2, sheet.marketGroup.getChildCount());
        assertEquals(3, sheet.outcomeGroup.getChildCount());
        assertEquals("Napoli", sheet.selectedOdds.name);
        assertFalse(sheet.followAiCheck.isChecked());

        sheet.stakeEdit.setText("100");
        sheet.placeButton.performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertEquals("Submitted successfully! \nWaiting for match outcome.", Bets.toast());
        // The activity's result hands the stake back to the caller as betAmount.
        assertEquals(100, shadowOf(activity).getResultIntent().getIntExtra("betAmount", 0));
        JSONObject bet = server.bets.get(0);
        assertEquals("Napoli", bet.getString("outcomeName"));
        assertEquals("accepted", bet.getString("status"));
        // The stake, and the bet task's reward paid with the bet.
        assertEquals(1000 - 100 + 50, user.balance);
        assertTrue(user.done.containsKey("bet"));
    }

    @Test
    public void aStakeAboveTheBalanceOrABetOnAClosedMatchIsRefusedWithTheServersMessage() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "quick");
        // An empty name leaves the pick to the test, which taps the second totals outcome.
        QuickBetActivity activity = open("1008", "totals", "");
        BetSlipSheet sheet = activity.betSheet;
        sheet.outcomeGroup.getChildAt(1).performClick();
        // The user starts with 1000 coins, so a stake of 1001 is refused: the server's message is
        // shown and the screen stays open.
        sheet.stakeEdit.setText("1001");
        sheet.placeButton.performClick();
        assertTrue(TestSupport.waitFor(() -> "Not enough coins: your balance is 1000".equals(Bets.toast())));
        assertFalse(activity.isFinishing());
        // A finished match takes no more bets.
        assertEquals("This match has ended: bets are closed", Bets.place(server, "1005", "h2h", "Liverpool", 10).getString("message"));
        // Neither refused bet was stored or charged.
        assertTrue(server.bets.isEmpty());
        assertEquals(1000, user.balance);
    }

    @Test
    public void aNonNumericIdGivesErrorWithoutARequestAndClosingTheSheetClosesTheScreen() throws Exception {
        TestSupport.signIn(server, "quick");
        // An id that is not a number leaves the sheet showing its empty text.
        QuickBetActivity activity = open("abc", "", "");
        assertEquals(View.VISIBLE, activity.betSheet.emptyText.getVisibility());
        // Placing a bet anyway gives the "Error" toast, and no bet reaches the server.
        activity.sheetListener.onPlaceBet("h2h", "Milan", 0, 2.0, 10, 0);
        assertTrue(TestSupport.waitFor(() -> "Error".equals(Bets.toast())));
        assertTrue(server.bets.isEmpty());

        // The sheet's close button finishes the whole screen.
        activity.betSheet.getView().findViewById(R.id.bet_slip_close).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
    }
}
