/*
 * Followed-matches tab of the favorites list, which passes the "event" favorite type and names
 * MatchDetailActivity as its detail screen.
 */
package favoritetabs;

import com.bridevan.score.match.MatchDetailActivity;

/**
 * Tab of FavoriteActivity listing the followed matches ("event" favorites).
 */
public class FavoriteMatchesFragment extends FavoriteListFragment {

    public FavoriteMatchesFragment() {
        super("event");
    }

    @Override
    protected Class<?> detailActivity() {
        return MatchDetailActivity.class;
    }
}
