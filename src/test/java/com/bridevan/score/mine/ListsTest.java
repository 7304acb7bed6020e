/*
 * Robolectric tests of the favourites and reminders pages against a stub server that each test
 * starts and stops itself. The setup signs in ann and follows three events, one team and one
 * league; opens taps a row by its text and checks which screen starts and the id it carries.
 */
package com.bridevan.score.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.bridevan.football.R;
import com.bridevan.score.mine.favorite.FavoriteActivity;
import com.bridevan.score.mine.reminder.ReminderActivity;
import com.bridevan.score.team.TeamDetailActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import core.AppConfig;
import stub.StubServer;
import stub.TestSupport;

/** The favourites and reminders pages: the user's followed items, from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private StubServer server;
    private StubServer.User user;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        user = TestSupport.signIn(server, "ann");
        // Only the team list is a fully mutable ArrayList, and the team is the favourite the first
        // test unfollows.
        user.favorites.put("event", Arrays.asList("1001", "1006", "1008"));
        user.favorites.put("team", new ArrayList<>(List.of("11")));
        user.favorites.put("league", List.of("1"));
    }

    @After
    public void tearDown() {
        // Each test gets its own server, so it is stopped after every test.
        server.stop();
    }

    private static Intent opens(Activity activity, String row, String page, String id) throws Exception {
        Screens.waitText(activity, row).performClick();
        // getNextStartedActivity pops the intent, so each call sees only the start caused by this
        // tap.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(page, intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        return intent;
    }

    @Test
    public void favouriteTabsListTheFollowedItemsOpenThemAndReloadAfterAnUnfollow() throws Exception {
        // position 1 opens the tab listing the followed team, Arsenal with id 11.
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class).putExtra("position", 1)).setup();
        FavoriteActivity activity = controller.get();
        Intent team = opens(activity, "Arsenal", "com.bridevan.score.team.TeamDetailActivity", "11");

        // Unfollowed on its page, the team leaves the tab once the favourites page is back.
        TeamDetailActivity page = Robolectric.buildActivity(TeamDetailActivity.class, team).setup().get();
        TextView follow = page.findViewById(R.id.team_follow_button);
        // The follow button must show the followed state before the tap, so that the tap
        // unfollows.
        assertTrue(Screens.waitFor(() -> follow.getText().toString().equals(page.getString(R.string.followed))));
        follow.performClick();
        assertTrue(Screens.waitFor(() -> AppConfig.favoritesChanged));
        // Pausing and resuming makes the page reload because favoritesChanged is set, and the
        // reload clears the flag, as the next line checks.
        controller.pause().resume();
        assertTrue(Screens.waitFor(() -> Screens.find(activity.getWindow().getDecorView(), "Arsenal") == null));
        assertFalse(AppConfig.favoritesChanged);

        // Tab 2 lists the league and tab 0 the events.
        activity.tabLayout.getTabAt(2).select();
        opens(activity, "Premier League", "com.bridevan.score.league.LeagueDetailActivity", "1");
        activity.tabLayout.getTabAt(0).select();
        opens(activity, "Arsenal vs Chelsea", "com.bridevan.score.match.MatchDetailActivity", "1001");
    }

    @Test
    public void remindersListUpcomingAndPastMatchesAndAskToNotify() throws Exception {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        opens(activity, "Everton vs Arsenal", "com.bridevan.score.match.MatchDetailActivity", "1008");
        // Opening the reminders page has requested POST_NOTIFICATIONS.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.POST_NOTIFICATIONS", asked[0]);
        // Clearing the queue leaves the settings screen as the next started intent.
        shadowOf(activity).clearNextStartedActivities();
        // A denial with request code 10000 brings up a dialog whose positive button opens the
        // app's notification settings.
        activity.onRequestPermissionsResult(10000, asked, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        ((TabLayout) activity.findViewById(R.id.G3)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        opens(activity, "Arsenal vs Chelsea", "com.bridevan.score.match.MatchDetailActivity", "1001");
    }
}
