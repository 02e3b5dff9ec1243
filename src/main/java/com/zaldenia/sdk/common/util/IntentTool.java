/*
 * Each starter builds one Intent, optionally with a bundle or a single value, and passes it to
 * start. A null context makes every call do nothing.
 */
package com.zaldenia.sdk.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Starts the SDK's screens; FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity. */
public class IntentTool {
    /** setBundleIntent's extra, read with getBundleExtra. */
    public static final String EXTRA_BUNDLE = "bundle";
    /** setStringIntent's extra: a String (getStringExtra) or an int (getIntExtra). */
    public static final String EXTRA_STRING = "data";

    public static void setIntent(Context context, Class<?> cls) {
        if (context != null) start(context, new Intent(context, cls));
    }

    public static void setBundleIntent(Context context, Class<?> cls, Bundle bundle) {
        if (context != null) start(context, new Intent(context, cls).putExtra(EXTRA_BUNDLE, bundle));
    }

    public static void setStringIntent(Context context, Class<?> cls, String value) {
        if (context != null) start(context, new Intent(context, cls).putExtra(EXTRA_STRING, value));
    }

    public static void setStringIntent(Context context, Class<?> cls, int value) {
        if (context != null) start(context, new Intent(context, cls).putExtra(EXTRA_STRING, value));
    }

    /** The app's Play Store page: the store app, else the web page. */
    public static void doGooglePlayStoreUrl(Context context, String packageName) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .setPackage("com.android.vending"));
        } catch (ActivityNotFoundException e) {
            // Reached when the store app is absent; the same page opens over https in a browser. A
            // null context returns inside start without throwing, so neither link opens.
            start(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private static void start(Context context, Intent intent) {
        if (context == null) return;
        // Android throws when a non-Activity context starts an activity without this flag.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
