package com.bridevan.score;

import android.app.Application;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import app.link.SignedHttpClient;
import common.TaskRepository;
import config.AppConstants;
import core.AppConfig;
import util.AppConfigManager;

/**
 * Restores the saved session and sets the process-wide values at start. The api-base setting
 * (system property api.base, else the saved api_base) sends every request to that server.
 */
public class ScoreApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConstants.screenWidth = getResources().getDisplayMetrics().widthPixels;
        AppConstants.language = Locale.getDefault().getLanguage();
        File cache = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        AppConstants.CACHE_PATH = cache.getAbsolutePath() + File.separator;
        String apiBase = System.getProperty("api.base",
                getSharedPreferences("settings", MODE_PRIVATE).getString("api_base", ""));
        SignedHttpClient.apiBase = apiBase;
        TaskRepository.getInstance().init(this);
        String token = AppConfigManager.getInstance(this).getToken();
        if (!TextUtils.isEmpty(token)) {
            AppConstants.token = token;
            AppConfig.isLoggedIn = true;
        }
    }
}
