package favoritetabs;

import com.bridevan.score.league.LeagueDetailActivity;

/**
 * Tab of FavoriteActivity listing the followed leagues ("league" favorites).
 */
public class FavoriteThirdTabFragment extends FavoriteListFragment {

    public FavoriteThirdTabFragment() {
        super("league");
    }

    @Override
    protected Class<?> detailActivity() {
        return LeagueDetailActivity.class;
    }
}
