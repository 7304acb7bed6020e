/*
 * Exercises the account tab of MainActivity against the stub server that ServerTest provides. Each
 * test signs a user in, or leaves the app signed out, opens the tab through Screens and waits for
 * the header, balance and task rows to show. It then clicks rows and checks which activity was
 * started next. Fields of StubServer.User such as the nickname, member flag and bills are changed
 * part way through a test, so a changed header can only come from the trigger under test: an
 * activity result, a pull, or a resume with an AppConfig flag raised.
 */
package com.bridevan.score.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import core.AppConfig;
import stub.StubServer;
import stub.TestSupport;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MineFragmentTest extends ServerTest {
    /**
     * Looks the id up only inside the tab's fragment view (pages[1]), not the whole activity. It
     * returns the class name of the activity the click started, or null if none started.
     * Screens.next consumes that intent, so every call sees only the start its own click caused.
     */
    private static String click(MainActivity activity, int id) {
        activity.pages[1].requireView().findViewById(id).performClick();
        return Screens.next(activity);
    }

    @Test
    public void headerShowsTheUserAndItsRowsOpenTheirPages() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        // A freshly signed-in user has a balance of 1000, as the token test below shows, so this
        // 250 bill makes the header read 1250.
        user.bill(250, "Prize");
        MainActivity activity = Screens.openMine();
        Screens.waitText(activity, user.nickname);
        Screens.waitText(activity, "1250");
        Screens.waitText(activity, "Gift mall: spend your points");
        // The started intent carries the gift mall page, built from the stub server's base, as its
        // "url" extra. The next line also checks that the stub server really serves that page.
        activity.findViewById(R.id.b).performClick();
        assertEquals(server.base + "/web/gift_mall", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        assertTrue(TestSupport.webPage(server.base + "/web/gift_mall").contains("<h1>Gift mall</h1>"));
        assertEquals("com.bridevan.score.bet.WalletBillsActivity", click(activity, R.id.n1));
        assertEquals("com.bridevan.score.mine.favorite.FavoriteActivity", click(activity, R.id.q1));
        assertEquals("com.bridevan.score.bet.WalletBetsActivity", click(activity, R.id.p1));
        assertEquals("com.bridevan.score.settings.SettingsActivity", click(activity, R.id.r3));
        assertEquals("com.bridevan.score.mine.purchase.UpgradeActivity", click(activity, R.id.E1));
        // D1 shows while the user is not a member; after the reload below, C1 shows and D1 is
        // gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.D1).getVisibility());

        // The profile page returns OK after a change: the header reloads the user, now a member.
        activity.findViewById(R.id.N5).performClick();
        // The intent is kept because receiveResult must be given the same intent to route
        // RESULT_OK back to the tab.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.bridevan.score.mine.account.UserInfoActivity", profile.getComponent().getClassName());
        // The server record changes only after the profile page has opened, so the new nickname
        // and member state can appear only if the result makes the tab reload the user.
        user.nickname = "Ann B";
        user.member = true;
        user.plan = "Pro";
        shadowOf(activity).receiveResult(profile, Activity.RESULT_OK, null);
        Screens.waitText(activity, "Ann B");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.C1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.D1).getVisibility());
    }

    @Test
    public void loggedOutRowsOpenLogin() throws Exception {
        MainActivity activity = Screens.openMine();
        Screens.waitText(activity, "Guest");
        String login = "com.bridevan.score.mine.account.LoginActivity";
        // Signed out, every one of these rows opens LoginActivity, including the header (N5).
        // Because click consumes each intent, a row that started nothing would fail with null.
        for (int id : new int[] {R.id.t1, R.id.N5, R.id.n1, R.id.q1, R.id.p1, R.id.E1, R.id.w, R.id.y}) {
            assertEquals(login, click(activity, id));
        }
        // The task row's u button exists only once the tasks have loaded, so this waits for a task
        // title first.
        Screens.waitText(activity, "Place a bet");
        assertEquals(login, click(activity, R.id.u));
        // Settings is the one row that opens without a sign-in.
        assertEquals("com.bridevan.score.settings.SettingsActivity", click(activity, R.id.r3));
    }

    @Test
    public void pullToRefreshAndResumeReload() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        // startMine is used instead of openMine so the controller stays available to drive pause
        // and resume.
        ActivityController<MainActivity> controller = Screens.startMine();
        MainActivity activity = controller.get();
        Screens.waitText(activity, user.nickname);
        // A pull while the tasks load is ignored.
        Screens.waitText(activity, "Place a bet");
        // The changes are made only after the tasks show, so this pull is not the ignored one and
        // must bring 1000 + 5 = 1005.
        user.nickname = "Renamed";
        user.bill(5, "Prize");
        Screens.pull(activity);
        Screens.waitText(activity, "Renamed");
        Screens.waitText(activity, "1005");

        // Every resume reloads the balance; the user only when its change flag is up.
        user.bill(5, "Prize");
        user.nickname = "Again";
        // With the flag up, the resume reloads the user as well as the balance. Without it only
        // 1005 + 5 = 1010 would change and "Again" would never show.
        AppConfig.userInfoChanged = true;
        controller.pause().resume();
        Screens.waitText(activity, "1010");
        Screens.waitText(activity, "Again");

        // Back from a purchase (UpgradeActivity raises its flag) the user reloads, now a member.
        user.member = true;
        AppConfig.purchaseCompleted = true;
        controller.pause().resume();
        // The reload finishes asynchronously, so C1's visibility is polled instead of read once.
        assertTrue(Screens.waitFor(() -> activity.findViewById(R.id.C1).getVisibility() == View.VISIBLE));
        // Checks that the tab lowers the flag once it has acted on it, so a later resume does not
        // reload again.
        assertFalse(AppConfig.purchaseCompleted);
    }

    @Test
    public void aTokenTheServerRefusesLogsOutAndTheHeaderShowsTheGuest() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "ann");
        MainActivity activity = Screens.openMine();
        Screens.waitText(activity, user.nickname);
        Screens.waitText(activity, "1000");
        // Emptying the server's token table makes the stored token unknown, so the pull's requests
        // are refused.
        server.tokens.clear();
        Screens.pull(activity);
        Screens.waitText(activity, "Guest");
        assertFalse(AppConfig.isLoggedIn);
        // Once signed out, the P4 field is reset to "0" rather than keeping the old 1000.
        assertEquals("0", ((TextView) activity.findViewById(R.id.P4)).getText().toString());
    }

    @Test
    public void theTasksAndTheCheckInDaysGoInWhereTheListsAreToldOfThem() throws Exception {
        TestSupport.signIn(server, "ann");
        MineFragment mine;
        CheckInView checkIn;
        TestSupport.Told tasks;
        TestSupport.Told days;
        // The tab is opened and its private fields are read while holding the server's monitor.
        // The Told snapshots are therefore taken before the loads started by the tab are answered.
        synchronized (server) {
            mine = (MineFragment) Screens.openMine().pages[1];
            // Moves the main looper's clock 100 ms, running only work posted up to then, so later
            // messages stay queued.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            checkIn = ReflectionHelpers.getField(mine, "checkInView");
            tasks = new TestSupport.Told(ReflectionHelpers.getField(mine, "adapter"));
            days = new TestSupport.Told(ReflectionHelpers.getField(checkIn, "adapter"));
        }
        // Messages are still pending on the fragment's handler and the check-in view's handler.
        // Holds() is checked both before and after the looper drains them, so the rows must reach
        // each adapter together with its notification.
        assertTrue(TestSupport.queued(mine.handler, 2));
        assertTrue(TestSupport.queued(ReflectionHelpers.getField(checkIn, "handler"), 1));
        assertTrue(tasks.holds());
        assertTrue(days.holds());
        ShadowLooper.idleMainLooper();
        assertTrue(tasks.holds());
        assertTrue(days.holds());
    }
}
