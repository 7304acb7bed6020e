/*
 * Sets the relation type to league, so the base list loads followed leagues and a tap opens the
 * league screen.
 */
package favoritetabs;

import com.bridevan.score.league.LeagueDetailActivity;

/**
 * Tab of FavoriteActivity listing the followed leagues ("league" favorites).
 */
public class FavoriteLeaguesFragment extends FavoriteListFragment {

    public FavoriteLeaguesFragment() {
        super("league");
    }

    @Override
    protected Class<?> detailActivity() {
        return LeagueDetailActivity.class;
    }
}
