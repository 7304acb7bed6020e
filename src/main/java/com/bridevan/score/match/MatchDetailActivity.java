package com.bridevan.score.match;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.link.SignedHttpClient;
import util.AppExecutors;
import util.Logger;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.common.YSBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One match: a header with both teams and the kick-off time, and the prediction list below it.
 * Takes the match id as the "id" extra.
 */
public class MatchDetailActivity extends YSBaseActivity {
    private String eventId = "";
    private YSNetImageView homeLogoImage;
    private YSNetImageView awayLogoImage;
    private TextView homeNameText;
    private TextView awayNameText;
    private TextView startTimeText;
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
            ((MatchPredictionFragment) fragment).init(eventId, this);
        } else {
            MatchPredictionFragment predictionFragment = new MatchPredictionFragment();
            predictionFragment.init(eventId, this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.match_prediction_container, predictionFragment)
                    .commit();
        }
        loadMatch();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadMatch() {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            try {
                String result = SignedHttpClient.getInstance().request("https://api.scores.example/api/event/simple/" + eventId, null);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject data = new JSONObject(result).optJSONObject("data");
                if (data != null) {
                    handler.post(() -> showMatch(data));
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
        homeLogoImage.loadWithPlaceholder(data.optString("homeTeamLogo", ""), R.drawable.v);
        awayLogoImage.loadWithPlaceholder(data.optString("awayTeamLogo", ""), R.drawable.v);
        // The server sends the start time in seconds.
        long timestamp = data.optLong("startTimestamp", 0L);
        if (timestamp > 0L) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
            startTimeText.setText(format.format(new Date(timestamp * 1000L)));
        }
        if (titleBar != null) {
            titleBar.setTitle(homeName + " vs " + awayName);
        }
    }

    /**
     * Opens the odds of this match. This screen has no odds tab yet.
     */
    public void showOddsTab() {
        throw new UnsupportedOperationException("MatchDetailActivity has no odds tab yet");
    }

    /**
     * Asks the AI assistant the given question about this match.
     */
    public void askQuestion(String question) {
        Intent intent = new Intent(this, AIChatViewActivity.class);
        intent.putExtra("relationType", "event");
        intent.putExtra("relationId", eventId);
        intent.putExtra("sendMessage", question);
        startActivity(intent);
    }
}
