/*
 * Hosts three favorites pages in a ViewPager2 with a TabLayout on top, opening on the page index
 * passed in the "position" extra. setupTabs fills the titles, attaches the pager adapter and a
 * TabLayoutMediator, then posts a delayed message. refreshHandler answers that message by
 * rebuilding every tab with a custom title view and moving the pager to the clamped start
 * position. The adapter caches one fragment per position in fragmentCache, and onResume uses that
 * cache to reload each page already created when AppConfig.favoritesChanged is set. titles drives
 * both the adapter's item count and the tab rebuild, so it must be filled before either runs.
 */
package com.bridevan.score.mine.favorite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import base.BaseFragment;
import core.AppConfig;
import favoritetabs.FavoriteMatchesFragment;
import favoritetabs.FavoriteListFragment;
import favoritetabs.FavoriteTeamsFragment;
import favoritetabs.FavoriteLeaguesFragment;

public class FavoriteActivity extends YSBaseActivity {
    /**
     * Keyed by the position as a string, for example "0" for the first page; filled lazily by
     * createFragment, so it holds only the pages the pager has asked for.
     */
    public final HashMap<String, Fragment> fragmentCache = new HashMap<>();
    public final ArrayList<String> titles = new ArrayList<>();
    public TabLayout tabLayout;
    public ViewPager2 viewPager;


    /**
     * Starting page taken from the intent; it is clamped into 0..titles.size()-1 when the tabs are
     * rebuilt.
     */
    public int currentPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g);

        currentPosition = getIntent().getIntExtra("position", 0);

        setupTabs();
    }

    /**
     * Back from a page that followed or unfollowed something, every tab created so far reloads.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one change triggers one reload per cached page.
        // The cast requires every cached page to be a FavoriteListFragment.
        if (AppConfig.favoritesChanged) {
            AppConfig.favoritesChanged = false;
            for (Fragment fragment : fragmentCache.values()) {
                ((FavoriteListFragment) fragment).load();
            }
        }
    }

    /**
     * The only message value the handler acts on; any other message is ignored.
     */
    public final int refreshMessage = 1;
    public final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == refreshMessage) {
                // 创建TabLayout
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                // Drops the tabs the mediator created, which got no title from its empty configure
                // callback, and adds custom-view tabs in title order instead. Adding a tab to an
                // empty TabLayout selects it, which fires the selection listener and colors the
                // first title.
                tabLayout.removeAllTabs();
                for (int i = 0; i < titles.size(); i++) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setCustomView(R.layout.W1);
                    if (tab.getCustomView() != null) {
                        TextView titleText = tab.getCustomView().findViewById(R.id.s5);
                        titleText.setText(titles.get(i));
                    }
                    tabLayout.addTab(tab);
                }
                // Example with three titles: lastIndex is 2, so a requested 5 becomes 2 and -1
                // becomes 0.
                int lastIndex = titles.size() - 1;
                if (currentPosition < 0) {
                    currentPosition = 0;
                } else if (currentPosition > lastIndex) {
                    currentPosition = lastIndex;
                }

                // Jumps without animation; the mediator then selects the matching tab, which
                // recolors the titles.
                viewPager.setCurrentItem(currentPosition, /*smoothScroll=*/false);
            }
        }
    };

    private void setupTabs() {
        titles.add(context.getString(R.string.q));
        titles.add(context.getString(R.string.B));
        titles.add(context.getString(R.string.r));

        tabLayout = findViewById(R.id.G3);
        viewPager = findViewById(R.id.b6);
        viewPager.setAdapter(new FavoritePagerAdapter(getSupportFragmentManager(), getLifecycle()));
        // The configure callback leaves every tab blank; refreshHandler supplies the titles later.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> {
                }
        ).attach();

        // Null removes the ripple drawn when a tab is pressed.
        tabLayout.setTabRippleColor(null);
        // Selected and reselected color the title with R.color.k, unselected with R.color.q. Tabs without a custom view are
        // left alone.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView titleText = customView.findViewById(R.id.s5);
                    titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.k));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView titleText = customView.findViewById(R.id.s5);
                    titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.q));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView titleText = customView.findViewById(R.id.s5);
                    titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.k));
                }
            }
        });

        // The rebuild runs 100 ms later on the main looper, after attach() has already filled the
        // default tabs that it replaces.
        refreshHandler.sendEmptyMessageDelayed(refreshMessage, 100);
    }

    public class FavoritePagerAdapter extends FragmentStateAdapter {
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Every position from 2 upward gets FavoriteLeaguesFragment; with three titles only
            // 0..2 occur.
            String key = String.valueOf(position);
            // A cached page is returned as is, so each position maps to one fragment instance for
            // as long as this activity lives.
            BaseFragment fragment = (BaseFragment) fragmentCache.get(key);
            if (fragment == null) {
                if (position == 0) {
                    fragment = new FavoriteMatchesFragment();
                } else if (position == 1) {
                    fragment = new FavoriteTeamsFragment();
                } else {
                    fragment = new FavoriteLeaguesFragment();
                }
                fragmentCache.put(key, fragment);
            }

            return fragment;
        }

        @Override
        public int getItemCount() {
            // Three, from the titles added in setupTabs.
            return titles.size();
        }

        public FavoritePagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }
    }
}
