/*
 * Builds and shows point toasts as "title +points", either as a plain Toast or through the
 * activity's showToast.
 */
package ui;

import android.content.Context;
import android.widget.Toast;

import com.bridevan.score.common.YSBaseActivity;

/**
 * Toasts that announce points earned: "title +points".
 */
public final class Toaster {
    private Toaster() {
    }

    public static void show(Context context, int points, String title) {
        Toast.makeText(context, text(points, title), Toast.LENGTH_SHORT).show();
    }

    /**
     * A null activity shows nothing.
     */
    public static void showPoints(YSBaseActivity activity, int points, String title) {
        if (activity != null) {
            activity.showToast(text(points, title));
        }
    }

    static String text(int points, String title) {
        // 50 and "Check-in" give "Check-in +50"; a negative value gives "Check-in +-5".
        return title + " +" + points;
    }
}
