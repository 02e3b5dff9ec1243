/*
 * Declares what an image-library adapter must supply: clearImage, which takes a url, placeholder
 * and error resource ids, a target size and a listener; cancelling by url and target; and pausing
 * or resuming with an activity. It adds two defaults a subclass may keep: clearView blanks a view
 * and ignores null.
 */
package app.image;

import android.app.Activity;
import android.widget.ImageView;

/** Library-neutral image loading; GlideImageLoader is the Glide one. */
public abstract class ImageLoader {

    public interface ImageLoadListener {
    }

    public interface LoadCallback {
    }

    public abstract void clearImage(ImageView v, String url, int placeholderResourceId, int errorResId,
                                    int targetWidth, int targetHeight, ImageLoadListener loadListener);

    public abstract void resumeLoad(Activity activity);

    public abstract void cancelLoad(String url, LoadCallback target);

    public abstract void pauseLoad(Activity activity);

    /** The base holds no requests of its own; a loader that queues loads by url overrides this. */
    public void cancelLoad(String url) {
    }

    public void clearView(ImageView v) {
        if (v != null) v.setImageDrawable(null);
    }
}
