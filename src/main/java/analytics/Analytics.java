package analytics;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the analytics service, which is not here: it only logs what it is told.
 */
public class Analytics {
    private static volatile Analytics instance;
    public String userId = "";

    public static Analytics getInstance(Context context) {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics();
                }
            }
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        Log.d("Analytics", "user " + userId);
    }

    public void reportClick(String itemId) {
        Log.d("Analytics", "click on " + itemId);
    }

    public void reportExposure(RecyclerView recyclerView) {
        Log.d("Analytics", "exposure of " + recyclerView.getChildCount() + " rows");
    }
}
