package com.bridevan.score;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.bridevan.score.common.YSBaseActivity;
import androidx.fragment.app.Fragment;

import com.bridevan.football.R;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.mine.MineFragment;
import com.bridevan.score.scores.ScoresFragment;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

import app.link.SignedHttpClient;
import main.MainActivityHost;
import util.AppExecutors;
import util.Logger;

/**
 * The launcher: the scores tab and the account tab, and at start the message the server offers.
 */
public class MainActivity extends YSBaseActivity implements MainActivityHost {
    public TabLayout tabs;
    public final Fragment[] pages = {new ScoresFragment(), new MineFragment()};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The main page has its own header in each tab, and nothing to go back to.
        titleBar.setVisibility(View.GONE);
        tabs = findViewById(R.id.main_tabs);
        tabs.addTab(tabs.newTab().setText("Scores"));
        tabs.addTab(tabs.newTab().setText("Me"));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, pages[0])
                .add(R.id.main_container, pages[1])
                .hide(pages[1])
                .commitNow();
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int shown = tab.getPosition();
                getSupportFragmentManager().beginTransaction()
                        .show(pages[shown])
                        .hide(pages[1 - shown])
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showMessage();
    }

    private void showMessage() {
        AppExecutors.getInstance().networkIO.execute(() -> {
            try {
                JSONObject message = new JSONObject(SignedHttpClient.getInstance()
                        .get("https://app-server.example/api/app/message", null)).optJSONObject("data");
                if (message != null && !message.optString("text").isEmpty()) {
                    runOnUiThread(() -> {
                        if (isFinishing()) {
                            return;
                        }
                        MessagePopView pop = new MessagePopView(this);
                        pop.bind(message.optString("image"), message.optString("text"), message.optString("link"));
                        pop.showIn(findViewById(R.id.main_root));
                    });
                }
            } catch (Exception e) {
                Logger.log(e);
            }
        });
    }

    /**
     * A chat opened from here (the daily summary's chat link) returns code 2, and a match page
     * hands on its chat's result; their JUMP_TO_MAIN_PAGE selects the main page (1) or the account
     * tab's check-in (2).
     */
    public final ActivityResultLauncher<Intent> chatLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                int jump = result.getResultCode() == RESULT_OK && data != null ? data.getIntExtra("JUMP_TO_MAIN_PAGE", 0) : 0;
                if (jump == 1) {
                    openMainPage();
                } else if (jump == 2) {
                    openCheckIn();
                }
            });

    @Override
    public void startActivity(Intent intent, Bundle options) {
        ComponentName target = intent.getComponent();
        if (target != null && AIChatViewActivity.class.getName().equals(target.getClassName())) {
            if (!intent.hasExtra("code")) {
                intent.putExtra("code", 2);
            }
            chatLauncher.launch(intent);
        } else if (target != null && MatchDetailActivity.class.getName().equals(target.getClassName())) {
            chatLauncher.launch(intent);
        } else {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void openMainPage() {
        tabs.selectTab(tabs.getTabAt(0));
        ((ScoresFragment) pages[0]).scrollToToday();
    }

    @Override
    public void openCheckIn() {
        tabs.selectTab(tabs.getTabAt(1));
        ((MineFragment) pages[1]).refresh();
    }
}
