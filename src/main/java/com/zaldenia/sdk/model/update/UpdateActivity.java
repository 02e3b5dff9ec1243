/*
 * Shows a modal update screen whose one button sends the user to a download: the bundle's link
 * when there is one, otherwise the store page for this package. No code here finishes the screen,
 * so it stays open underneath.
 */
package com.zaldenia.sdk.model.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.util.IntentTool;

/**
 * A forced update: the button opens download_link (or the game's Play Store page). The screen has
 * no close and ignores back, so the game cannot go on.
 */
public class UpdateActivity extends CommonActivity<CommonIViewPersenter> {
    /**
     * Null when the bundle or its key is missing, which sends the button straight to the store
     * page.
     */
    public String downloadLink;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_update_activity;
    }

    @Override
    public void baseInit() {
        setFinishOnTouchOutside(false);
        Bundle bundle = getIntent().getBundleExtra(IntentTool.EXTRA_BUNDLE);
        downloadLink = bundle == null ? null : bundle.getString("download_link");
        setListener(findViewById(R.id.update_go));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update_go) {
            openDownload();
        }
    }

    private void openDownload() {
        // An empty link, or one no app can open, falls through to the store page; the return keeps
        // a working link from also opening the store.
        if (!TextUtils.isEmpty(downloadLink)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink)));
                return;
            } catch (ActivityNotFoundException e) {
                // no app for the link: the store page instead
            }
        }
        try {
            IntentTool.doGooglePlayStoreUrl(this, getPackageName());
        } catch (ActivityNotFoundException e) {
            // nothing on the device can open it
        }
    }

    @Override
    public void onBackPressed() {
    }
}
