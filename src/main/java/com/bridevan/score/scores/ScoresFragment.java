/*
 * Shows a pager of score pages, one per date fetched from a server, with a TabLayout whose tab
 * texts come from each date's label. loadDates fetches and parses the date list on a network
 * thread and finds the first date not earlier than AppConfig.todayDate. It posts the list and that
 * index to a main-thread handler, which replaces the dates, notifies the adapter and jumps to that
 * page, or shows a retry text when no dates exist. Only the page at todayIndex gets the listener
 * that toggles the loading overlay. onResume reloads when the calendar day has changed, checking
 * at most once every 12 minutes.
 */
package com.bridevan.score.scores;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.bridevan.football.R;
import com.bridevan.score.bet.HotBetsActivity;
import com.bridevan.score.search.SearchActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import base.BaseFragment;
import core.AppConfig;
import util.AppExecutors;
import util.Logger;
import app.link.SignedHttpClient;

public class ScoresFragment extends BaseFragment {

    /**
     * Holds a tab label, the yyyyMMdd date string and its integer value. Equality and hash use
     * dateValue together with AppConfig.todayDate as read at construction. The same date built on
     * different days therefore counts as a different item, and the pager uses this hash as the
     * page id.
     */
    public static class DateItem {
        public String label;
        public String date;
        public int dateValue;
        private final String uniqueKey;

        public DateItem(String label, String date, int dateValue) {
            this.label = label;
            this.date = date;
            this.dateValue = dateValue;
            // For example, a dateValue of 12 built while todayDate is 11 gives the key "12-11".
            this.uniqueKey = String.format(Locale.ENGLISH, "%d-%d", dateValue, AppConfig.todayDate);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DateItem dateItem = (DateItem) o;
            return uniqueKey.equals(dateItem.uniqueKey);
        }

        @Override
        public int hashCode() {
            return uniqueKey.hashCode();
        }
    }

    /**
     * Integer.parseInt on this output gives a number that grows with the date, which is what lets
     * dateValue and AppConfig.todayDate be compared with >=.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    private final ArrayList<DateItem> dates = new ArrayList<>();
    /**
     * Set only by the handler; createFragment and scrollToToday read it to pick today's page.
     */
    private int todayIndex = 0;
    long lastRefreshTime = 0;
    private ViewPager2 viewPager;
    private DatePagerAdapter pagerAdapter;
    private RelativeLayout loadingLayout;
    private TextView retryText;
    private ImageView searchButton;
    private ImageView hotBetsButton;
    /**
     * Holds the fragment most recently created for todayIndex; scrollToToday refreshes it.
     */
    private ScoreListFragment currentFragment = null;
    /**
     * Shared by the search button, the retry text and the hot-bets button, which are told apart by
     * identity. The retry text reruns loadDates.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == searchButton) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            } else if (v == retryText) {
                loadDates();
            } else if(v == hotBetsButton){
                Intent intent = new Intent(context, HotBetsActivity.class);
                startActivity(intent);
            }
        }
    };

    // 标签页适配器
    private class DatePagerAdapter extends FragmentStateAdapter {

        public DatePagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        /**
         * Builds a new ScoreListFragment for the date string at that position. Only the page at
         * todayIndex gets visibilityListener and becomes currentFragment. Every other page has its
         * listener cleared, so only today's page drives the loading overlay.
         */
        @Override
        public Fragment createFragment(int position) {
            ScoreListFragment fragment = ScoreListFragment.newInstance(dates.get(position).date);
            if(position == todayIndex) {
                fragment.setListener(visibilityListener);
                currentFragment = fragment;
            } else {
                fragment.setListener(null);
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        /**
         * Ids come from DateItem.hashCode, so after a day change the same dates get new ids and
         * the adapter builds new fragments for them. A position outside the list returns NO_ID.
         */
        @Override
        public long getItemId(int position) {
            int count = dates.size();
            if (position < 0 || position >= count) {
                return RecyclerView.NO_ID;
            }
            return dates.get(position).hashCode();
        }

        @Override
        public boolean containsItem(long itemId) {
            for (DateItem item : dates) {
                if (item.hashCode() == itemId) {
                    return true;
                }
            }
            return false;
        }
    }

    private void loadDatesIfEmpty() {
        if(dates.isEmpty()) {
            loadDates();
        }
    }

    /**
     * A gap of more than 720000 ms, 12 minutes, since the last check starts a new check. Math.abs
     * also catches a clock moved backwards. Only a changed yyyyMMdd day updates
     * AppConfig.todayDate and reloads.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 每12分钟检查一次日期，日期变化时重新加载
        long now = System.currentTimeMillis();
        if(Math.abs(now - lastRefreshTime) > 720000) {
            lastRefreshTime = now;
            int todayDate = Integer.parseInt(dateFormat.format(new java.util.Date()));
            if(todayDate != AppConfig.todayDate){
                AppConfig.todayDate = todayDate;
                loadDates();
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads only when no dates are held, so a recreated view reuses the list fetched earlier.
        loadDatesIfEmpty();
    }

    /**
     * Toggles the overlay on behalf of today's page only, because createFragment attaches this
     * listener to that page alone.
     */
    private final ScoreListFragment.LoadStateListener visibilityListener = new ScoreListFragment.LoadStateListener() {
        @Override
        public void onLoadComplete() {
            loadingLayout.setVisibility(View.GONE);
        }
        @Override
        public void onLoadStart() {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Hides the retry text, and shows the loading overlay only when no dates are shown yet. It
     * then fetches on the shared network executor.
     */
    private void loadDates() {
        retryText.setVisibility(View.GONE);
        if(dates.isEmpty()) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                // The dates and today's index, handed to the main thread, where the pager reads
                // them; null keeps the shown dates.
                ArrayList<DateItem> parsedDates = null;
                // With values 10, 11, 12 and todayDate 11, the loop below sets index to 1. If
                // every date is earlier than today, or the request fails, index stays 0.
                int index = 0;
                try {
                    String url = "https://s.matchday.example/api/event_dates/soccer";
                    String response = SignedHttpClient.getInstance().get(url, null);
                    parsedDates = parseDates(response);
                    for (int i = 0; i < parsedDates.size(); i++) {
                        if(parsedDates.get(i).dateValue >= AppConfig.todayDate){
                            index = i;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    Logger.log(ex);
                } finally {
                    // Posting in finally means the handler always gets a message, even on failure,
                    // so the overlay or the retry text is updated. obj stays null when the request
                    // throws.
                    handler.sendMessage(handler.obtainMessage(refreshWhat, index, 0, parsedDates));
                }
            }
        });
    }

    /**
     * Returns an empty list for an empty or unparsable response or a missing data array. Each
     * entry's date1 becomes date and dateValue, and date2 becomes the label. The label is replaced
     * by "TODAY" when date1 equals the device's current yyyyMMdd. A non-numeric date1 ends the
     * loop, so earlier entries are kept and later ones dropped.
     */
    private ArrayList<DateItem> parseDates(String response) {
        ArrayList<DateItem> result = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONArray dataArray = new JSONObject(response).optJSONArray("data");
                int count = dataArray != null ? dataArray.length() : 0;
                if (count > 0) {
                    String todayDate = new SimpleDateFormat(
                            "yyyyMMdd", Locale.ENGLISH)
                            .format(new Date());

                    for (int i = 0; i < count; i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        String date = item.optString("date1", "");
                        String displayDate = item.optString("date2", "");
                        if (date.equals(todayDate)) {
                            displayDate = "TODAY";
                        }
                        int dateValue = Integer.parseInt(date);
                        result.add(new DateItem(displayDate, date, dateValue));
                    }
                }

            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return result;
    }

    /**
     * Jumps to todayIndex without animation. It refreshes currentFragment only when the previous
     * page was today's page or next to it (diff 0 or 1). Moving from page 5 to page 2 gives diff
     * 3, so no refresh is made.
     */
    public void scrollToToday() {
        try {
            int currentIndex = viewPager.getCurrentItem();
            viewPager.setCurrentItem(todayIndex, false);
            int diff = Math.abs(todayIndex - currentIndex);
            // 只有目标页与当前页相邻时才刷新当天的列表
            if(diff < 2) {
                ScoreListFragment fragment = currentFragment;
                if(fragment != null) {
                    fragment.refresh();
                }
            }
        } catch (Exception ex){
            Logger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.V, container, false);
        // This also restarts the 12-minute window used by onResume.
        AppConfig.todayDate = Integer.parseInt(dateFormat.format(new Date()));
        lastRefreshTime = System.currentTimeMillis();

        TabLayout tabLayout = rootView.findViewById(R.id.G3);
        viewPager = rootView.findViewById(R.id.b6);
        loadingLayout = rootView.findViewById(R.id.D2);
        retryText = rootView.findViewById(R.id.U2);
        retryText.setOnClickListener(clickListener);
        searchButton = rootView.findViewById(R.id.o3);
        searchButton.setOnClickListener(clickListener);
        hotBetsButton = rootView.findViewById(R.id.s0);
        hotBetsButton.setOnClickListener(clickListener);


        // 使用自定义的适配器
        pagerAdapter = new DatePagerAdapter(getChildFragmentManager(), getLifecycle());
        viewPager.setAdapter(pagerAdapter);

        // 关联TabLayout与ViewPager
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // The mediator reads labels at attach time and again whenever the adapter reports a
            // change. The handler's notifyDataSetChanged therefore also relabels the tabs.
            tab.setText(dates.get(position).label);
        }).attach();
        tabLayout.setTabRippleColor(null);
        return rootView;
    }

    final int refreshWhat = 1;
    /**
     * A null obj keeps the current dates and todayIndex, but the handler still notifies the
     * adapter and reselects the page. An empty list, old or new, hides the overlay and shows the
     * retry text. Otherwise today's page hides the overlay through visibilityListener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == refreshWhat) {
                if (msg.obj != null) {
                    dates.clear();
                    // loadDates is the only sender, and its obj is always an ArrayList<DateItem>,
                    // so this unchecked cast holds.
                    dates.addAll((ArrayList<DateItem>) msg.obj);
                    todayIndex = msg.arg1;
                }
                // 确保适配器数据更新
                pagerAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(todayIndex, false);
                if(dates.isEmpty()){
                    loadingLayout.setVisibility(View.GONE);
                    retryText.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending date result so it is never applied after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
