/*
 * Shows one league's detail screen: a two-page pager with a schedule fragment and a table
 * fragment, a collapsing toolbar, and a follow button. Both pages get the league id from the
 * launching intent. The follow state is fetched on a background executor and handed to a
 * main-looper handler, which redraws the button. Tapping the button toggles the favorite through
 * FavoriteManager when logged in; otherwise it opens the login screen and sets a flag so that
 * onResume checks the state again. League name and logo arrive through the LeagueView callbacks,
 * which also reveal the tab strip.
 */
package com.bridevan.score.league;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import cn.framework.common.imageloader.YSNetImageView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.bridevan.football.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.account.LoginActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import app.link.SignedHttpClient;

import na.LeagueDetailBinding;

import core.AppConfig;
import util.AppExecutors;

import va.LeagueMatchFragment;
import va.LeagueScoreFragment;
import va.LeagueView;

import favorite.FavoriteManager;

/**
 * LeagueDetailScreen
 */
public class LeagueDetailActivity extends YSBaseActivity implements LeagueView{
    /**
     * View binding inflated in onCreate; every view access in this class goes through it, so it
     * must exist before initViews runs.
     */
    private LeagueDetailBinding binding;

    /**
     * Position 0 yields the schedule fragment and any other position yields the table fragment;
     * both receive leagueId under the "id" key. The page count follows tabTitles, which initViews
     * fills before this adapter is attached.
     */
    public class LeagueDetailPagerAdapter extends FragmentStateAdapter {

        public LeagueDetailPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if(position == 0){
                LeagueMatchFragment fragment = new LeagueMatchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id",leagueId);
                fragment.setArguments(bundle);
                return fragment;
            }
            LeagueScoreFragment fragment = new LeagueScoreFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id",leagueId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return tabTitles.size();
        }
    }

    /**
     * Never null after onCreate, because a missing "id" extra is replaced with an empty string; it
     * is used in the request URL and in the favorite comparison.
     */
    private String leagueId = "";
    /**
     * Empty until showLeagueInfo supplies a non-empty name; it appears in the toolbar only when
     * the app bar is fully collapsed.
     */
    private String leagueTitle = "";
    private TabLayout tabLayout;
    /**
     * Any non-zero value opens the second page, not only 1.
     */
    private int initialPosition = 0;
    private final ArrayList<String> tabTitles = new ArrayList<>();

    /**
     * Written by the executor thread in checkFavorite and by the favorite callback, and read on
     * the main thread when the handler message arrives.
     */
    private boolean isFavorite = false;
    /**
     * Set when the login screen is opened, so the next onResume checks the favorite state once.
     */
    private boolean resumeRefresh = false;

    private final FavoriteManager.Callback favoriteCallback = new FavoriteManager.Callback() {
        @Override
        public void onResult(int code, String msg) {
            // A success code flips the local state instead of fetching it again, and sets the
            // shared favoritesChanged flag; any other code only shows the returned message.
            if (code == 0) {
                isFavorite = !isFavorite;
                updateFavoriteButton();
                AppConfig.favoritesChanged = true;
            }else {
                showToast(msg);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LeagueDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        leagueId = getIntent().getStringExtra("id");
        initialPosition = getIntent().getIntExtra("position",0);
        // getStringExtra returns null when the extra is absent, so the empty string keeps the URL
        // concatenation and the equals check null-free.
        if(leagueId == null){
            leagueId = "";
        }

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending refresh messages so that updateFavoriteButton cannot touch views after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag first limits the check to one run per return from the login screen.
        if (resumeRefresh) {
            resumeRefresh = false;
            checkFavorite();
        }
    }

    private void initViews() {

        tabTitles.add("Schedule");
        tabTitles.add("Tables");

        tabLayout = binding.tabLayout;

        // Kept invisible until showLeagueInfo reports the league, which then shows the tabs.
        tabLayout.setVisibility(View.INVISIBLE);
        LeagueDetailPagerAdapter adapter = new LeagueDetailPagerAdapter(getSupportFragmentManager(), getLifecycle());
        binding.viewPager.setAdapter(adapter);

        // The configuration lambda is empty because the tabs are rebuilt below with a custom
        // layout.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, binding.viewPager, (tab, position) -> {
        });
        mediator.attach();

        tabLayout.setTabRippleColor(null);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabText = view.findViewById(R.id.tab_title);
                    tabText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_highlight));
                }
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabText = view.findViewById(R.id.tab_title);
                    tabText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_normal));
                }
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabText = view.findViewById(R.id.tab_title);
                    tabText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_highlight));
                }
            }
        });
        // Discards the tabs the mediator produced and adds one custom-view tab per title, in the
        // same order as the pager pages.
        tabLayout.removeAllTabs();

        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.layout_tab_item);
            if (tab.getCustomView() != null) {
                TextView tabTextView = tab.getCustomView().findViewById(R.id.tab_title);
                tabTextView.setText(tabTitles.get(i));
            }
            tabLayout.addTab(tab);
        }
        //关注按钮
        binding.followButton.setOnClickListener(view -> {
            if(AppConfig.isLoggedIn){
                if(isFavorite){
                    //取消关注
                    FavoriteManager.getInstance().removeFavorite("league", leagueId, favoriteCallback);

                }else {
                    //添加关注
                    FavoriteManager.getInstance().addFavorite("league",  leagueId, favoriteCallback);
                }
            }else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // After login the user comes back here, and onResume then re-runs checkFavorite.
                resumeRefresh = true;
            }

        });

        //根据依据滑动进行判断
        binding.appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // The total scroll range can read 0 before layout, so it is re-read while it is below
            // 1 and cached once positive. For example, with a range of 300, an offset of -300
            // shows the title and an offset of -150 clears it.
            if (scrollRange < 1) {
                scrollRange = appBarLayout.getTotalScrollRange();
            }
            if (Math.abs(verticalOffset) >= scrollRange) {
                binding.toolbarLayout.setTitle(leagueTitle);
            } else {
                binding.toolbarLayout.setTitle("");
            }

        });

        // Switches to page 1 without animation; the tab strip follows through the mediator.
        if (initialPosition != 0) {
            binding.viewPager.setCurrentItem(1, false);
        }
        //检查收藏
        checkFavorite();
    }

    private int scrollRange;

    /**
     * The button becomes visible only here, so it stays hidden until the first favorite check or
     * toggle completes.
     */
    private void updateFavoriteButton() {
        binding.followButton.setVisibility(View.VISIBLE);
        if (isFavorite) {
            binding.followButton.setText(R.string.followed);
            binding.followButton.setTextColor(getColor(R.color.text_followed));
            binding.followButton.setBackgroundResource(R.drawable.bg_followed);
        } else {
            binding.followButton.setText(R.string.follow);
            binding.followButton.setTextColor(getColor(R.color.text_normal));
            binding.followButton.setBackgroundResource(R.drawable.bg_follow);
        }
    }

    /**
     * Message code shared by every refresh request posted to the handler.
     */
    private final int refreshWhat = 2;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == refreshWhat) {
                updateFavoriteButton();
            }
        }
    };

    //获取关注
    private void checkFavorite() {
        // When logged out, no request is made and the button shows the unfollowed state.
        if (!AppConfig.isLoggedIn) {
            isFavorite = false;
            handler.sendEmptyMessage(refreshWhat);
            return;
        }

        AppExecutors.getInstance().diskIO.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // The league counts as followed only if the response's data.itemId equals
                    // leagueId. An empty body or a missing data object leaves followedId empty,
                    // which results in not followed.
                    String res = SignedHttpClient.getInstance().get("https://api.league-feed.example/api/user/favorites/league/"+leagueId, null);
                    String followedId = "";
                    if(!TextUtils.isEmpty(res)){
                        JSONObject responseJson = new JSONObject(res);
                        JSONObject data = responseJson.optJSONObject("data");
                        if(data != null){
                            followedId = data.optString("itemId","");
                        }
                    }
                    isFavorite = followedId.equals(leagueId);
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    handler.sendEmptyMessage(refreshWhat);
                }
            }
        });
    }

    @Override
    public void showLeagueInfo(String name, String logo) {
        tabLayout.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(name)){
            leagueTitle = name;
            binding.leagueName.setText(name);
        }
        if(!TextUtils.isEmpty(logo)){
            YSNetImageView  ysNetImageView = binding.leagueLogo;
            ysNetImageView.loadImage(logo, R.drawable.league_logo_placeholder);
        }
    }

    @Override
    public void showLoading() {
        binding.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        binding.loadingView.setVisibility(View.GONE);
    }
}
