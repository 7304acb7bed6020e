/*
 * Keeps the signed-in user for the whole app behind one shared instance built on the application
 * context. getCurrentUser reads the stored user JSON lazily, refreshUser fetches and saves it on
 * networkIO, and the main-thread handler then hands the result to each queued listener once. login
 * and logout set the global login flag and token, and a 401 reply found while parsing triggers
 * logout on the main thread.
 */
package com.bridevan.score.mine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONObject;

import core.AppConfig;
import util.AppConfigManager;
import util.AppExecutors;
import util.Logger;

import model.UserInfo;

import app.link.SignedHttpClient;
import push.PushRegistrar;
import analytics.Analytics;
import config.AppConstants;

public class UserSessionManager {
    private static volatile UserSessionManager instance;
    private final Context context;
    private volatile UserInfo user = null;
    /**
     * Callers waiting for the running refresh; the queue is emptied on each result, so a caller
     * must register again for each later refresh.
     */
    private final ArrayList<UserListener> listeners = new ArrayList<>();
    private volatile boolean fetching;
    private final int MSG_USER_INFO = 1;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_USER_INFO) {
                // After a logout the user is null, and the listeners hear that. After a failed
                // refresh they hear of the user known before.
                if (user != null) {
                    Analytics.getInstance(context).setUserId(user.userId);
                }
                // remove(0) empties the queue, so each listener hears exactly one result.
                while (!listeners.isEmpty()) {
                    listeners.remove(0).onUserLoaded(getCurrentUser());
                }
            }
        }
    };

    public interface UserListener {
        void onUserLoaded(UserInfo u);
    }

    public UserSessionManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field; later calls return the first instance whatever
     * context they pass.
     */
    public static UserSessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserSessionManager.class) {
                if (instance == null) {
                    instance = new UserSessionManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Stores the token and registers for push, but does not fetch the user; refreshUser does that.
     */
    public void login(String userToken) {
        AppConfigManager.getInstance(context).saveToken(userToken);
        AppConfig.isLoggedIn = true;
        AppConstants.token = userToken;
        PushRegistrar.getInstance(context).register();
    }

    /**
     * Clears both the memory and the stored copies, so getCurrentUser then reads an empty string
     * and returns null.
     */
    public void logout() {
        AppConfig.isLoggedIn = false;
        AppConstants.token = "";
        user = null;
        AppConfigManager prefs = AppConfigManager.getInstance(context);
        prefs.saveToken("");
        prefs.saveUserInfo("");
        Analytics.getInstance(context).setUserId("");
    }

    /**
     * A null result is not remembered, so each call reads the stored value again until one parses.
     */
    public UserInfo getCurrentUser() {
        if (user == null) {
            user = parseUser(AppConfigManager.getInstance(context).getUserInfo());
        }
        return user;
    }

    public void refreshUser(UserListener listener) {
        // A listener added while a fetch runs joins that fetch's result instead of starting
        // another.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (fetching) {
            return;
        }
        fetching = true;
        AppExecutors.getInstance().networkIO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String resp = SignedHttpClient.getInstance().get("https://s.api-host.example/api/user/info", null);
                    UserInfo info = parseUser(resp);
                    if (info != null) {
                        // Only a reply that parses to a user is saved, so a failure keeps the
                        // previous user.
                        AppConfigManager.getInstance(context).saveUserInfo(resp);
                        user = info;
                    }
                } catch (Exception e) {
                    Logger.log(e);
                } finally {
                    fetching = false;
                    // Sent on failure too, so the waiting listeners are told once either way.
                    handler.sendEmptyMessage(MSG_USER_INFO);
                }
            }
        });
    }

    /**
     * Returns null for empty text, bad JSON, a missing data object or any code other than 0.
     */
    private UserInfo parseUser(String raw) {
        UserInfo info = null;
        try {
            if (!TextUtils.isEmpty(raw)) {
                JSONObject json = new JSONObject(raw);
                int code = json.optInt("code", -1);
                if (code == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        info = new UserInfo();
                        info.parse(data);
                    }
                } else if (code == 401) {
                    // On the main thread, where the user is read, so no reader sees half a logout.
                    // The listeners waiting for the user are told next, by refreshUser.
                    handler.post(this::logout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
}
