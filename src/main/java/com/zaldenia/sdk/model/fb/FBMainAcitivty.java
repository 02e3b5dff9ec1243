/*
 * Shows the user's share content from the token store and shares it on Facebook through an FBUrl.
 * baseInit reads the content once; with none, a placeholder text shows and the share button is
 * disabled. The share dialog's result comes back through onActivityResult, which passes it to
 * FBUrl so its callback can run.
 */
package com.zaldenia.sdk.model.fb;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;

/** The Facebook page (landscape): the account's share content and a button sharing it. */
public class FBMainAcitivty extends CommonActivity<CommonIViewPersenter> {
    public FBUrl fbUrl;
    public String shareContent;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_fb_main_activity;
    }

    @Override
    public void baseInit() {
        fbUrl = new FBUrl();
        shareContent = SPGameSdk.GAME_SDK.getTokenLogic().getShareContent(this);
        View share = findViewById(R.id.fb_share);
        TextView content = findViewById(R.id.fb_share_content);
        if (TextUtils.isEmpty(shareContent)) {
            content.setText(R.string.sp_more_no_share);
            // Disabled so that empty content never reaches shareContent from this page.
            share.setEnabled(false);
        } else {
            content.setText(shareContent);
        }
        setListener(findViewById(R.id.fb_close), share);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fb_close) {
            finish();
        } else if (v.getId() == R.id.fb_share) {
            fbUrl.shareContent(shareContent, this, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off, FBUrl's callback never runs and no success or failure toast
        // appears.
        fbUrl.onActivityResult(requestCode, resultCode, data);
    }
}
