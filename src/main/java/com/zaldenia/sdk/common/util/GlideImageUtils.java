/*
 * Loads a url into an ImageView with Glide, and does nothing for a null context or view.
 */
package com.zaldenia.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public enum GlideImageUtils {
    GLIDE;

    public void imageLoad(Context context, ImageView view, String url) {
        if (context == null || view == null) return;
        // Glide refuses to start a load for a destroyed activity, so the method returns before
        // calling it.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) return;
        if (TextUtils.isEmpty(url)) {
            // An empty url clears the view, so an earlier image does not stay.
            view.setImageDrawable(null);
            return;
        }
        Glide.with(context).load(url).into(view);
    }
}
