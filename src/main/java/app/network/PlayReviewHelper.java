/*
 * Asks Google Play for an in-app review and reports the outcome to an IPlayReviews listener. Below
 * Android 5.1 it instead calls the Play Store page helper and reports success at once. Otherwise
 * it requests ReviewInfo, launches the review flow with it, and calls reviewSuccess or reviewFail
 * from the completion listeners of the request and the flow.
 */
package app.network;

import android.app.Activity;
import android.os.Build;

import gamesdk.core.logic.common.util.Logger;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.listener.IPlayReviews;

public class PlayReviewHelper {

    public void requestReview(Activity activity, IPlayReviews reviewListener){
        // Without a listener or an activity nothing happens, not even the store-page fallback.
        if (reviewListener == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            IntentTool.doGooglePlayStoreUrl(activity, activity.getPackageName());
            // Success is reported right after the store-page call, with no sign that a review was
            // written.
            reviewListener.reviewSuccess();
            Logger.log("playReviews success");
            return;
        }
        Logger.log("playReviews");
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // The flow has finished.
                    if (flowTask.isSuccessful()) {
                        if (reviewListener != null) {
                            Logger.log("playReviews success");
                            reviewListener.reviewSuccess();
                        }
                    } else {
                        if (reviewListener != null) {
                            Logger.log("playReviews fail");
                            reviewListener.reviewFail();
                        }
                    }
                });
            } else {
                // There was some problem requesting the review flow.
                if (reviewListener != null) {
                    Logger.log("playReviews fail");
                    reviewListener.reviewFail();
                }
            }
        });
    }
}
