/*
 * Drives the account screens, the deep-link opener and the start message against a StubServer
 * started before each test and stopped after it. The tests read and set static state, namely
 * AppConfig's flags, AppConstants.token and the UserSessionManager for the application, so each
 * test sets up the login state it needs. Work that ends on background threads is awaited with
 * TestSupport.waitFor, and main-thread work is run with ShadowLooper.idleMainLooper. The last test
 * checks that a MessagePopView shown again while it appears or disappears stays attached and fully
 * opaque.
 */
package com.bridevan.score.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;
import com.bridevan.score.MessagePopView;
import com.bridevan.score.ScoreApplication;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.UserSessionManager;
import com.bridevan.score.mine.account.AccountBottomSheet;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.mine.reminder.ReminderActivity;
import com.bridevan.score.settings.SettingsActivity;
import com.bridevan.score.team.TeamDetailActivity;
import com.bridevan.score.web.YSWebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.link.DeepLinkOpener;
import config.AppConstants;
import core.AppConfig;
import model.UserInfo;
import stub.StubServer;
import stub.TestSupport;
import util.AppConfigManager;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UserSessionManager session() {
        return UserSessionManager.getInstance(app);
    }

    private AccountBottomSheet sheet(LoginActivity activity) {
        // Runs pending main-thread work, such as the transaction that adds the sheet, before it is
        // looked up by its tag.
        ShadowLooper.idleMainLooper();
        return (AccountBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("account_sheet");
    }

    @Test
    public void signingInThroughLoginActivityLogsInAndLoadsTheUser() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Sign-in finishes asynchronously, so the test waits for the activity to finish before
        // checking the flags.
        sheet(activity).googleOptionRow.performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing));
        assertTrue(AppConfig.isLoggedIn);
        assertTrue(AppConfig.userInfoChanged);
        assertTrue(TestSupport.waitFor(() -> session().getCurrentUser() != null));
        // The token the client now holds maps to a stub user whose identity marks the Google
        // option.
        StubServer.User user = server.tokens.get(AppConstants.token);
        assertTrue(user.identity.startsWith("google:"));
        assertEquals(user.id, session().getCurrentUser().userId);
    }

    @Test
    public void theSheetsLinksOpenTheWebPagesAndClosingFinishes() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountBottomSheet sheet = sheet(activity);
        sheet.privacyLinkText.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(YSWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppConfig.privacyUrl, web.getStringExtra("url"));
        // The page follows the api-base setting, as the app's requests do.
        YSWebviewActivity page = Robolectric.buildActivity(YSWebviewActivity.class, web).setup().get();
        assertEquals(server.base + "/privacy", shadowOf(page.webView).getLastLoadedUrl());
        // The stub serves that URL's page, whose heading is checked here.
        assertTrue(TestSupport.webPage(server.base + "/privacy").contains("<h1>Privacy policy</h1>"));
        assertFalse(activity.isFinishing());

        // Closing without signing in finishes the activity and leaves the app logged out.
        sheet.closeButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertFalse(AppConfig.isLoggedIn);
    }

    @Test
    public void aSavedTokenIsRestoredAtStart() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "saved");
        // A new process: nothing in memory, the token and the api-base setting saved.
        AppConfig.isLoggedIn = false;
        AppConstants.token = "";
        // commit() writes synchronously, so the saved base is in place before onCreate runs.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("api_base", server.base).commit();
        ((ScoreApplication) app).onCreate();
        assertTrue(AppConfig.isLoggedIn);
        // A one-element array lets the callback hand its result out of the lambda.
        UserInfo[] loaded = new UserInfo[1];
        session().refreshUser(u -> loaded[0] = u);
        assertTrue(TestSupport.waitFor(() -> loaded[0] != null));
        assertEquals(user.id, loaded[0].userId);
    }

    @Test
    public void a401LogsOutAndForgetsTheUser() throws Exception {
        TestSupport.signIn(server, "fan");
        session().refreshUser(null);
        assertTrue(TestSupport.waitFor(() -> session().getCurrentUser() != null));
        // The server then no longer knows the saved token, so the next refresh fails.
        server.tokens.clear();
        // Asked again until a refresh starts after the first one has ended.
        assertTrue(TestSupport.waitFor(() -> {
            session().refreshUser(null);
            return !AppConfig.isLoggedIn;
        }));
        // After the failed refresh the cached user is cleared and the saved token emptied.
        assertNull(session().getCurrentUser());
        assertEquals("", AppConfigManager.getInstance(app).getToken());
    }

    @Test
    public void settingsOpensRemindersAndLogsOutToTheMainPage() throws Exception {
        TestSupport.signIn(server, "fan");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // When logged in, the reminders row opens ReminderActivity directly.
        activity.findViewById(R.id.settings_reminder_row).performClick();
        assertEquals(ReminderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.settings_logout_row).performClick();
        assertFalse(AppConfig.isLoggedIn);
        assertTrue(AppConfig.userInfoChanged);
        assertEquals("", AppConfigManager.getInstance(app).getToken());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsWhenLoggedOutHidesLogoutAndSendsRemindersToLogin() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no one logged in, the logout row is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_logout_row).getVisibility());
        activity.findViewById(R.id.settings_reminder_row).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deepLinkOpenerOpensWebAndAppLinksAndIgnoresOthers() {
        // An https link opens the web screen with the link as its "url" extra.
        DeepLinkOpener.open(app, "https://example.org/page");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(YSWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/page", web.getStringExtra("url"));

        // The app's scheme picks the screen by host: "team" opens TeamDetailActivity with id as a
        // string and position parsed as an int.
        DeepLinkOpener.open(app, "ofootball://team?id=11&position=2");
        Intent team = shadowOf(app).getNextStartedActivity();
        assertEquals(TeamDetailActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("11", team.getStringExtra("id"));
        assertEquals(2, team.getIntExtra("position", 0));

        // An empty link and an unknown host start nothing, so no activity is queued.
        DeepLinkOpener.open(app, "");
        DeepLinkOpener.open(app, "ofootball://nowhere?id=1");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theStartMessageShowsAndItsTapOpensItsLinkOrLoginWhenLoggedOut() throws Exception {
        TestSupport.signIn(server, "fan");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup root = activity.findViewById(R.id.main_root);
        // The message is added as the last child of main_root once its data arrives, hence the
        // wait.
        assertTrue(TestSupport.waitFor(() -> root.getChildAt(root.getChildCount() - 1) instanceof MessagePopView));
        MessagePopView pop = (MessagePopView) root.getChildAt(root.getChildCount() - 1);
        String id = pop.link.substring("ofootball://match?id=".length());
        assertEquals("not_started", server.matches.get(id).optString("status"));
        String home = server.teams.get(server.matches.get(id).optString("home")).optString("name");
        assertTrue(pop.textView.getText().toString().contains(home));

        View message = pop.findViewById(R.id.layout_message);
        message.performClick();
        Intent match = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(id, match.getStringExtra("id"));

        // The same tap after logout goes to LoginActivity instead of the match.
        UserSessionManager.getInstance(activity).logout();
        message.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMessageShownAgainWhileItComesOrGoesStaysShown() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout root = activity.findViewById(R.id.main_root);
        MessagePopView pop = new MessagePopView(activity);
        pop.bind("", "Welcome back", "");
        // Shown again as it comes in.
        pop.showIn(root);
        pop.show();
        ShadowLooper.idleMainLooper();
        assertEquals(root, pop.getParent());
        // hideScheduled tells that a hide message is pending after the show.
        assertTrue(pop.hideScheduled);
        // Its hide comes, and it is shown again as it goes: it comes back and stays.
        pop.handler.removeMessages(pop.hideWhat);
        pop.dismiss();
        pop.show();
        ShadowLooper.idleMainLooper();
        assertEquals(root, pop.getParent());
        assertTrue(pop.hideScheduled);
        // Alpha back at 1 means the pop ends fully shown, not partly faded.
        assertEquals(1f, pop.getAlpha(), 0f);
    }
}
