/*
 * Shows one team's header and match list and lets a logged-in user follow or unfollow it. onCreate
 * reads the id, then starts the team load and the follow check as two separate requests on the
 * network executor; both post their results through the main-thread handler. The follow button
 * sends a logged-out user to login and sets resumeRefresh, so onResume checks the follow state
 * once on return. isFavorite alone sets the button's look and only changes on the main thread,
 * through checkFavorite's post or the favorite callback.
 */
package com.bridevan.score.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.account.LoginActivity;

import org.json.JSONObject;

import app.link.SignedHttpClient;
import core.AppConfig;
import favorite.FavoriteManager;
import model.LeagueData;
import util.AppExecutors;
import util.Logger;
import va.LeagueMatchFragment;

/**
 * A team's screen: name, logo, follow button and its matches. The team id comes from the "id"
 * extra.
 */
public class TeamDetailActivity extends YSBaseActivity {
    private String teamId = "";
    /**
     * Whether the team is followed; it sets how updateFollowButton styles the button and whether a
     * tap adds or removes.
     */
    private boolean isFavorite = false;
    /**
     * Set when login is opened from the follow button, so the next onResume rechecks the follow
     * state once and clears it.
     */
    private boolean resumeRefresh = false;

    private YSNetImageView teamLogo;
    private TextView teamName;
    private TextView followButton;
    private TextView emptyText;
    private View loadingView;
    /**
     * Reuses the league match list adapter, since team matches come in the same shape.
     */
    private final LeagueMatchFragment.MatchAdapter adapter = new LeagueMatchFragment.MatchAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * FavoriteManager delivers this on the main thread. On code 0 the local state flips, because
     * the request just sent was the opposite of the current state; on any other code the state
     * stays and the message is shown.
     */
    private final FavoriteManager.Callback favoriteCallback = (code, msg) -> {
        if (code == 0) {
            isFavorite = !isFavorite;
            updateFollowButton();
            // Lets other screens know the favorite list changed.
            AppConfig.favoritesChanged = true;
        } else {
            showToast(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_detail);
        teamId = getIntent().getStringExtra("id");
        // A missing extra becomes an empty id, so the URL building and the equals call below never
        // meet null.
        if (teamId == null) {
            teamId = "";
        }

        teamLogo = findViewById(R.id.team_logo);
        teamName = findViewById(R.id.team_name);
        followButton = findViewById(R.id.team_follow_button);
        emptyText = findViewById(R.id.team_empty);
        loadingView = findViewById(R.id.team_loading);
        RecyclerView recyclerView = findViewById(R.id.team_matches);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        followButton.setOnClickListener(v -> {
            if (!AppConfig.isLoggedIn) {
                resumeRefresh = true;
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            if (isFavorite) {
                FavoriteManager.getInstance().removeFavorite("team", teamId, favoriteCallback);
            } else {
                FavoriteManager.getInstance().addFavorite("team", teamId, favoriteCallback);
            }
        });

        loadTeam();
        // The two calls start independent requests; neither waits for the other.
        checkFavorite();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeRefresh) {
            resumeRefresh = false;
            checkFavorite();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops posts already queued, so they do not reach the views of a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    private void loadTeam() {
        loadingView.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkIO.execute(() -> {
            // A team's data has the same shape as a league's: id, name, logo and matches.
            LeagueData team = new LeagueData();
            try {
                String res = SignedHttpClient.getInstance()
                        .get("https://api.scores.example/api/team/" + teamId, null);
                if (!TextUtils.isEmpty(res)) {
                    // On any failure the post below still runs and hides the loader, showing
                    // whatever LeagueData holds by default.
                    team.parse(new JSONObject(res).optJSONObject("data"));
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            handler.post(() -> {
                loadingView.setVisibility(View.GONE);
                teamName.setText(team.name);
                if (titleBar != null) {
                    titleBar.setTitle(team.name);
                }
                // Without a logo the view keeps what it shows instead of loading an empty address.
                if (!TextUtils.isEmpty(team.logo)) {
                    teamLogo.loadImage(team.logo, R.drawable.ic_team_placeholder);
                }
                adapter.setData(team.matches);
                emptyText.setVisibility(team.matches.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    private void checkFavorite() {
        // A logged-out user is shown as not following, without a request.
        if (!AppConfig.isLoggedIn) {
            isFavorite = false;
            updateFollowButton();
            return;
        }
        AppExecutors.getInstance().networkIO.execute(() -> {
            boolean followed = false;
            try {
                String res = SignedHttpClient.getInstance()
                        .get("https://api.scores.example/api/user/favorites/team/" + teamId, null);
                if (!TextUtils.isEmpty(res)) {
                    JSONObject data = new JSONObject(res).optJSONObject("data");
                    // Counts as followed only if the reply's itemId equals this team's id; a null
                    // data object, a different id or any error counts as not followed.
                    followed = data != null && teamId.equals(data.optString("itemId", ""));
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            final boolean result = followed;
            handler.post(() -> {
                isFavorite = result;
                updateFollowButton();
            });
        });
    }

    private void updateFollowButton() {
        // Always made visible, then styled as followed or not.
        followButton.setVisibility(View.VISIBLE);
        if (isFavorite) {
            followButton.setText(R.string.followed);
            followButton.setTextColor(getColor(R.color.text_followed));
            followButton.setBackgroundResource(R.drawable.bg_followed);
        } else {
            followButton.setText(R.string.follow);
            followButton.setTextColor(getColor(R.color.text_normal));
            followButton.setBackgroundResource(R.drawable.bg_follow);
        }
    }
}
