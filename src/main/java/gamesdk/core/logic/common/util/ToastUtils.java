/*
 * Shows short toasts on the main thread, keeping the last one in a static field so that each new
 * toast cancels the one before it.
 */
package gamesdk.core.logic.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** One toast at a time; safe to call from any thread. */
public class ToastUtils {
    private static Toast toast;

    public static void show(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        // The application context lets the toast outlive the activity that asked for it.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                cancel();
                toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        };
        // Runs at once when already on the main thread, keeping order with the caller; otherwise
        // it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    public static void show(Context context, int resId) {
        if (context == null || resId == 0) return;
        show(context, context.getString(resId));
    }

    public static void cancel() {
        if (toast != null) toast.cancel();
        toast = null;
    }
}
