/*
 * Keeps one shared instance that stores strings and longs under a named preferences file and key;
 * every call needs a context, and a null context makes writes do nothing and reads return "" or 0.
 */
package gamesdk.core.logic.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Small values in SharedPreferences, one preferences file per "file" name. */
public class KeyValueStore {
    private static final KeyValueStore INSTANCE = new KeyValueStore();

    public static KeyValueStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(String file, Context context) {
        // The same file name always reaches the same preferences, whichever activity or service
        // passed the context.
        return context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public void putString(String file, String key, String value, Context context) {
        if (context == null) return;
        // apply() writes to disk in the background; a read right after still sees the new value
        // from memory.
        prefs(file, context).edit().putString(key, value).apply();
    }

    public String getString(String file, String key, Context context) {
        if (context == null) return "";
        return prefs(file, context).getString(key, "");
    }

    public void putLong(String file, String key, long value, Context context) {
        if (context == null) return;
        prefs(file, context).edit().putLong(key, value).apply();
    }

    /** 0 when nothing is stored. */
    public long getLong(String file, String key, Context context) {
        if (context == null) return 0L;
        return prefs(file, context).getLong(key, 0L);
    }
}
