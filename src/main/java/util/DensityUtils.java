/*
 * Converts dp to whole pixels by scaling with the display density and rounding, so 10dp at density
 * 1.5 gives 15.
 */
package util;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
