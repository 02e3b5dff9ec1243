/*
 * Reads two device facts: whether a package is installed, and the wlan0 MAC address.
 */
package com.zaldenia.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.net.NetworkInterface;
import java.util.Collections;

public class SystemUtil {
    /** Whether the package is installed. */
    public static boolean checkApk(String packageName, Context context) {
        // Null input gives false before the package manager is reached.
        if (context == null || packageName == null) return false;
        try {
            // The package manager throws NameNotFoundException for an absent package, which maps
            // to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The wlan0 MAC as "aa:bb:..."; "" when hidden or absent. */
    public static String getAdresseMAC() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 is read; the first match returns, and a device without wlan0 gives
                // "".
                if (!"wlan0".equalsIgnoreCase(ni.getName())) continue;
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) return "";
                StringBuilder sb = new StringBuilder();
                // Each byte becomes two lower-case hex digits joined by ":", so bytes 0x0A and
                // 0xFF give "0a:ff"; the mask maps bytes to 0 to 255.
                for (byte b : mac) sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
