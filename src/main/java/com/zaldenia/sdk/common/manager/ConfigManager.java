/*
 * Gathers device and package facts: network state, signs of a rooted build, the app's version and
 * device id, and the settings shipped in the assets file. SdkParam is read once and cached, but
 * only after SPGameSdk's application is set. getApkInfo likewise returns blank values before that.
 * Nothing here throws on failure; each method falls back to defaults.
 */
package com.zaldenia.sdk.common.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import app.network.core.util.DeviceIdUtil;
import gamesdk.core.logic.common.util.ToastUtils;

public enum ConfigManager {
    CONFIG_MANAGER;

    public static final String SDK_CONFIG_FILE = "sdk_config.properties";
    /**
     * Cached by getSdkParam under its lock; it stays null until a read happens with the
     * application set.
     */
    private SdkParam sdkParam;

    /** True when a network is connected; otherwise shows a notice and gives false. */
    public boolean isNetWorkDialog(Context context) {
        if (isConnected(context)) return true;
        if (context != null) ToastUtils.show(context, R.string.network_error);
        return false;
    }

    public boolean isConnected(Context context) {
        // A null context or a missing service counts as connected, so the request goes ahead and
        // fails on its own if the network is down.
        if (context == null) return true;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return true;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null means no active network, which counts as disconnected.
        return info != null && info.isConnected();
    }

    public boolean isRoot() {
        // True if an su binary exists in any of these five directories, otherwise if the build
        // tags contain "test-keys".
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) return true;
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public ApkInfo getApkInfo() {
        ApkInfo info = new ApkInfo();
        Context app = SPGameSdk.GAME_SDK.getApplication();
        if (app == null) return info;
        try {
            PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            info.versionName = pi.versionName;
            // From API 28 the long code holds the full value; earlier versions have only the int
            // field.
            info.versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pi.getLongVersionCode() : pi.versionCode;
        } catch (Exception ignored) {
        }
        // Filled even when the package lookup failed, which leaves versionName blank and
        // versionCode 0.
        info.androidId = DeviceIdUtil.getDeviceId(app);
        return info;
    }

    /** The settings shipped in assets/sdk_config.properties; read once the application is set. */
    public synchronized SdkParam getSdkParam() {
        // Synchronized so that concurrent callers read the file once; the first read with the
        // application set is kept.
        if (sdkParam != null) return sdkParam;
        Context app = SPGameSdk.GAME_SDK.getApplication();
        Properties p = new Properties();
        if (app != null) {
            try (InputStream in = app.getAssets().open(SDK_CONFIG_FILE)) {
                p.load(in);
            } catch (Exception ignored) {
            }
        }
        // A missing key, a missing file or a read error each give "" for that value.
        SdkParam param = new SdkParam(p.getProperty("sdk_version", ""), p.getProperty("app_id", ""),
                p.getProperty("game_id", ""), p.getProperty("app_key", ""));
        // Not cached before the application is set, so a later call reads the file again instead
        // of keeping the blanks.
        if (app != null) sdkParam = param;
        return param;
    }

    /**
     * Its fields are package-private and set by getApkInfo.
     */
    public static class ApkInfo {
        String versionName = "";
        long versionCode;
        String androidId = "";

        public String getVersionName() {
            return versionName;
        }

        public long getVersionCode() {
            return versionCode;
        }

        public String getAndroidId() {
            return androidId;
        }
    }

    public static class SdkParam {
        private final String versionName, appId, gameId, appKey;

        public SdkParam(String versionName, String appId, String gameId, String appKey) {
            this.versionName = versionName;
            this.appId = appId;
            this.gameId = gameId;
            this.appKey = appKey;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getmAppID() {
            return appId;
        }

        public String getGameId() {
            return gameId;
        }

        public String getAppKey() {
            return appKey;
        }
    }
}
