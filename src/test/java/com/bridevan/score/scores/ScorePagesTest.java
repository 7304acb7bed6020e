/*
 * Tests the search, league, team and favorite screens against the stub server. Results open the
 * right detail page with the right "id" extra, and a league page shows matches or the table
 * according to its "position" extra. Follow buttons send signed-out users to login and otherwise
 * add or remove the item in the user's server favorites, and FavoriteManager's callbacks report
 * the server's codes. Activities are built with the extras their intents would carry, and checks
 * poll because every load is asynchronous.
 */
package com.bridevan.score.scores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;
import com.bridevan.score.bet.HotBetsActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.search.SearchActivity;
import com.bridevan.score.team.TeamDetailActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import favorite.FavoriteManager;
import stub.StubServer;
import stub.TestSupport;
import stub.ServerTest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ScorePagesTest extends ServerTest {
    /**
     * Casts to TextView, so an id naming another kind of view throws.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row's view once the list shows at least that many rows. */
    private static View row(View parent, int listId, int position) throws Exception {
        RecyclerView list = parent.findViewById(listId);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Consumes the next started intent. Passing a null id asserts that no "id" extra was sent.
     */
    private static void assertOpened(Activity from, Class<?> screen, String id) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
    }

    /** The view of the league page's pager page at the position (ViewPager2 tags it "f" + id). */
    private static View page(LeagueDetailActivity league, int position) throws Exception {
        assertTrue(TestSupport.waitFor(() -> league.getSupportFragmentManager().findFragmentByTag("f" + position) != null));
        return league.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private static <T extends Activity> T start(Class<T> screen, String id, int position) {
        Intent intent = new Intent().putExtra("id", id).putExtra("position", position);
        // The explicit class name in the app's package lets the built activity read the given "id"
        // and "position" extras.
        return Robolectric.buildActivity(screen, intent.setClassName("com.bridevan.football", screen.getName())).setup().get();
    }

    @Test
    public void searchFindsByNameAndOpensTheResult() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search (o3) and hot bets (s0) buttons open their pages without an id.
        main.findViewById(R.id.o3).performClick();
        assertOpened(main, SearchActivity.class, null);
        main.findViewById(R.id.s0).performClick();
        assertOpened(main, HotBetsActivity.class, null);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("arsenal");
        search.findViewById(R.id.search_button).performClick();
        View team = row(search.getWindow().getDecorView(), R.id.search_results, 0);
        RecyclerView results = search.findViewById(R.id.search_results);
        // The query "arsenal" returns three results: a team at 0 opening team 11, and a match at 1
        // opening match 1001.
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("Arsenal", text(team, R.id.search_result_name));
        team.performClick();
        assertOpened(search, TeamDetailActivity.class, "11");
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertOpened(search, MatchDetailActivity.class, "1001");

        ((EditText) search.findViewById(R.id.search_input)).setText("liga");
        search.findViewById(R.id.search_button).performClick();
        // The adapter still holds the previous three results, so the count is polled until the
        // "liga" search replaces them with its single league.
        assertTrue(TestSupport.waitFor(() -> results.getAdapter().getItemCount() == 1));
        row(search.getWindow().getDecorView(), R.id.search_results, 0).performClick();
        assertOpened(search, LeagueDetailActivity.class, "2");
    }

    @Test
    public void leaguePageShowsMatchesAndTableAndFollows() throws Exception {
        LeagueDetailActivity league = start(LeagueDetailActivity.class, "1", 0);
        View root = league.getWindow().getDecorView();
        // The header's name fills in only after the league loads.
        assertTrue(TestSupport.waitFor(() -> "Premier League".equals(text(root, R.id.league_name))));
        View first = row(page(league, 0), R.id.league_list, 0);
        assertEquals("Arsenal", text(first, R.id.league_match_home));
        assertEquals("2 - 1", text(first, R.id.league_match_score));
        first.performClick();
        assertOpened(league, MatchDetailActivity.class, "1001");
        // Waits until loading ends so the follow button acts on loaded state. Signed out, it then
        // opens LoginActivity.
        assertTrue(TestSupport.waitFor(() -> root.findViewById(R.id.league_loading).getVisibility() == View.GONE));
        root.findViewById(R.id.league_follow_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(league).getNextStartedActivity().getComponent().getClassName());

        // position 1 opens the table; signed in, the follow button follows and unfollows.
        StubServer.User user = TestSupport.signIn(server, "fan");
        // A "position" extra of 1 opens the pager on the table page.
        league = start(LeagueDetailActivity.class, "1", 1);
        View tableRoot = league.getWindow().getDecorView();
        assertEquals(1, ((ViewPager2) tableRoot.findViewById(R.id.league_view_pager)).getCurrentItem());
        View top = row(page(league, 1), R.id.league_list, 0);
        assertEquals("Liverpool", text(top, R.id.league_score_team));
        assertEquals("6", text(top, R.id.league_score_points));
        // Points and goal difference are shown as text, the difference with its sign.
        assertEquals("+4", text(top, R.id.league_score_goal_diff));
        top.performClick();
        assertOpened(league, TeamDetailActivity.class, "13");

        TextView follow = tableRoot.findViewById(R.id.league_follow_button);
        // The button reads "Follow" only once the follow state has come from the server, so it is
        // polled before the click.
        assertTrue(TestSupport.waitFor(() -> "Follow".equals(follow.getText().toString())));
        follow.performClick();
        assertTrue(TestSupport.waitFor(() -> "Following".equals(follow.getText().toString())));
        // The server keeps the followed league under the "league" key of the user's favorites.
        assertEquals(Collections.singletonList("1"), user.favorites.get("league"));
        // A fresh page for the same league reads "Following" from the server. Unfollowing there
        // empties the server's list.
        league = start(LeagueDetailActivity.class, "1", 0);
        TextView again = league.findViewById(R.id.league_follow_button);
        assertTrue(TestSupport.waitFor(() -> "Following".equals(again.getText().toString())));
        again.performClick();
        assertTrue(TestSupport.waitFor(() -> "Follow".equals(again.getText().toString())));
        assertTrue(user.favorites.get("league").isEmpty());
    }

    @Test
    public void teamPageShowsItsMatchesAndFollows() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "fan");
        TeamDetailActivity team = start(TeamDetailActivity.class, "11", 0);
        View root = team.getWindow().getDecorView();
        assertTrue(TestSupport.waitFor(() -> "Arsenal".equals(text(root, R.id.team_name))));
        // The team has two matches, and the second row opens match 1008.
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.team_matches)).getAdapter().getItemCount());
        row(root, R.id.team_matches, 1).performClick();
        assertOpened(team, MatchDetailActivity.class, "1008");

        TextView follow = root.findViewById(R.id.team_follow_button);
        assertTrue(TestSupport.waitFor(() -> "Follow".equals(follow.getText().toString())));
        follow.performClick();
        assertTrue(TestSupport.waitFor(() -> "Following".equals(follow.getText().toString())));
        assertEquals(Collections.singletonList("11"), user.favorites.get("team"));
    }

    @Test
    public void favoriteManagerKeepsEachUsersFavoritesOnTheServer() throws Exception {
        StubServer.User user = TestSupport.signIn(server, "fan");
        // The value -9 marks a callback that has not run yet, because no callback here stores it.
        int[] codes = {-9, -9, -9};
        FavoriteManager.getInstance().addFavorite("event", "1007", (code, msg) -> codes[0] = code);
        // The first add is awaited before the others, so the server list holds 1007 before 1008.
        assertTrue(TestSupport.waitFor(() -> codes[0] == 0));
        FavoriteManager.getInstance().addFavorite("event", "1008", (code, msg) -> codes[1] = code);
        FavoriteManager.getInstance().addFavorite("event", "404", (code, msg) -> codes[2] = code);
        // The stub answers an id of 404 with code 404, and that id is not added to the list.
        assertTrue(TestSupport.waitFor(() -> codes[1] == 0 && codes[2] == 404));
        assertEquals(Arrays.asList("1007", "1008"), user.favorites.get("event"));
        // The remove callback stores code + 1, so a success code of 0 shows as 1 and cannot be
        // mistaken for the earlier 0 in codes[0].
        FavoriteManager.getInstance().removeFavorite("event", "1007", (code, msg) -> codes[0] = code + 1);
        assertTrue(TestSupport.waitFor(() -> codes[0] == 1));
        assertEquals(Collections.singletonList("1008"), user.favorites.get("event"));
    }
}
