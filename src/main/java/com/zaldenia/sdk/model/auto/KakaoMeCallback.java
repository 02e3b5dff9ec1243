/*
 * Receives the result of the Kakao user lookup started by message 2. When a user is returned, it
 * posts a KakaoLoginRunnable to the UI thread, passing along the same params map. When the user is
 * null, it clears the saved login, opens LoginActivity and removes the auto-login activity; the
 * throwable is not read.
 */
package com.zaldenia.sdk.model.auto;

import app.network.core.common.util.AppManager;
import app.network.core.feature.account.LoginHelper;

import com.kakao.sdk.user.model.User;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.login.LoginActivity;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class KakaoMeCallback implements Function2<User, Throwable, Unit> {
    public final MessageHandler messageHandler;
    public final Map params;

    public KakaoMeCallback(MessageHandler messageHandler, Map params) {
        this.messageHandler = messageHandler;
        this.params = params;
    }

    @Override
    public Unit invoke(User user, Throwable throwable) {
        if (user != null) {
            messageHandler.activity.runOnUiThread(new KakaoLoginRunnable(this, user));
        }else {
            LoginHelper.clearLogin(messageHandler.activity);
            IntentTool.setIntent(messageHandler.activity, LoginActivity.class);
            AppManager.getInstance().removeActivity(messageHandler.activity);
        }
        return null;
    }
}
