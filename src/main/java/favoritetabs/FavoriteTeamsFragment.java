/*
 * Followed-teams tab of the favorites list, which passes the "team" favorite type and names
 * TeamDetailActivity as its detail screen.
 */
package favoritetabs;

import com.bridevan.score.team.TeamDetailActivity;

/**
 * Tab of FavoriteActivity listing the followed teams ("team" favorites).
 */
public class FavoriteTeamsFragment extends FavoriteListFragment {

    public FavoriteTeamsFragment() {
        super("team");
    }

    @Override
    protected Class<?> detailActivity() {
        return TeamDetailActivity.class;
    }
}
