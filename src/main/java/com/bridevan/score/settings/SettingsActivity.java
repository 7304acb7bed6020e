/*
 * Wires the settings rows: the reminder row opens reminders or the login screen depending on the
 * shared login flag, and the logout row ends the session and returns to the main page. onResume
 * re-reads the flag each time the page shows. That way the logout row appears after a login
 * started from here and hides once the user is logged out.
 */
package com.bridevan.score.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridevan.football.R;
import com.bridevan.score.MainActivity;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.UserSessionManager;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.mine.reminder.ReminderActivity;

import core.AppConfig;

/**
 * Settings page: a row that opens the match reminders and, while logged in, a row that logs out
 * and returns to the main page.
 */
public class SettingsActivity extends YSBaseActivity {
    private View reminderRow;
    private View logoutRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        reminderRow = findViewById(R.id.settings_reminder_row);
        logoutRow = findViewById(R.id.settings_logout_row);

        reminderRow.setOnClickListener(v -> {
            // Reminders belong to an account, so a logged-out user is sent to login instead.
            Class<?> target = AppConfig.isLoggedIn ? ReminderActivity.class : LoginActivity.class;
            startActivity(new Intent(SettingsActivity.this, target));
        });
        logoutRow.setOnClickListener(v -> logout());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked here and not in onCreate, because the login screen opened from this page can
        // change the flag before the user comes back.
        logoutRow.setVisibility(AppConfig.isLoggedIn ? View.VISIBLE : View.GONE);
    }

    private void logout() {
        UserSessionManager.getInstance(this).logout();
        // Raised so that screens reading this flag know the user changed and reload.
        AppConfig.userInfoChanged = true;
        // CLEAR_TOP finishes everything above the main page and recreates it, so no page keeps
        // showing the old user.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
