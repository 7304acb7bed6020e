package com.bridevan.score.match;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.link.SignedHttpClient;
import core.AppConfig;
import util.AppExecutors;
import util.Logger;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import model.MatchData;

import org.json.JSONObject;

/**
 * One match: a header with both teams and the kick-off time or the score, and three pages below it
 * chosen by tabs: the prediction list, the summary (both teams' records and leading players) and
 * the odds of the market chosen. Takes the match id as the "id" extra.
 */
public class MatchDetailActivity extends YSBaseActivity {
    private String eventId = "";
    private YSNetImageView homeLogoImage;
    private YSNetImageView awayLogoImage;
    private TextView homeNameText;
    private TextView awayNameText;
    private TextView startTimeText;
    public TabLayout tabs;
    private View[] pages;
    private MatchPredictionFragment predictionFragment;
    private MatchOddsCatView oddsCatView;
    private MatchSummaryOddsView oddsView;
    private JSONObject odds;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("id");
        eventId = id == null ? "" : id;
        setContentView(R.layout.activity_match_detail);

        homeLogoImage = findViewById(R.id.match_home_logo);
        awayLogoImage = findViewById(R.id.match_away_logo);
        homeNameText = findViewById(R.id.match_home_name);
        awayNameText = findViewById(R.id.match_away_name);
        startTimeText = findViewById(R.id.match_start_time);

        // A fragment restored after recreation only needs its id and host again.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.match_prediction_container);
        if (fragment instanceof MatchPredictionFragment) {
            predictionFragment = (MatchPredictionFragment) fragment;
            predictionFragment.init(eventId, this);
        } else {
            predictionFragment = new MatchPredictionFragment();
            predictionFragment.init(eventId, this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.match_prediction_container, predictionFragment)
                    .commit();
        }

        pages = new View[] {findViewById(R.id.match_prediction_container), findViewById(R.id.match_summary_page),
                findViewById(R.id.match_odds_page)};
        tabs = findViewById(R.id.match_tabs);
        for (String title : new String[] {"Prediction", "Summary", "Odds"}) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (int i = 0; i < pages.length; i++) {
                    pages[i].setVisibility(i == tab.getPosition() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        MatchSummaryScoringView scoringView = findViewById(R.id.match_scoring);
        MatchSummaryLeadingPlayerView leadingPlayerView = findViewById(R.id.match_leading_players);
        oddsCatView = findViewById(R.id.match_odds_markets);
        oddsView = findViewById(R.id.match_odds);
        // Odds taps bet like the prediction page's, whose result updates its wager row.
        oddsView.setBetClickListener(predictionFragment.betClickListener);
        // "More odds" leads to this page itself.
        oddsView.findViewById(R.id.I1).setVisibility(View.GONE);
        oddsCatView.setSegmentedViewListener(key -> oddsView.setData(odds.optJSONObject(key)));

        load("event/simple/", this::showMatch);
        load("event/summary/", data -> {
            scoringView.setData(data.optJSONObject("scoring"));
            leadingPlayerView.setData(data.optJSONObject("leadingPlayers"));
        });
        load("event/odds/", data -> {
            odds = data.optJSONObject("odds");
            if (odds != null) {
                oddsCatView.setDataList(data.optJSONArray("markets"));
            }
        });
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Asks for api/{path}{id} and shows the reply's data on the main thread. */
    private void load(String path, Consumer<JSONObject> show) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        AppExecutors.getInstance().networkIO.execute(() -> {
            try {
                String result = SignedHttpClient.getInstance().get("https://api.scores.example/api/" + path + eventId, null);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject data = new JSONObject(result).optJSONObject("data");
                if (data != null) {
                    handler.post(() -> show.accept(data));
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        });
    }

    private void showMatch(JSONObject data) {
        String homeName = data.optString("homeTeamName", "");
        String awayName = data.optString("awayTeamName", "");
        homeNameText.setText(homeName);
        awayNameText.setText(awayName);
        homeLogoImage.loadImage(data.optString("homeTeamLogo", ""), R.drawable.v);
        awayLogoImage.loadImage(data.optString("awayTeamLogo", ""), R.drawable.v);
        // The server sends the start time in seconds.
        long timestamp = data.optLong("startTimestamp", 0L);
        if (!MatchData.STATUS_NOT_STARTED.equals(data.optString("status", MatchData.STATUS_NOT_STARTED))) {
            startTimeText.setText(data.optInt("homeScore") + " - " + data.optInt("awayScore"));
        } else if (timestamp > 0L) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
            startTimeText.setText(format.format(new Date(timestamp * 1000L)));
        }
        if (titleBar != null) {
            titleBar.setTitle(homeName + " vs " + awayName);
        }
    }

    /**
     * Opens the odds of this match.
     */
    public void showOddsTab() {
        tabs.getTabAt(2).select();
    }

    /**
     * A chat's jump to the main page closes this page too, and goes on to the page that opened it.
     */
    private final ActivityResultLauncher<Intent> chatLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                if (result.getResultCode() == RESULT_OK && data != null && data.hasExtra("JUMP_TO_MAIN_PAGE")) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

    /**
     * Asks the AI assistant the given question about this match; signed out, opens the login
     * instead.
     */
    public void askQuestion(String question) {
        if (!AppConfig.isLoggedIn) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Intent intent = new Intent(this, AIChatViewActivity.class);
        intent.putExtra("code", 2);
        intent.putExtra("relationType", "event");
        intent.putExtra("relationId", eventId);
        intent.putExtra("sendMessage", question);
        chatLauncher.launch(intent);
    }
}
