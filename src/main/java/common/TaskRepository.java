package common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import app.link.SignedHttpClient;
import util.AppExecutors;
import util.Logger;

/**
 * Loads the extra task-page info (for example the "gift_mall" entry) and hands the "data" object
 * to the callback on the main thread. The callback gets null when the request fails.
 */
public class TaskRepository {
    private static volatile TaskRepository instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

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

    public void load(TaskCallback callback) {
        AppExecutors.getInstance().background.execute(() -> {
            JSONObject data = null;
            try {
                String content = SignedHttpClient.getInstance().get("https://api.example/api/tasks/info", null);
                if (!TextUtils.isEmpty(content)) {
                    data = new JSONObject(content).optJSONObject("data");
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            final JSONObject result = data;
            if (callback != null) {
                handler.post(() -> callback.onLoaded(result));
            }
        });
    }
}
