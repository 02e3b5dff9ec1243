/*
 * Runs on the UI thread once the Kakao profile lookup succeeds. It adds the current Kakao access
 * token, the user's id and the Kakao login type to the shared params map, then sends them to the
 * activity's presenter with result type "KakaoLoginResult".
 */
package com.zaldenia.sdk.model.auto;

import gamesdk.core.logic.model.autologin.AutoLoginLogic;

import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.user.model.User;

public class KakaoLoginRunnable implements Runnable {
    public final User user;
    public final KakaoMeCallback callback;
    public KakaoLoginRunnable(KakaoMeCallback kakaoMeCallback, User user) {
        callback = kakaoMeCallback;
        this.user = user;
    }

    @Override
    public void run() {
        callback.params.put("auth_token", AuthApiClient.getInstance().getTokenManagerProvider().getManager().getToken().getAccessToken());
        callback.params.put("kakao_id", user.getId());
        callback.params.put("login_type", AutoLoginLogic.LOGIN_TYPES[4]);
        callback.messageHandler.activity.presenter.login(callback.params, "KakaoLoginResult");
    }
}
