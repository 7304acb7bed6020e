/*
 * Robolectric tests of the daily check-in on the Mine page, run against the stub server on a tall
 * w400dp-h2000dp screen so the page's rows are laid out and Screens can find them by text. A test
 * seeds the user, opens the page through Screens, taps the check-in button and then reads the
 * toast, the button's state and the shown balance.
 */
package com.bridevan.score.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StubServer;
import stub.TestSupport;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CheckInTest extends ServerTest {
    @Test
    public void theThirdDayOfAStreakPaysItsPointsOnceADay() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        // Keys are "checkin:" plus the yyyyMMdd date; seeding yesterday and the day before, 10
        // points each, makes today the third day of the streak.
        for (int days = 1; days <= 2; days++) {
            user.done.put("checkin:" + LocalDate.now().minusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE), 10);
        }
        MainActivity activity = Screens.openMine();
        View button = Screens.waitText(activity, "Check in");
        Screens.waitText(activity, "Day 7");
        button.performClick();
        // Day three pays 30, as the toast shows.
        assertTrue(Screens.waitFor(() -> "Check-in successful +30".equals(Screens.toast())));
        Screens.waitText(activity, "Checked in today");
        assertFalse(button.isEnabled());
        // The day's points and the check-in task's reward.
        Screens.waitText(activity, "1050");

        button.performClick();
        // A second tap on the same day only repeats the notice, and the balance stays at 1050.
        assertTrue(Screens.waitFor(() -> "You have already checked in today".equals(Screens.toast())));
        assertEquals(1050, user.balance);

        // y on the page at index 1 opens the upgrade screen.
        activity.pages[1].requireView().findViewById(R.id.y).performClick();
        assertEquals("com.bridevan.score.mine.purchase.UpgradeActivity", Screens.next(activity));
    }

    @Test
    public void aMemberSeesAndEarnsTheMultiple() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        // As a purchase would leave the user.
        user.member = true;
        user.plan = "Pro";
        MainActivity activity = Screens.openMine();
        // The member's label shows the multiple, and 10 times 10 gives the 100 of the toast.
        Screens.waitText(activity, "Check in +10 x10").performClick();
        assertEquals(View.GONE, activity.pages[1].requireView().findViewById(R.id.B).getVisibility());
        assertTrue(Screens.waitFor(() -> "Check-in successful +100".equals(Screens.toast())));
        Screens.waitText(activity, "1120");
    }
}
