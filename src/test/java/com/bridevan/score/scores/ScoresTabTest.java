/*
 * Robolectric tests of the first page of MainActivity. That page is a ScoresFragment whose pager
 * holds one ScoreListFragment list per day, and it runs against a stub server that is started
 * before each test and stopped after it. The helpers find the resumed day page, its RecyclerView
 * and laid-out rows, and take the intents that taps start, one per assertion. Every test first
 * calls open(), which builds the activity and waits until row 0 is bound. Several tests hold the
 * server's monitor during a resume, then wait with the main looper standing still until a worker
 * queues a handler message, and check what the adapters were told before the main thread handles
 * it.
 */
package com.bridevan.score.scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.ai.AITrendsActivity;
import com.bridevan.score.bet.EventBetsActivity;
import com.bridevan.score.bet.QuickBetActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.link.SignedHttpClient;
import config.AppConstants;
import core.AppConfig;
import stub.StubServer;
import stub.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ScoresTabTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * This is captured when the test instance is built and put back in tearDown, because one test
     * switches the language to "fr" and the static field would otherwise carry over to later
     * tests.
     */
    private final String language = AppConstants.language;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppConstants.language = language;
        server.stop();
    }

    private ScoresFragment scores() {
        // The cast relies on the scores fragment being the first of the activity's pages.
        return (ScoresFragment) activity.pages[0];
    }

    /** The day page on screen (ViewPager2 resumes only its current page). */
    private ScoreListFragment page() {
        // A day page that is kept but not current is not resumed, so only the visible day matches.
        // The method gives null before the pager has created its current page, which is what
        // open() waits out.
        for (Fragment f : scores().getChildFragmentManager().getFragments()) {
            if (f instanceof ScoreListFragment && f.isResumed()) {
                return (ScoreListFragment) f;
            }
        }
        return null;
    }

    private RecyclerView list() {
        return page().getView().findViewById(R.id.L2);
    }

    /** The row at the position, after letting the list's frames and animations run. */
    private View row(int position) {
        // It runs 100 ms of main-looper time first so that pending layout passes and item
        // animations finish. The result is null while the position is not bound yet.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup() drives the activity through create, start, resume and visible. The first day
        // page then still has to fetch its rows, so the test polls for up to ten seconds until row
        // 0 exists.
        assertTrue(TestSupport.waitFor(() -> page() != null && row(0) != null));
    }

    private Intent next() {
        // Each call pops one started intent, so every assertOpened consumes the intent of exactly
        // one tap. It gives null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertOpened(Class<?> screen, String id) {
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null id skips the extra check; this is used for screens such as sign-in that carry no
        // id.
        if (id != null) {
            assertEquals(id, intent.getStringExtra("id"));
        }
    }

    private void resume() {
        // The pause and resume run the page's onResume reload checks. Idling the looper afterwards
        // runs whatever those checks posted.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
    }

    private boolean loading() throws Exception {
        // The private field is read by reflection, so renaming isLoading breaks this helper at run
        // time.
        Field field = ScoreListFragment.class.getDeclaredField("isLoading");
        field.setAccessible(true);
        return field.getBoolean(page());
    }

    @Test
    public void opensOnTodayWithTheDaysLeaguesAndMatches() throws Exception {
        open();
        TabLayout tabs = activity.findViewById(R.id.G3);
        assertEquals(5, tabs.getTabCount());
        // Index 2 being the "TODAY" tab means the stub's data has two days before today.
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.b6)).getCurrentItem());
        assertEquals("TODAY", tabs.getTabAt(2).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.D2).getVisibility());
        // The summary, then each league's header and matches.
        assertEquals(7, list().getAdapter().getItemCount());
        assertEquals("Premier League", text(row(1), R.id.s5));
        assertEquals("Chelsea", text(row(2), R.id.b3));
        assertEquals("2", text(row(2), R.id.a1));
        assertEquals("Milan", text(row(6), R.id.b3));
        assertEquals("36%", text(row(6), R.id.Y2));
        assertTrue(text(row(6), R.id.d3).matches("\\d+\\.\\d\\d"));
        assertEquals("AI: Home win", text(row(6), R.id.h0));
    }

    @Test
    public void opensOnTheFirstDayNotBeforeTodayAndOffersRetry() throws Exception {
        // This is a copy of the map only; it shares the match objects, so they are put back
        // unchanged later.
        java.util.Map<String, JSONObject> all = new java.util.HashMap<>(server.matches);
        // All of today's matches are dropped. The pager then has four days, and index 2 falls on
        // the first day after today.
        server.matches.values().removeIf(m -> m.optInt("dayOffset") == 0);
        open();
        TabLayout tabs = activity.findViewById(R.id.G3);
        assertEquals(4, tabs.getTabCount());
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.b6)).getCurrentItem());
        assertEquals("Everton", text(row(2), R.id.b3));

        server.matches.clear();
        // The second activity is built with no matches at all, so its retry view shows. Clicking
        // retry after the matches are restored must bring back all five days and hide the view
        // again.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = activity.findViewById(R.id.U2);
        assertTrue(TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE));
        server.matches.putAll(all);
        retry.performClick();
        assertTrue(TestSupport.waitFor(() -> ((TabLayout) activity.findViewById(R.id.G3)).getTabCount() == 5));
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void tapsOnTheDaysListOpenTheirScreens() throws Exception {
        // Another user's bet: a match row counts the signed-in user's own coins on it, none signed out.
        server.bets.add(new JSONObject().put("userId", server.userForIdentity("test:other").id).put("eventId", "1007")
                .put("stake", 40).put("status", "accepted").put("marketKey", "h2h").put("outcome", 0));
        open();
        // The other user's 40-coin bet gives the signed-out user nothing to show, so the view
        // stays invisible. Both of its taps then ask for sign-in.
        assertEquals(View.INVISIBLE, row(6).findViewById(R.id.K1).getVisibility());
        row(6).findViewById(R.id.s).performClick();
        assertOpened(LoginActivity.class, null);
        row(6).findViewById(R.id.K1).performClick();
        assertOpened(LoginActivity.class, null);

        TestSupport.signIn(server, "fan");
        row(1).performClick();
        assertOpened(LeagueDetailActivity.class, "1");
        row(6).performClick();
        assertOpened(MatchDetailActivity.class, "1007");
        row(6).findViewById(R.id.s).performClick();
        Intent bet = next();
        assertEquals(QuickBetActivity.class.getName(), bet.getComponent().getClassName());
        assertEquals("1007", bet.getStringExtra("id"));
        assertEquals("h2h", bet.getStringExtra("marketKey"));
        // The bet as the quick bet places it, then its result.
        SignedHttpClient.getInstance().post(server.base + "/api/bet_system", null, new JSONObject().put("eventId", 1007)
                .put("betType", "h2h").put("oddsOutcomeName", "Napoli").put("betAmount", 3).toString());
        // After this result the row shows 3 coins, not the other user's 40 and not 43. The pull
        // refresh that follows proves the server reports the same 3 for this user.
        shadowOf(activity).receiveResult(bet, Activity.RESULT_OK, new Intent().putExtra("betAmount", 3));
        ShadowLooper.idleMainLooper();
        assertEquals("3", text(row(6), R.id.J1));
        SwipeRefreshLayout pull = page().getView().findViewById(R.id.F3);
        page().refresh();
        assertTrue(TestSupport.waitFor(() -> !pull.isRefreshing()));
        assertEquals("3", text(row(6), R.id.J1));
        assertEquals(View.VISIBLE, row(6).findViewById(R.id.K1).getVisibility());
        row(6).findViewById(R.id.K1).performClick();
        assertOpened(EventBetsActivity.class, "1007");
        // A finished match offers no bet.
        assertEquals(View.GONE, row(2).findViewById(R.id.s).getVisibility());
    }

    @Test
    public void dailySummaryRowShowsTheDayAndOpensItsLinks() throws Exception {
        open();
        View summary = row(0);
        assertTrue(text(summary, R.id.N).startsWith("3 matches: 1 finished, 1 live, 1 to come."));
        assertEquals("AI prediction hit rate", text(summary, R.id.u2));
        assertEquals("60%", text(summary, R.id.q2));
        RecyclerView cards = summary.findViewById(R.id.K2);
        assertEquals(2, cards.getAdapter().getItemCount());
        ViewGroup chips = summary.findViewById(R.id.t0);
        assertEquals(2, chips.getChildCount());
        assertEquals("Who wins Sevilla vs Valencia?", ((TextView) chips.getChildAt(0)).getText().toString());

        // Logged out: the prediction card and the app's own links ask for sign-in.
        summary.findViewById(R.id.v2).performClick();
        assertOpened(LoginActivity.class, null);
        chips.getChildAt(0).performClick();
        assertOpened(LoginActivity.class, null);

        TestSupport.signIn(server, "fan");
        summary.findViewById(R.id.v2).performClick();
        assertOpened(AITrendsActivity.class, null);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertOpened(MatchDetailActivity.class, "1006");
        chips.getChildAt(1).performClick();
        Intent chat = next();
        assertEquals(AIChatViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1007", chat.getStringExtra("relationId"));
        assertEquals("Who wins Milan vs Napoli?", chat.getStringExtra("sendMessage"));
        summary.findViewById(R.id.o1).performClick();
        assertEquals(AIChatViewActivity.class.getName(), next().getComponent().getClassName());

        // A day without matches has an empty summary, so no summary row. Its cards go in on the
        // main thread, where their list is told of them.
        server.matches.values().removeIf(m -> m.optInt("dayOffset") == 0);
        // Setting the flag makes the next resume reload the page.
        AppConfig.betChanged = true;
        TestSupport.Told shownCards = new TestSupport.Told(cards.getAdapter());
        // The resume runs while the test holds the server object's monitor. The test then waits,
        // without idling the looper, for the page's worker to queue message 2.
        synchronized (server) {
            resume();
        }
        assertTrue(TestSupport.queued(ReflectionHelpers.getField(page(), "handler"), 2));
        // The cards adapter has changed nothing its list was not told of while message 2 still
        // waits, so any change to the cards happens on the main thread.
        assertTrue(shownCards.holds());
        assertTrue(TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 0));
    }

    @Test
    public void listReloadsOnPullAndOnResumeOnlyWhenAskedOrStale() throws Exception {
        open();
        JSONObject match = server.matches.get("1005");
        match.put("awayScore", 5);
        resume();
        // A plain resume right after a load starts no reload, so the new score 5 is not fetched
        // yet.
        assertFalse(loading());

        AppConfig.betChanged = true;
        resume();
        // The reload clears the flag, so the next plain resume does not reload again.
        assertFalse(AppConfig.betChanged);
        assertTrue(TestSupport.waitFor(() -> "5".equals(text(row(2), R.id.a1))));

        match.put("awayScore", 6);
        // A changed language also makes the resume reload the page.
        AppConstants.language = "fr";
        resume();
        assertTrue(TestSupport.waitFor(() -> "6".equals(text(row(2), R.id.a1))));

        // Today's list reloads once five minutes have passed since the last load.
        match.put("awayScore", 7);
        Field last = ScoreListFragment.class.getDeclaredField("lastRefreshTime");
        last.setAccessible(true);
        // 301000 ms is just past five minutes (300000 ms), so the next resume counts today's list
        // as stale.
        last.setLong(page(), System.currentTimeMillis() - 301000);
        resume();
        assertTrue(TestSupport.waitFor(() -> "7".equals(text(row(2), R.id.a1))));

        // Pulling the list down reloads it: the layout's listener, as a finished swipe calls it.
        // The rebuilt rows, one more for a new match, go in where the list is told of them.
        match.put("awayScore", 8);
        // A copy of match 1007 under a new id adds one match row, which takes the list from 7 to 8
        // rows.
        server.matches.put("9", new JSONObject(server.matches.get("1007").toString()).put("id", "9"));
        SwipeRefreshLayout pull = page().getView().findViewById(R.id.F3);
        Handler handler = ReflectionHelpers.getField(page(), "handler");
        TestSupport.Told told = new TestSupport.Told(list().getAdapter());
        // The layout's private listener is called directly, which is what a finished swipe does.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        // Both answers reach the main thread, which stands still while the rows are rebuilt.
        assertTrue(TestSupport.queued(handler, 1) && TestSupport.queued(handler, 2));
        for (int what = 1; what <= 2; what++) {
            // Each waiting message is removed before it is dispatched by hand in the order 1 then
            // 2. Without the removal, the next looper idle would handle it a second time.
            handler.removeMessages(what);
            handler.dispatchMessage(Message.obtain(handler, what));
        }
        // After both answers there is a third message, and the adapter has still not changed
        // behind its list. The rebuilt rows only go in once the looper handles that message.
        assertTrue(TestSupport.queued(handler, 3));
        assertTrue(told.holds());
        assertTrue(TestSupport.waitFor(() -> "8".equals(text(row(2), R.id.a1))));
        assertEquals(8, list().getAdapter().getItemCount());
        // The eighth row arrived with an insert notice, so the observed count still matches the
        // adapter.
        assertTrue(told.holds());
    }

    @Test
    public void daysReloadWhenTheDateChangedAndScrollToTodayRefreshes() throws Exception {
        open();
        int today = AppConfig.todayDate;
        String later = LocalDate.now().plusDays(5).format(DateTimeFormatter.BASIC_ISO_DATE);
        server.matches.put("9", new JSONObject(server.matches.get("1007").toString()).put("date", later));
        // Within twelve minutes of the last check nothing is asked.
        AppConfig.todayDate = 20000101;
        resume();
        assertEquals(20000101, AppConfig.todayDate);
        // Zeroing the time of the last check makes the next resume ask for the days again.
        scores().lastRefreshTime = 0;
        // The days go in on the main thread, where the pager is told of them.
        ViewPager2 pager = activity.findViewById(R.id.b6);
        TestSupport.Told days = new TestSupport.Told(pager.getAdapter());
        synchronized (server) {
            resume();
        }
        // The real date is back as soon as the resume returns. The new days, though, only reach
        // the pager once the looper handles refreshWhat.
        assertEquals(today, AppConfig.todayDate);
        assertTrue(TestSupport.queued(ReflectionHelpers.getField(scores(), "handler"), scores().refreshWhat));
        assertTrue(days.holds());
        // The match five days ahead adds a sixth day tab.
        assertTrue(TestSupport.waitFor(() -> ((TabLayout) activity.findViewById(R.id.G3)).getTabCount() == 6));

        pager.setCurrentItem(1, false);
        server.matches.get("1005").put("awayScore", 4);
        // Scrolling back to today moves the pager from index 1 to index 2 and reloads that page.
        // This is why the score of 4, set while another day was showing, appears.
        scores().scrollToToday();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(TestSupport.waitFor(() -> page() != null && row(2) != null && "4".equals(text(row(2), R.id.a1))));
    }

    @Test
    public void aDayPageDroppedWithItsAnswersWaitingLoadsWhenItIsBack() throws Exception {
        open();
        ScoreListFragment day = ScoreListFragment.newInstance("");
        FragmentManager fragments = activity.getSupportFragmentManager();
        Handler handler = ReflectionHelpers.getField(day, "handler");
        // The page is added under the server's monitor so that both of its answers are still
        // queued when it is removed again.
        synchronized (server) {
            fragments.beginTransaction().add(R.id.main_container, day).commitNow();
        }
        assertTrue(TestSupport.queued(handler, 1) && TestSupport.queued(handler, 2));
        fragments.beginTransaction().remove(day).commitNow();
        fragments.beginTransaction().add(R.id.main_container, day).commitNow();
        RecyclerView list = day.getView().findViewById(R.id.L2);
        // The page was re-added with its earlier answers left unhandled, and it still ends up with
        // the full seven rows.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 7));
    }
}
