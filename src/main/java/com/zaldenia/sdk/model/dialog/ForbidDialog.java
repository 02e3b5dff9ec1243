/*
 * Blocks the game when init reports it unavailable. It shows the server's notice text on a screen
 * that ignores outside touches, and its close button and back key both run exitGame. exitGame ends
 * the game activity's task and then this screen's own.
 */
package com.zaldenia.sdk.model.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;

/**
 * Init status 2: the game is not available. Shown as a dialog that cannot be dismissed; its one
 * button closes every screen of the game's task (the SDK's and the game's own).
 */
public class ForbidDialog extends CommonActivity<CommonIViewPersenter> {

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_forbid_dialog;
    }

    @Override
    public void baseInit() {
        setFinishOnTouchOutside(false);
        // The init data is read only once the SDK has an application. Without it, or with an empty
        // notice, the layout's own message stays.
        InitBean initBean = SPGameSdk.GAME_SDK.getApplication() == null ? null : SPGameSdk.GAME_SDK.getInitBean();
        if (initBean != null && !TextUtils.isEmpty(initBean.getNotice_content())) {
            ((TextView) findViewById(R.id.forbid_message)).setText(initBean.getNotice_content());
        }
        setListener(findViewById(R.id.forbid_close));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forbid_close) {
            exitGame();
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits the same way as the button, instead of only closing this screen.
        exitGame();
    }

    private void exitGame() {
        Activity game = SPGameSdk.GAME_SDK.activity;
        // The game activity is finished with its affinity first, but only if it exists, is not
        // this screen and is not already finishing. This screen then finishes its own affinity as
        // well.
        if (game != null && game != this && !game.isFinishing()) {
            game.finishAffinity();
        }
        finishAffinity();
    }
}
