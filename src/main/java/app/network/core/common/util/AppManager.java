/*
 * Keeps a process-wide list of SDK activities in one singleton. All three methods synchronize on
 * it, so adds and removals from different threads do not interleave.
 */
package app.network.core.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The SDK's own open screens (CommonActivity adds and removes itself). */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and duplicates are ignored, so a screen is listed at most once.
        if (activity != null && !activities.contains(activity)) activities.add(activity);
    }

    /** Drops the screen from the stack and closes it if it is still open. */
    public synchronized void removeActivity(Activity activity) {
        if (activity == null) return;
        activities.remove(activity);
        if (!activity.isFinishing() && !activity.isDestroyed()) activity.finish();
    }

    /** A login (or a register that logged in) is done: the given screen and every SDK screen close. */
    public synchronized void onLoginSuccess(Activity activity) {
        removeActivity(activity);
        // Iterates a copy, because removeActivity removes from the list this loop would otherwise
        // walk.
        for (Activity a : new ArrayList<>(activities)) removeActivity(a);
    }
}
