/*
 * Robolectric tests drive the match detail screen against the stub server from ServerTest,
 * checking its header, its summary, odds and prediction tabs, and the screen each tap starts. Each
 * test opens the screen with open or a deep link, then waits with TestSupport.waitFor for loaded
 * data before reading views. The row helper finds the first adapter position of a row type,
 * scrolls to it and forces a layout so a view holder exists; count reads only adapter view types,
 * so it also sees rows off screen. The row-type constants must match the view types the prediction
 * list's adapter returns, or row and count find nothing.
 */
package com.bridevan.score.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.bet.EventBetsActivity;
import com.bridevan.score.bet.QuickBetActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.web.YSWebviewActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.link.DeepLinkOpener;
import core.AppConfig;
import stub.StubServer;
import stub.TestSupport;
import stub.ServerTest;

/**
 * server comes from ServerTest; its base URL is also the root of the news links checked below.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchPageTest extends ServerTest {
    // Row types of MatchPredictionFragment's list.
    private static final int SUMMARY = 1;
    private static final int LIST = 2;
    private static final int LINE = 3;
    private static final int INSIGHT = 4;
    private static final int RECOMMEND = 6;
    private static final int ODDS = 7;
    private static final int TEAM = 8;
    private static final int NEWS = 9;
    private static final int FOOTER = 10;

    @Test
    public void showsTheMatchWithItsSummaryAndTheOddsOfTheChosenMarket() throws Exception {
        // The score is awaited in the match_start_time view, so the wait ends only once match
        // 1001's data has reached the header.
        MatchDetailActivity activity = open("1001");
        TextView score = activity.findViewById(R.id.match_start_time);
        assertTrue(TestSupport.waitFor(() -> "2 - 1".equals(score.getText().toString())));
        assertEquals("Arsenal", text(activity.findViewById(R.id.match_home_name)));
        assertEquals("Chelsea", text(activity.findViewById(R.id.match_away_name)));

        // Tab 1 must show the summary page at once, before its two subviews have filled.
        activity.tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.match_summary_page).getVisibility());
        MatchSummaryScoringView scoring = activity.findViewById(R.id.match_scoring);
        MatchSummaryLeadingPlayerView players = activity.findViewById(R.id.match_leading_players);
        // Both views fill only after data arrives, so each must reach two rows, Arsenal's first,
        // before any text is read.
        assertTrue(TestSupport.waitFor(() -> scoring.itemContainer.getChildCount() == 2 && players.itemContainer.getChildCount() == 2));
        // Arsenal's one closed match, 2-1: played 1, won 1, drawn 0, lost 0, 2 goals.
        MatchSummaryScoringView.ScoreRowBinder.ScoreRow arsenal = (MatchSummaryScoringView.ScoreRowBinder.ScoreRow) scoring.itemContainer.getChildAt(0);
        // The five score texts are joined with spaces and compared as one string, so a failure
        // shows every column together.
        assertEquals("1 1 0 0 2", text(arsenal.scoreTexts.get(0)) + " " + text(arsenal.scoreTexts.get(1)) + " "
                + text(arsenal.scoreTexts.get(2)) + " " + text(arsenal.scoreTexts.get(3)) + " " + text(arsenal.scoreTexts.get(4)));
        // Arsenal's leading player is the one with more goals.
        assertEquals("T. Hollis", text(((MatchSummaryLeadingPlayerView.RowBinder.PlayerRow) players.itemContainer.getChildAt(0)).athleteName));

        // "More odds" under the prediction page's best odds opens the odds page.
        activity.tabs.getTabAt(0).select();
        // predictionList waits again until news rows exist, so the adapter already holds every row
        // type the helpers look for.
        RecyclerView list = predictionList(activity);
        // I1 inside the odds row must both select tab 2 and swap which container is visible.
        row(list, ODDS).findViewById(R.id.I1).performClick();
        assertEquals(2, activity.tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.match_odds_page).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.match_prediction_container).getVisibility());

        MatchOddsCatView markets = activity.findViewById(R.id.match_odds_markets);
        MatchSummaryOddsView odds = activity.findViewById(R.id.match_odds);
        // Two markets arrive, and the first, Match Winner, starts selected, so its three rows show
        // before any click.
        assertTrue(TestSupport.waitFor(() -> markets.getChildCount() == 2));
        assertEquals("Match Winner", text(markets.getChildAt(0)));
        assertEquals("BetOne", text(odds.headTexts.get(0)));
        // oddsRowNames also asserts that each row's first price text is not empty.
        assertEquals("Arsenal Draw Chelsea", oddsRowNames(odds));
        // Clicking the second market must move the select index to 1 and replace the rows, whose
        // names then read "Over Under".
        markets.getChildAt(1).performClick();
        assertEquals(1, markets.getSelectIndex());
        assertEquals("Over Under", oddsRowNames(odds));
    }

    /**
     * NATIVE graphics mode is what makes the line-count check on the percentages meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void predictionPageShowsTwoOutcomesAsALineAndMoreAsAListAndLeadsOn() throws Exception {
        // Match 1008 has a result prediction with three outcomes and a goals prediction with two,
        // so both the list and the line rows appear.
        MatchDetailActivity activity = open("1008");
        RecyclerView list = predictionList(activity);
        ShadowActivity shadow = shadowOf(activity);

        // The three-outcome result renders as the list view with one bar per outcome.
        MatchPredictionsListProgressView result = (MatchPredictionsListProgressView) row(list, LIST);
        assertEquals(3, result.barsContainer.getChildCount());
        // Beside the widest bar too, with the text measured as a device does, a percentage keeps to one line.
        for (int i = 0; i < 3; i++) {
            TextView percent = ((MatchPredictionsListProgressView.BarAdapter.BarItem) result.barsContainer.getChildAt(i)).percentText;
            assertEquals(percent.getText().toString(), 1, percent.getLineCount());
        }
        // The two-outcome goals prediction renders as the line view, labelled Over and Under.
        MatchPredictionsLineProgressView goals = (MatchPredictionsLineProgressView) row(list, LINE);
        assertEquals("Over", text(goals.firstLabel));
        assertEquals("Under", text(goals.secondLabel));
        // Only a fragment of the insight row's s5 text is checked.
        assertTrue(text(row(list, INSIGHT).findViewById(R.id.s5)).contains("the AI picks"));

        // Signed out, a question asks for the sign-in first.
        row(list, RECOMMEND).findViewById(R.id.D5).performClick();
        // getNextStartedActivity pops the intent it returns, so each later check sees only the
        // start caused by its own click.
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        row(list, TEAM).performClick();
        Intent league = shadow.getNextStartedActivity();
        assertEquals(LeagueDetailActivity.class.getName(), league.getComponent().getClassName());
        // The team row opens LeagueDetailActivity with id "1" rather than a team page.
        assertEquals("1", league.getStringExtra("id"));

        row(list, NEWS).performClick();
        Intent web = shadow.getNextStartedActivity();
        assertEquals(YSWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The news link is built on server.base, and fetching it confirms the stub serves the
        // article's title and body.
        assertEquals(server.base + "/news/n1", web.getStringExtra("url"));
        String news = TestSupport.webPage(server.base + "/news/n1");
        assertTrue(news, news.contains("<h1>Arsenal name unchanged side</h1>") && news.contains("names the same eleven"));
    }

    @Test
    public void showsTheBetsOnTheMatchAndAddsABetResultToMyWager() throws Exception {
        // The other user's bet of 100 and mine of 50 give the summary 2 bets and 150 coins, with
        // my own stake of 50 alone in J1.
        StubServer.User me = TestSupport.signIn(server, "me");
        StubServer.User other = server.userForIdentity("test:other");
        server.bets.add(bet(other, 100));
        server.bets.add(bet(me, 50));
        MatchDetailActivity activity = open("1008");
        RecyclerView list = predictionList(activity);
        ShadowActivity shadow = shadowOf(activity);

        // The ticker repeats its first bet at the end.
        assertTrue(TestSupport.waitFor(() -> ((ViewGroup) row(list, SUMMARY).findViewById(R.id.A1)).getChildCount() == 3));
        // With two bets the ticker holds three children, the first bet being repeated at the end.
        View summary = row(list, SUMMARY);
        assertEquals("2 bets, 150 coins", text(summary.findViewById(R.id.D5)));
        assertEquals("50", text(summary.findViewById(R.id.J1)));
        summary.findViewById(R.id.K1).performClick();
        // K1 in the summary row opens the list of every bet on the event.
        assertEquals(EventBetsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        MatchSummaryOddsView odds = (MatchSummaryOddsView) row(list, ODDS);
        ((MatchSummaryOddsView.RowBinder.OddsRow) odds.itemContainer.getChildAt(0)).priceTexts.get(0).performClick();
        // The quick bet screen is started for a result, so the popped intent is read from the
        // for-result queue.
        ShadowActivity.IntentForResult bet = shadow.getNextStartedActivityForResult();
        assertEquals(QuickBetActivity.class.getName(), bet.intent.getComponent().getClassName());
        assertEquals("h2h", bet.intent.getStringExtra("marketKey"));
        assertEquals("Everton", bet.intent.getStringExtra("name"));

        // RESULT_OK with betAmount 30 adds to my stake: 50 + 30 gives the 80 checked in J1.
        shadow.receiveResult(bet.intent, Activity.RESULT_OK, new Intent().putExtra("betAmount", 30));
        // Idling the main looper lets work queued by the result run before the summary row is read
        // again.
        ShadowLooper.idleMainLooper();
        assertEquals("80", text(row(list, SUMMARY).findViewById(R.id.J1)));
        assertTrue(AppConfig.betChanged);
    }

    @Test
    public void aQuestionsChatHandsItsJumpOnToTheMainPage() throws Exception {
        TestSupport.signIn(server, "fan");
        // The match page is reached through MainActivity and a deep link so that it is started for
        // a result and main can receive its jump.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeepLinkOpener.open(main, "ofootball://match?id=1008");
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        // The match screen is built from the intent that main started.
        MatchDetailActivity activity = Robolectric.buildActivity(MatchDetailActivity.class, page.intent).setup().get();
        row(predictionList(activity), RECOMMEND).findViewById(R.id.D5).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AIChatViewActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The chat receives code 2 and the event relation with id 1008, and its opening question
        // names the home side before the away side.
        assertEquals(2, ask.intent.getIntExtra("code", 0));
        assertEquals("event", ask.intent.getStringExtra("relationType"));
        assertEquals("1008", ask.intent.getStringExtra("relationId"));
        assertEquals("Who will win Everton vs Arsenal?", ask.intent.getStringExtra("sendMessage"));

        // "Check in for coins" in the chat: the match page closes and the main page shows the check-in.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("JUMP_TO_MAIN_PAGE", 2));
        assertTrue(activity.isFinishing());
        // Robolectric does not pass one activity's result on to another, so the match page's
        // result code and intent are handed to main by hand.
        shadowOf(main).receiveResult(page.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The jump value 2 ends with main's page at index 1 visible.
        assertTrue(main.pages[1].isVisible());
    }

    @Test
    public void aBetWhileLoggedOutOpensLogin() throws Exception {
        MatchDetailActivity activity = open("1008");
        // Tapping s in the goals line row while signed out must start the login screen instead of
        // a bet.
        row(predictionList(activity), LINE).findViewById(R.id.s).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsPagesLoadAtTheEndUntilAnEmptyPageStopsThem() throws Exception {
        MatchDetailActivity activity = open("1008");
        RecyclerView list = predictionList(activity);
        // The first news page brings two items, with one footer row after them while more may
        // follow.
        assertEquals(2, count(list, NEWS));
        assertEquals(1, count(list, FOOTER));
        // Created before any scrolling, so the final check covers every change that the next pages
        // make.
        TestSupport.Told told = new TestSupport.Told(list.getAdapter());

        // Premier League news: Arsenal's and Everton's, then Chelsea's and Liverpool's.
        scrollToEnd(list);
        assertTrue(TestSupport.waitFor(() -> count(list, NEWS) == 4));
        // Past the odds the floating bet button shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.z3).getVisibility());
        // The second scroll gets an empty page, which removes the footer.
        scrollToEnd(list);
        assertTrue(TestSupport.waitFor(() -> count(list, FOOTER) == 0));
        // No page is asked for any more.
        int rows = list.getAdapter().getItemCount();
        scrollToEnd(list);
        // The sleep and idle give any stray request time to land, so an unchanged row count shows
        // none was made.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(4, count(list, NEWS));
        // The list was told of the footer going.
        assertTrue(told.holds());
    }

    @Test
    public void aRecreatedPredictionPageShowsItsRowsOnce() throws Exception {
        MatchDetailActivity activity = open("1008");
        RecyclerView list = predictionList(activity);
        int rows = list.getAdapter().getItemCount();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment page = fragments.findFragmentById(R.id.match_prediction_container);
        // Detaching and attaching again rebuilds the fragment's view, which must not append its
        // rows a second time.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        RecyclerView again = predictionList(activity);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The count after the rebuild must equal the first count, with the same two news rows.
        assertEquals(rows, again.getAdapter().getItemCount());
        assertEquals(2, count(again, NEWS));
    }

    @Test
    public void theBetTickerShowsEachRowInTurnFromItsFirstAttach() throws Exception {
        MatchDetailActivity activity = open("1008");
        // The ticker is built directly, with null attributes, so its timing can be observed apart
        // from the screen.
        MatchPredictionBetListView ticker = new MatchPredictionBetListView(activity, null);
        // org.json accepts unquoted keys, so this text parses into two rows with amounts 1 and 2.
        ticker.setDataList(new JSONArray("[{betAmount: 1}, {betAmount: 2}]"));
        // Attached a second after its rows came.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.addContentView(ticker, new ViewGroup.LayoutParams(100, 100));
        // With two rows the scroll goes itemHeight, 0, itemHeight: the first check is 3600 ms
        // after attach, the next two 3000 ms apart.
        ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);
        assertEquals(ticker.itemHeight, ticker.getScrollY());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(0, ticker.getScrollY());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(ticker.itemHeight, ticker.getScrollY());
    }

    /**
     * The extra "id" picks the match the stub server returns.
     */
    private MatchDetailActivity open(String id) {
        return Robolectric.buildActivity(MatchDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
    }

    /** The prediction page's list once its first news page is in. */
    private static RecyclerView predictionList(MatchDetailActivity activity) throws Exception {
        // L2 is the prediction page's list.
        RecyclerView list = activity.findViewById(R.id.L2);
        assertTrue(TestSupport.waitFor(() -> list != null && count(list, NEWS) > 0));
        return list;
    }

    /** The first row of the type, scrolled into view. */
    private static View row(RecyclerView list, int type) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) {
                list.scrollToPosition(i);
                // Measuring and laying out at the list's own size binds the scrolled-to position
                // now instead of on a later frame, so a view holder exists for it.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // A missing row type fails the test with the type in the message instead of throwing a
        // NullPointerException.
        throw new AssertionError("No row of type " + type);
    }

    private static int count(RecyclerView list, int type) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only adapter view types are read, so rows without a bound view are counted too.
            count += list.getAdapter().getItemViewType(i) == type ? 1 : 0;
        }
        return count;
    }

    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Ten seconds of looper time let the smooth scroll finish and any page load it starts post
        // its rows.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    private static String oddsRowNames(MatchSummaryOddsView odds) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < odds.itemContainer.getChildCount(); i++) {
            MatchSummaryOddsView.RowBinder.OddsRow row = (MatchSummaryOddsView.RowBinder.OddsRow) odds.itemContainer.getChildAt(i);
            names.append(i == 0 ? "" : " ").append(text(row.teamName));
            assertFalse(text(row.priceTexts.get(0)).isEmpty());
        }
        return names.toString();
    }

    /**
     * The stake doubles as the orderId, so bets of different stakes have distinct ids; every bet
     * is an h2h pick of outcome 2, Arsenal, on event 1008.
     */
    private static JSONObject bet(StubServer.User user, int stake) throws Exception {
        return new JSONObject().put("orderId", String.valueOf(stake)).put("userId", user.id).put("eventId", "1008")
                .put("marketKey", "h2h").put("outcome", 2).put("outcomeName", "Arsenal").put("stake", stake)
                .put("status", "accepted").put("time", System.currentTimeMillis());
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
