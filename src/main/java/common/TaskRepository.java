/*
 * Singleton that fetches the app config on the network executor and posts the reply's data object
 * to a callback on the main thread. init must run before load for the raw reply to be saved;
 * without a context the data is still delivered but not stored.
 */
package common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import app.link.SignedHttpClient;
import util.AppConfigManager;
import util.AppExecutors;
import util.Logger;

/**
 * Loads the app config (the "gift_mall" entry of the task page, the store link) and hands the
 * "data" object to the callback on the main thread. The callback gets null when the request
 * fails. A loaded reply is saved as AppConfigManager's config.
 */
public class TaskRepository {
    /**
     * volatile pairs with the double-checked lock in getInstance so that other threads never see a
     * half-built instance.
     */
    private static volatile TaskRepository instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public interface TaskCallback {
        void onLoaded(JSONObject taskJson);
    }

    public static TaskRepository getInstance() {
        if (instance == null) {
            synchronized (TaskRepository.class) {
                if (instance == null) {
                    instance = new TaskRepository();
                }
            }
        }
        return instance;
    }

    /** Called by the application at start, for saving the config. */
    public void init(Context context) {
        // Keeps the application context, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public void load(TaskCallback callback) {
        AppExecutors.getInstance().networkIO.execute(() -> {
            JSONObject data = null;
            try {
                String content = SignedHttpClient.getInstance().get("https://api.example/api/config", null);
                if (!TextUtils.isEmpty(content)) {
                    data = new JSONObject(content).optJSONObject("data");
                }
                // The whole reply string is saved, and only when it had a data object.
                if (data != null && context != null) {
                    AppConfigManager.getInstance(context).saveConfig(content);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            final JSONObject result = data;
            // With a null callback the request still runs and the config is still saved.
            if (callback != null) {
                handler.post(() -> callback.onLoaded(result));
            }
        });
    }
}
