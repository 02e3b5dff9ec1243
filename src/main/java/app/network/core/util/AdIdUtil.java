/*
 * Keeps one id in a static volatile field shared by every caller. The fetching flag stops the main
 * thread from starting a second background fetch while one is running.
 */
package app.network.core.util;

import android.content.Context;
import android.os.Looper;

/**
 * The Google advertising id, through Play Services' AdvertisingIdClient when the host app ships it
 * (looked up by name: the SDK does not depend on it). Never blocks the main thread: there it gives
 * the cached id ("" at first) and fetches in the background.
 */
public class AdIdUtil {
    private static volatile String gaid = "";
    private static volatile boolean fetching;

    public static String getGaid(final Context context) {
        if (context == null) return gaid;
        // Off the main thread, the lookup runs inline and its result is returned directly.
        if (Looper.myLooper() != Looper.getMainLooper()) return fetch(context.getApplicationContext());
        if (gaid.isEmpty() && !fetching) {
            fetching = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch(context.getApplicationContext());
                }
            }, "gaid").start();
        }
        return gaid;
    }

    private static String fetch(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object limited = info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
            Object id = info.getClass().getMethod("getId").invoke(info);
            // When limit-ad-tracking is on, the id is null or any reflection step fails, the
            // cached value is left unchanged.
            if (id != null && !Boolean.TRUE.equals(limited)) gaid = id.toString();
        } catch (Throwable ignored) {
        } finally {
            // Cleared in finally, so a failed fetch lets a later main-thread call start another.
            fetching = false;
        }
        return gaid;
    }
}
