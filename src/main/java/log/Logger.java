/*
 * Logs a formatted debug message under one fixed tag.
 */
package log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "BeginnerApp";

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
