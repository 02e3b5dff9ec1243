/*
 * onResume and onRestart take a context, and onConfigurationChanged takes the activity itself.
 * onActivityResult carries the raw request code, result code and data; the other callbacks take no
 * arguments.
 */
package com.zaldenia.sdk.model.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The host activity's lifecycle, handed on by the game. */
public interface LifeCycle {
    void onPause();

    void onResume(Context context);

    void onDestroy();

    void onConfigurationChanged(Activity context);

    void onRestart(Context context);

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
