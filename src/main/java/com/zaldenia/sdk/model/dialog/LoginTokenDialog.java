/*
 * Ends an expired login. Both ways out, the OK button and the back key, run relogin, which resets
 * the SDK's login state before the dialog closes.
 */
package com.zaldenia.sdk.model.dialog;

import android.view.View;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.login.LoginActivity;

/**
 * Server code 10008: the login is no longer valid. OK forgets the login and the auto-login record
 * and, when the game is listening for logins, opens the login screen.
 */
public class LoginTokenDialog extends CommonActivity<CommonIViewPersenter> {

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_login_token_dialog;
    }

    @Override
    public void baseInit() {
        // Outside touches are ignored, so the user has to leave through relogin.
        setFinishOnTouchOutside(false);
        setListener(findViewById(R.id.token_ok));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.token_ok) {
            relogin();
        }
    }

    @Override
    public void onBackPressed() {
        relogin();
    }

    private void relogin() {
        SPGameSdk sdk = SPGameSdk.GAME_SDK;
        // The stored tokens, the auto-login record, the cached login data and the login flag are
        // all reset, and the floating view is closed, before any new screen opens.
        sdk.getTokenLogic().clearLogin(this);
        sdk.getAutoLoginLogic().clearAutoLogin(this);
        sdk.mapLoginData = null;
        sdk.setLogin(false);
        sdk.closeFloatView();
        // Without a login listener the dialog only closes, and no login screen is shown.
        if (sdk.getiLoginListener() != null) {
            IntentTool.setIntent(this, LoginActivity.class);
        }
        finish();
    }
}
