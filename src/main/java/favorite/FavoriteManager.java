/*
 * Singleton that posts a JSON body with type and itemId to the favorites endpoint; removal uses
 * the same path plus a delete segment. send runs the request on the network executor, reads code
 * and message from the reply and posts them to the callback on the main thread.
 */
package favorite;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import app.link.SignedHttpClient;
import util.AppExecutors;
import util.Logger;

/**
 * Adds and removes the user's favorites (follows) of a match ("event"), team or league. The
 * request runs on the network executor and the callback is delivered on the main thread.
 */
public class FavoriteManager {
    private static final String BASE_URL = "https://api.scores.example/api/user/favorites/";
    private static final FavoriteManager instance = new FavoriteManager();

    /**
     * code 0 means success; any other code comes with the server's message (or the error text).
     */
    public interface Callback {
        void onResult(int code, String msg);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FavoriteManager getInstance() {
        return instance;
    }

    public void addFavorite(String type, String id, Callback callback) {
        // For type team and id 42 this posts to the team/42 path; removeFavorite posts to
        // team/42/delete.
        send(BASE_URL + type + "/" + id, type, id, callback);
    }

    public void removeFavorite(String type, String id, Callback callback) {
        send(BASE_URL + type + "/" + id + "/delete", type, id, callback);
    }

    private void send(String url, String type, String id, Callback callback) {
        AppExecutors.getInstance().networkIO.execute(() -> {
            // Starts at -1, so an empty reply or a thrown error reports failure.
            int code = -1;
            String msg = "";
            try {
                JSONObject body = new JSONObject();
                body.put("type", type);
                body.put("itemId", id);
                String res = SignedHttpClient.getInstance().post(url, null, body.toString());
                if (!TextUtils.isEmpty(res)) {
                    JSONObject json = new JSONObject(res);
                    code = json.optInt("code", -1);
                    // Prefers msg, then message, then an empty string.
                    msg = json.optString("msg", json.optString("message", ""));
                }
            } catch (Exception e) {
                Logger.error(e);
                // On an exception the callback still runs, with code -1 and the error text.
                msg = e.getMessage() != null ? e.getMessage() : "";
            }
            final int resultCode = code;
            final String resultMsg = msg;
            if (callback != null) {
                mainHandler.post(() -> callback.onResult(resultCode, resultMsg));
            }
        });
    }
}
