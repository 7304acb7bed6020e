package favoritetabs;

import com.bridevan.score.team.TeamDetailActivity;

/**
 * Tab of FavoriteActivity listing the followed teams ("team" favorites).
 */
public class FavoriteSecondTabFragment extends FavoriteListFragment {

    public FavoriteSecondTabFragment() {
        super("team");
    }

    @Override
    protected Class<?> detailActivity() {
        return TeamDetailActivity.class;
    }
}
