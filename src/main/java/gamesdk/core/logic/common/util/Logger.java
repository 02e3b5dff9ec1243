/*
 * Thin wrappers over android.util.Log that tag every line "SPGameSdk" and turn a null message into
 * the text "null" through String.valueOf.
 */
package gamesdk.core.logic.common.util;

import android.util.Log;

public class Logger {
    public static final String TAG = "SPGameSdk";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, String.valueOf(msg), t);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
