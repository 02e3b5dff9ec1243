/*
 * Formats the current display metrics as width by height in pixels, or "" for a null context.
 */
package app.network.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    /** "widthxheight" in pixels, e.g. "1080x2340". */
    public static String getScreenSize(Context context) {
        if (context == null) return "";
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
