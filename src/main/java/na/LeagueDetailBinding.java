/*
 * Inflates R.layout.activity_league_detail and keeps the views the league detail screen uses.
 * These include the collapsing app bar, logo, name, follow button, tab bar and pager, and loading
 * view. Both inflate methods end in one path that can attach the root to a parent. The constructor
 * then looks up each child by id once.
 */
package na;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import cn.framework.common.imageloader.YSNetImageView;

import com.bridevan.football.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding of R.layout.activity_league_detail.
 */
public final class LeagueDetailBinding {
    /**
     * Private, unlike the child views; callers reach it through getRoot.
     */
    private final CoordinatorLayout rootView;
    public final AppBarLayout appBarLayout;
    public final CollapsingToolbarLayout toolbarLayout;
    public final YSNetImageView leagueLogo;
    public final TextView leagueName;
    public final TextView followButton;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;
    public final View loadingView;

    /**
     * Each child is found once at construction and reused for the life of the binding.
     */
    private LeagueDetailBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        appBarLayout = rootView.findViewById(R.id.league_app_bar);
        toolbarLayout = rootView.findViewById(R.id.league_toolbar_layout);
        leagueLogo = rootView.findViewById(R.id.league_logo);
        leagueName = rootView.findViewById(R.id.league_name);
        followButton = rootView.findViewById(R.id.league_follow_button);
        tabLayout = rootView.findViewById(R.id.league_tab_layout);
        viewPager = rootView.findViewById(R.id.league_view_pager);
        loadingView = rootView.findViewById(R.id.league_loading);
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LeagueDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a parent, and the caller must set up
        // the content view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LeagueDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Attach is always false here; the optional add below handles attaching.
        View root = inflater.inflate(R.layout.activity_league_detail, parent, false);
        // Unlike the dialog binding, a true flag with a null parent is ignored rather than used.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // The cast needs the layout's root to be a CoordinatorLayout.
        return new LeagueDetailBinding((CoordinatorLayout) root);
    }
}
