/*
 * Shows reminders on two pages, upcoming and past, in a ViewPager2 linked to a TabLayout, and asks
 * for the notification permission on Android 13 and later. setupTabs fills tabTitles, which sets
 * the page count. It then attaches the adapter and the tab mediator, and posts a message so the
 * main-thread handler rebuilds every tab with a custom title view about 100 ms later. Tab
 * listeners recolour the title inside those custom views. Only the upcoming page receives a
 * reference to this activity. A refused permission request opens a dialog that leads to the app's
 * notification settings.
 */
package com.bridevan.score.mine.reminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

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
import reminders.ReminderListFragment;

/**
 * 提醒界面
 */
public class ReminderActivity extends YSBaseActivity {

    // 存储已创建的Fragment，避免重复创建
    private final HashMap<String, BaseFragment> fragmentCache = new HashMap<>();
    private TabLayout tabLayout;
    /**
     * Both the adapter's page count and the handler's tab rebuild read this list, so it must be
     * filled before the adapter is set. setupTabs appends to it each time it runs.
     */
    final ArrayList<String> tabTitles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o);

        // setContentView must come first because setupTabs looks up the tab layout and pager by
        // id.
        setupTabs();
    }

    private void setupTabs() {
        // These two titles give two pages. In createFragment, index 0 is the upcoming page and
        // every other index is the past page.
        tabTitles.add("UpComing");
        tabTitles.add("Past");

        tabLayout = findViewById(R.id.G3);
        ViewPager2 viewPager = findViewById(R.id.b6);

        // 设置ViewPager2适配器
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), getLifecycle()));

        // 将TabLayout与ViewPager2关联
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {

        }).attach();
        // Passing null removes the touch ripple from the tabs.
        tabLayout.setTabRippleColor(null);
        // Selected and reselected tabs get colour k and unselected tabs get colour q, applied to
        // the s5 title inside each tab's custom view. Tabs without a custom view are left
        // unchanged.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if(view != null) {
                    TextView tvTitle = view.findViewById(R.id.s5);
                    tvTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.k));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if(view != null) {
                    TextView tvTitle = view.findViewById(R.id.s5);
                    tvTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.q));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if(view != null) {
                    TextView tvTitle = view.findViewById(R.id.s5);
                    tvTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.k));
                }
            }
        });
        // The mediator's callback sets no text, so the titled tabs only appear once the handler
        // runs this message about 100 ms later.
        handler.sendEmptyMessageDelayed(refreshWhat, 100);
    }

    // ViewPager2适配器
    private class TabPagerAdapter extends FragmentStateAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        /**
         * Looks up the cache with the position as a string, so position 1 uses key "1". On a miss
         * it builds a ReminderListFragment, upcoming for position 0 and past for any other
         * position, stores it, and returns it. Only the upcoming fragment gets this activity.
         */
        @Override
        public Fragment createFragment(int position) {
            String key = String.valueOf(position);
            // 尝试从缓存中获取Fragment
            BaseFragment fragment = fragmentCache.get(key);
            if (fragment == null) {
                // 缓存中不存在，创建新的Fragment
                ReminderListFragment listFragment;
                if (position == 0) {
                    listFragment = new ReminderListFragment(true);
                    listFragment.setUpcoming(true);
                    listFragment.setReminderActivity(ReminderActivity.this);
                } else {
                    listFragment = new ReminderListFragment(false);
                    listFragment.setUpcoming(false);
                }
                // 放入缓存
                fragmentCache.put(key, listFragment);
                return listFragment;
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            // With the two titles added in setupTabs this returns 2.
            return tabTitles.size();
        }
    }

    /**
     * Does nothing below API 33 (TIRAMISU) or when the permission is already granted. Otherwise it
     * requests the permission with code 10000, and onRequestPermissionsResult handles the answer.
     */
    public void requestNotificationPermission() {
        // 只针对Android 13及以上版本
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // 检查权限
            boolean isGranted = ContextCompat.checkSelfPermission(getApplicationContext(),
                    "android.permission.POST_NOTIFICATIONS")
                    == PackageManager.PERMISSION_GRANTED;

            if (!isGranted) {
                // 权限未授予，请求权限
                String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
                requestPermissions(permissions, 10000);
            }
        }
    }

    /**
     * The positive button opens the system notification settings for this package. Any exception
     * from starting that screen is printed and ignored, so the click does not end the activity.
     */
    private void showNotificationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to remind you, please grant MatchDay notification permission.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Go Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // 尝试跳转到应用通知设置页面
                            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("android.provider.extra.APP_PACKAGE",
                                    getPackageName());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        // AlertDialog creates its buttons while it is being shown, so all-caps can only be turned
        // off after show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request made with code 10000 is handled. An empty result array, as on a
        // cancelled request, is treated like a denial and shows the settings dialog.
        if (requestCode == 10000) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showNotificationSettingsDialog();
            }
        }
    }

    final int refreshWhat = 1;
    /**
     * Runs on the main looper. For refreshWhat it switches the tabs to scrollable mode, removes
     * every existing tab, and adds one tab per title. Each new tab inflates layout W1 as its
     * custom view and shows the title in s5.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == refreshWhat) {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.removeAllTabs();

                for (int i = 0; i < tabTitles.size(); i++) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setCustomView(R.layout.W1);
                    if(tab.getCustomView() != null) {
                        TextView tvTitle = tab.getCustomView().findViewById(R.id.s5);
                        tvTitle.setText(tabTitles.get(i));
                    }
                    tabLayout.addTab(tab);
                }
            }
        }
    };

}
