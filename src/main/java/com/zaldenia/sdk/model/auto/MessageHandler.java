/*
 * Drives the auto-login steps for one AutoActivity by message code, reading and replacing the
 * activity's fields through its static accessors. For message 2 it reads the stored login type
 * from the activity's extra bundle, builds a fresh parameter map for that provider and calls
 * presenter.login with the result type that AutoActivity.onSuccueesData switches on. If the
 * provider's saved credentials are missing or unusable, it falls back to LoginActivity instead.
 * Message 3 hands the saved token and uuid to the login listener and closes the activity. Every
 * message is ignored while the activity is stopped.
 */
package com.zaldenia.sdk.model.auto;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.network.core.common.util.AppManager;
import app.network.core.feature.account.LoginHelper;
import gamesdk.core.logic.model.token.TokenLogic;
import gamesdk.core.logic.model.autologin.AutoLoginLogic;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.kakao.sdk.user.UserApiClient;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class MessageHandler extends Handler {
    /**
     * Handler() with no Looper argument binds to the Looper of the thread that constructs it, and
     * messages are handled on that thread.
     */
    public final AutoActivity activity;

    public MessageHandler(AutoActivity activity) {
        this.activity = activity;
    }

    /**
     * 1: refresh fragment arguments, 2: start the auto login, 3: report login success
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages dropped here are not queued again; AutoActivity.onRestart posts new ones
        // instead.
        if (AutoActivity.isStopped(activity)) {
            return;
        }
        if (msg.what == 1) {
            // A new transaction is begun and stored on the activity; the success fragment gets the
            // same user name and login type arguments as the loading fragment, and the login
            // follows one second later.
            AutoActivity.setTransaction(activity, AutoActivity.peekFragmentManager(activity).beginTransaction());
            Bundle bundle = new Bundle();
            bundle.putString("userName",AutoActivity.peekExtraBundle(activity).getString("username_key"));
            bundle.putString("login_type",AutoActivity.peekExtraBundle(activity).getString("login_type"));
            AutoActivity.peekMainFragment(activity).setArguments(bundle);
            AutoActivity.peekHandler(activity).sendEmptyMessageDelayed(2, 1000);
        } else if (msg.what == 2) {
            // Each message 2 builds its own map, and the Kakao branch passes this same map on to
            // KakaoMeCallback.
            Map params = new HashMap();
            // With no bundle, or an empty one, no request is sent and the activity stays on the
            // loading screen.
            if (AutoActivity.peekExtraBundle(activity) == null) {
                return;
            }
            if (AutoActivity.peekExtraBundle(activity).isEmpty()) {
                return;
            }
            // Each branch compares the stored type with one entry of LOGIN_TYPES: 0 password, 1
            // Facebook, 3 Google, 4 Kakao and 2 tourist. A type matching none sends nothing.
            // get(...).toString() throws if LOGIN_TYPE_KEY is missing.
            if (TextUtils.equals(AutoActivity.peekExtraBundle(activity).get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[0])) {//表示账号密码
                params.put("username", AutoActivity.peekExtraBundle(activity).get("username"));
                params.put("password", AutoActivity.peekExtraBundle(activity).get("password"));
                params.put("login_type", AutoLoginLogic.LOGIN_TYPES[0]);
                activity.presenter.login(params, "LoginResult");
            } else if (TextUtils.equals(AutoActivity.peekExtraBundle(activity).get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[1])) {//表示facebook登录
                // When fb_open is 0, the token and id that TokenLogic saved after an earlier
                // Facebook login are used. When initBean is null or fb_open has any other value,
                // the Facebook SDK's current token is used instead.
                InitBean initBean = SPGameSdk.GAME_SDK.getInitBean();
                if (initBean != null && initBean.getFb_open() == 0) {
                    Map fbInfo = SPGameSdk.GAME_SDK.getTokenLogic().getFacebookLoginInfo(activity);
                    // Null or empty saved Facebook info means there is nothing to send, so the
                    // user is signed out and sent to manual login.
                    if (fbInfo == null) {
                        LoginManager.getInstance().logOut();
                        IntentTool.setIntent(activity, LoginActivity.class);
                        AppManager.getInstance().removeActivity(activity);
                        return;
                    } else {
                        if (fbInfo.isEmpty()) {
                            LoginManager.getInstance().logOut();
                            IntentTool.setIntent(activity, LoginActivity.class);
                            AppManager.getInstance().removeActivity(activity);
                            return;
                        } else {
                            params.put("facebook_token", fbInfo.get(TokenLogic.FACEBOOK_TOKEN));
                            params.put("facebook_id", fbInfo.get(TokenLogic.FACEBOOK_ID));
                            params.put("login_type", AutoLoginLogic.LOGIN_TYPES[1]);
                            activity.presenter.login(params, "FacebookResult");
                            return;
                        }
                    }
                } else {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // A missing or expired SDK token gets the same fallback to manual login.
                    if (accessToken == null) {
                        LoginManager.getInstance().logOut();
                        IntentTool.setIntent(activity, LoginActivity.class);
                        AppManager.getInstance().removeActivity(activity);
                        return;
                    } else {
                        if (accessToken.isExpired()) {
                            LoginManager.getInstance().logOut();
                            IntentTool.setIntent(activity, LoginActivity.class);
                            AppManager.getInstance().removeActivity(activity);
                            return;
                        }
                        params.put("facebook_token", accessToken.getToken());
                        params.put("facebook_id", accessToken.getUserId());
                        params.put("login_type", AutoLoginLogic.LOGIN_TYPES[1]);
                        activity.presenter.login(params, "FacebookResult");
                    }
                }
            } else if (TextUtils.equals(AutoActivity.peekExtraBundle(activity).get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[3])) {
                // Google auto-login needs the last signed-in account; it sends that account's id
                // token and id.
                GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
                if (googleSignInAccount == null) {
                    LoginHelper.clearLogin(activity);
                    IntentTool.setIntent(activity, LoginActivity.class);
                    AppManager.getInstance().removeActivity(activity);
                } else {
                    params.put("auth_token", googleSignInAccount.getIdToken());
                    params.put("google_id", googleSignInAccount.getId());
                    params.put("login_type", AutoLoginLogic.LOGIN_TYPES[3]);
                    activity.presenter.login(params, "GoogleLoginResult");
                }
            } else if (TextUtils.equals(AutoActivity.peekExtraBundle(activity).get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[4])) {
                // If KakaoTalk login is unavailable, the user goes to manual login. Otherwise the
                // request is sent later, from KakaoLoginRunnable, once the asynchronous me() call
                // returns a user.
                if (!UserApiClient.getInstance().isKakaoTalkLoginAvailable(activity)) {
                    LoginHelper.clearLogin(activity);
                    IntentTool.setIntent(activity, LoginActivity.class);
                    AppManager.getInstance().removeActivity(activity);
                } else {
                    UserApiClient.getInstance().me(new KakaoMeCallback(this, params));
                }
            } else if (TextUtils.equals(AutoActivity.peekExtraBundle(activity).get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[2])) {//表示游客参数
                // Tourist login sends an empty "tourist" value and shares the "LoginResult" type
                // with password login; AutoActivity tells them apart by account_type.
                params.put("tourist", "");
                params.put("login_type", AutoLoginLogic.LOGIN_TYPES[2]);
                activity.presenter.login(params, "LoginResult");
            }
        } else if (msg.what == 3) {
            // The float view and notice are shown only when a listener is registered, but the
            // activity is removed in either case.
            if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
                SPGameSdk.GAME_SDK.getiLoginListener().loginSuccess(SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(activity), SPGameSdk.GAME_SDK.getTokenLogic().getUuid(activity));
                SPGameSdk.GAME_SDK.showFloatView();
                SPGameSdk.GAME_SDK.openNotice(activity);
            }
            AppManager.getInstance().removeActivity(activity);
        }
    }
}
