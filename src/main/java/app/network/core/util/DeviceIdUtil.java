/*
 * Reads Settings.Secure.ANDROID_ID and maps every unusable case, including a null context, to "",
 * so the result is never null.
 */
package app.network.core.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceIdUtil {
    /** The Android id; "" when missing or the known shared value of old emulators. */
    public static String getDeviceId(Context context) {
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) return "";
        return id;
    }
}
