/*
 * Stores the token, user-info JSON, check-in record, balance and config JSON in one private
 * preferences file. The single instance is built from the application context. Each save writes
 * with apply, which returns before the disk write ends. A missing string reads as "" and a missing
 * balance as 0.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values, kept in SharedPreferences.
 */
public class AppConfigManager {
    /**
     * Volatile for the double-checked creation in getInstance.
     */
    private static volatile AppConfigManager instance;
    private final SharedPreferences prefs;

    private AppConfigManager(Context context) {
        // The same "app_config" name gives the same preferences object, so every reader sees the
        // saved values.
        prefs = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static AppConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppConfigManager.class) {
                if (instance == null) {
                    instance = new AppConfigManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void saveToken(String token) {
        // apply changes the in-memory values at once, so an immediate getToken already returns the
        // new token.
        prefs.edit().putString("token", token).apply();
    }

    public String getToken() {
        // Returns "" before the first save.
        return prefs.getString("token", "");
    }

    public void saveUserInfo(String json) {
        // The JSON is stored as raw text; callers parse it.
        prefs.edit().putString("user_info", json).apply();
    }

    public String getUserInfo() {
        return prefs.getString("user_info", "");
    }

    public void saveCheckInRecord(String json) {
        prefs.edit().putString("check_in_record", json).apply();
    }

    public String getCheckInRecord() {
        return prefs.getString("check_in_record", "");
    }

    public void setBalance(int balance) {
        prefs.edit().putInt("balance", balance).apply();
    }

    public int getBalance() {
        // 0 until setBalance runs.
        return prefs.getInt("balance", 0);
    }

    public void saveConfig(String json) {
        prefs.edit().putString("config", json).apply();
    }

    public String getConfig() {
        return prefs.getString("config", "");
    }
}
