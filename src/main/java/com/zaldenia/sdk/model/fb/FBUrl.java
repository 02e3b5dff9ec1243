/*
 * Turns a block of share text into a Facebook link share and reports the outcome with toasts.
 * shareContent splits the text with LINK, builds a ShareLinkContent, registers a callback on a
 * ShareDialog and shows it. The result arrives later, when the hosting activity passes its
 * onActivityResult to this object's CallbackManager.
 */
package com.zaldenia.sdk.model.fb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import gamesdk.core.logic.common.util.Logger;
import gamesdk.core.logic.common.util.ToastUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zaldenia.sdk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shares the account's share content on Facebook through the share dialog: its first http(s)
 * link is the shared link, the rest of the text its quote. The dialog's result comes back through
 * onActivityResult.
 */
public class FBUrl {
    private static final Pattern LINK = Pattern.compile("https?://\\S+");

    /**
     * Each FBUrl has its own CallbackManager, so the activity that shows the dialog must forward
     * its results to this same instance.
     */
    public CallbackManager callbackManager = CallbackManager.Factory.create();

    /** type: the caller's kind of share (0: the points invite row), not used here. */
    public void shareContent(String content, final Activity activity, int type) {
        if (activity == null) {
            return;
        }
        // Null content is matched as an empty string and ends in the no-share toast, so content is
        // never null after this check.
        Matcher matcher = LINK.matcher(content == null ? "" : content);
        if (!matcher.find()) {
            ToastUtils.show(activity, R.string.sp_more_no_share);
            return;
        }
        String link = matcher.group();
        // The link is cut out and the text before and after it is joined. Only the two ends are
        // trimmed, so spaces that met in the middle stay. Text that is nothing but a link leaves
        // an empty quote, which is then not set.
        String quote = (content.substring(0, matcher.start()) + content.substring(matcher.end())).trim();
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(link));
        if (!TextUtils.isEmpty(quote)) {
            builder.setQuote(quote);
        }
        try {
            // The try also covers creating the dialog, so any runtime failure while building or
            // showing the share ends in the fail toast.
            ShareDialog dialog = new ShareDialog(activity);
            dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    ToastUtils.show(activity, R.string.sp_more_share_success);
                }

                @Override
                public void onCancel() {
                    Logger.log("facebook share cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    Logger.error("facebook share: " + error.getMessage());
                    ToastUtils.show(activity, R.string.sp_more_share_fail);
                }
            });
            ShareLinkContent shareLink = builder.build();
            // A share the dialog cannot show gets the fail toast instead of nothing happening.
            if (!dialog.canShow(shareLink)) {
                ToastUtils.show(activity, R.string.sp_more_share_fail);
                return;
            }
            dialog.show(shareLink);
        } catch (RuntimeException e) {
            // e.g. the Facebook SDK is not initialised
            Logger.error("facebook share: " + e.getMessage());
            ToastUtils.show(activity, R.string.sp_more_share_fail);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
