package com.bridevan.score;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bridevan.football.R;
import com.bridevan.score.mine.MineFragment;
import com.bridevan.score.scores.ScoresFragment;
import com.google.android.material.tabs.TabLayout;

import main.MainActivityHost;

/**
 * The launcher: the scores tab and the account tab.
 */
public class MainActivity extends AppCompatActivity implements MainActivityHost {
    public TabLayout tabs;
    public final Fragment[] pages = {new ScoresFragment(), new MineFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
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
    }

    @Override
    public void openMainPage() {
        tabs.selectTab(tabs.getTabAt(0));
    }
}
