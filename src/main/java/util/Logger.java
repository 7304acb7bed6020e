/*
 * Warnings and errors are logged with the throwable's toString as the message and its stack trace
 * attached, while debug messages are logged as given.
 */
package util;

import android.util.Log;

/**
 * Logs through android.util.Log under one tag.
 */
public final class Logger {
    private static final String TAG = "Football";

    private Logger() {
    }

    public static void log(Throwable e) {
        Log.w(TAG, e.toString(), e);
    }

    public static void error(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
