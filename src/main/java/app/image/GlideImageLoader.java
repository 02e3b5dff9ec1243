/*
 * Bridges ImageLoader calls to Glide: clearing an image cancels the load for its URL before
 * clearing the view, and pausing or resuming acts on the given activity's Glide requests.
 */
package app.image;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void clearImage(ImageView v, String url, int placeholderResourceId, int errorResId, int targetWidth, int targetHeight, ImageLoadListener loadListener) {
        cancelLoad(url);
        clearView(v);
    }

    @Override
    public void resumeLoad(Activity activity) {
        Glide.with(activity).resumeRequestsRecursive();
    }

    @Override
    public void cancelLoad(String url, LoadCallback target) {
        // The callback is ignored, so cancellation goes by URL only.
        cancelLoad(url);
    }

    @Override
    public void pauseLoad(Activity activity) {
        Glide.with(activity).pauseRequests();
    }
}
