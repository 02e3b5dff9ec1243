/*
 * Opens a file from the app's assets and decodes it in one pass. try-with-resources closes the
 * stream, and every failure, a missing asset included, comes back as null.
 */
package app.network.sdk.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class AssetBitmapLoader {
    /** The asset decoded as a bitmap; null when missing or not an image. */
    public Bitmap assetBitmap(Context context, String name) {
        if (context == null || name == null) return null;
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
