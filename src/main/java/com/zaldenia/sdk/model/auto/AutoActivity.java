/*
 * Runs an automatic login with the credentials that the intent extra "bundle" carries, showing a
 * loading fragment while it works. baseInit shows AutoLoginFragment and posts message 2 to
 * MessageHandler, which builds request parameters for the stored login type and calls
 * presenter.login with a result type string. onSuccueesData switches on that same string. On code
 * 200 it saves the token and LoginBean, records the auto-login credentials, logs an event and
 * posts message 3; any other code logs out of Facebook, shows the message and opens LoginActivity.
 * The stopped flag is set in onStop and onDestroy, cleared in onRestart, and read by the handler
 * to drop messages while the activity is not started; the static peek and set methods expose the
 * fields to MessageHandler.
 */
package com.zaldenia.sdk.model.auto;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.network.core.common.util.AppManager;
import gamesdk.core.logic.common.util.ToastUtils;
import gamesdk.core.logic.model.token.TokenLogic;
import app.network.core.feature.login.LoginFragmentHost;
import app.login.ui.fragment.AutoLoginFragment;
import app.login.ui.fragment.LoginSuccessFragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.login.LoginActivity;

/**
 * 自动登录，与登录地方区分
 */
public class AutoActivity extends CommonActivity<CommonPresenter> implements LoginFragmentHost {

    /**
     * Holds the most recent transaction begun on fragmentManager; message 1 replaces it through
     * setTransaction.
     */
    public FragmentTransaction transaction;
    public FragmentManager fragmentManager;
    public AutoLoginFragment loadingFragment;
    public LoginSuccessFragment mainFragment;
    /**
     * A MessageHandler bound to this activity; it stays null until baseInit runs, which is why the
     * result paths and cancelPendingMessages check it first.
     */
    public Handler handler;
    /**
     * While true, MessageHandler.handleMessage returns at once, so delayed messages posted before
     * the activity stopped are dropped rather than queued for later.
     */
    public boolean stopped = false;

    /**
     * Read from the intent extra "bundle"; the keys used are "username_key", "login_type",
     * "username", "password" and AutoLoginLogic.LOGIN_TYPE_KEY.
     */
    public Bundle extraBundle;

    /**
     * The last successful login response, set by each code-200 branch of onSuccueesData.
     */
    public LoginBean loginBean;

    /**
     * These static accessors let MessageHandler read and replace this activity's fields; each
     * takes the activity explicitly and does no checks of its own.
     */
    public static boolean isStopped(AutoActivity activity) {
        return activity.stopped;
    }

    public static FragmentManager peekFragmentManager(AutoActivity activity) {
        return activity.fragmentManager;
    }

    public static Bundle peekExtraBundle(AutoActivity activity) {
        return activity.extraBundle;
    }

    public static LoginSuccessFragment peekMainFragment(AutoActivity activity) {
        return activity.mainFragment;
    }

    public static Handler peekHandler(AutoActivity activity) {
        return activity.handler;
    }

    public static FragmentTransaction setTransaction(AutoActivity activity, FragmentTransaction transaction) {
        activity.transaction = transaction;
        return transaction;
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_activity_main       ;
    }

    @Override
    public void baseInit() {
        // The handler is created before anything else in baseInit because the delayed message at
        // the end of this method is posted to it.
        handler = new MessageHandler(this);
        // The bundle must be present: the lines below call getString on it without a null check.
        extraBundle = getIntent().getBundleExtra("bundle");
        loadingFragment = new AutoLoginFragment();
        loadingFragment.setLoginHost(this);
        mainFragment = new LoginSuccessFragment();

        // The loading fragment receives the stored user name under "userName" and the login type
        // under "login_type".
        Bundle bundle = new Bundle();
        bundle.putString("userName",extraBundle.getString("username_key"));
        bundle.putString("login_type",extraBundle.getString("login_type"));
        loadingFragment.setArguments(bundle);
        fragmentManager = getSupportFragmentManager();


        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.sp_main_content, loadingFragment).commit();
        // Message 2 starts the login request 2000 ms after the loading fragment is committed.
        handler.sendEmptyMessageDelayed(2, 2000);

    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this,this);
    }

    @Override
    public void subscribeEvent(Object event) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is also set on destroy, so a message still pending after destruction does
        // nothing in handleMessage.
        stopped = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lifecycle callbacks run on the main thread, so runOnUiThread runs this at once
                // rather than posting it.
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().pauseUnity(AutoActivity.this);
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Messages that arrived while the activity was stopped were discarded. The handler is
        // therefore re-armed here: message 4 after 2000 ms if the success fragment is visible,
        // otherwise a fresh login attempt (message 2) after 3000 ms.
        stopped = false;
        if (mainFragment.isVisible()){
            handler.sendEmptyMessageDelayed(4, 2000);
        }else {
            handler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().resumeUnity(AutoActivity.this);
            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        // From here on, handleMessage ignores every message until onRestart clears the flag.
        stopped = true;
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String type) {
        super.onSuccueesData(code, msg, data, type);
        // A deleted user is handled before looking at the type: saved auto-login data and token
        // are cleared and the activity is removed, whatever request produced the response.
        if (code == CodeType.USER_DELETE.getCode()) {
            SPGameSdk.GAME_SDK.getAutoLoginLogic().clearAutoLogin(this);
            SPGameSdk.GAME_SDK.getTokenLogic().clearLogin(this);
            AppManager.getInstance().removeActivity(this);
            return;
        }
        // The cases match the result types passed to presenter.login by MessageHandler and
        // KakaoLoginRunnable, and any other type is ignored. type must not be null, because
        // switching on a null String throws NullPointerException.
        switch (type) {
            case "FacebookResult":
                if (code == 200) {
                    // The cast assumes the presenter delivers a LoginBean for a code-200 result.
                    loginBean = (LoginBean) data;
                    SPGameSdk.GAME_SDK.getTokenLogic().save(this, loginBean.getLogin_token(), loginBean);
                    // The Facebook token and id are saved only when the SDK holds a current token.
                    // MessageHandler reads them back under the same keys when fb_open is 0.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        SPGameSdk.GAME_SDK.getTokenLogic().save(this, TokenLogic.FACEBOOK_TOKEN, accessToken.getToken());
                        SPGameSdk.GAME_SDK.getTokenLogic().save(this, TokenLogic.FACEBOOK_ID, accessToken.getUserId());
                    }
                    // The auto-login record for Facebook stores the user name with "facebook" in
                    // both the credential and type arguments.
                    SPGameSdk.GAME_SDK.getAutoLoginLogic().login(this, loginBean.getUsername(), "facebook", "facebook", loginBean.getUsername());
                    SPGameEvent.SPEVENT.afLogin("auto");
                    if (handler == null) {
                        return;
                    }
                    // Message 3 reports success to the login listener and then removes this
                    // activity, one second after the credentials are saved.
                    handler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    // Failure path: sign out of Facebook, show the server message, open the manual
                    // login screen and remove this activity.
                    LoginManager.getInstance().logOut();
                    ToastUtils.show(this, msg);
                    IntentTool.setIntent(this, LoginActivity.class);
                    AppManager.getInstance().removeActivity(this);
                }
                break;
            case "LoginResult":
                if (code == 200) {
                    loginBean = (LoginBean) data;
                    SPGameSdk.GAME_SDK.getTokenLogic().save(this, loginBean.getLogin_token(), loginBean);
                    // account_type decides what is recorded for the next auto-login. 1 stores the
                    // password from extraBundle under "login";
                    // extraBundle.get("password").toString() throws if that key is absent. 5 is
                    // google, 6 is kakao, 2 is tourist with the username, and any other value
                    // stores the uuid as facebook. For example, account_type 3 gives login(uuid,
                    // "", "facebook", username).
                    if (loginBean.getAccount_type() == 1) {
                        SPGameSdk.GAME_SDK.getAutoLoginLogic().login(this, loginBean.getUsername(), extraBundle.get("password").toString(), "login", loginBean.getUsername());
                    } else if (loginBean.getAccount_type() == 5) {
                        SPGameSdk.GAME_SDK.getAutoLoginLogic().login(this, loginBean.getUsername(), "", "google", loginBean.getUsername());
                    } else if (loginBean.getAccount_type() == 6) {
                        SPGameSdk.GAME_SDK.getAutoLoginLogic().login(this, loginBean.getUsername(), "", "kakao", loginBean.getUsername());
                    }else {
                        SPGameSdk.GAME_SDK.getAutoLoginLogic().login(this, loginBean.getAccount_type() == 2?loginBean.getUsername():loginBean.getUuid(),
                                "", loginBean.getAccount_type() == 2 ? "tourist" : "facebook", loginBean.getUsername());
                    }
                    SPGameEvent.SPEVENT.afLogin("auto");
                    if (handler == null) {
                        return;
                    }
                    handler.sendEmptyMessageDelayed(3, 1000);
                } else {
                    // The same failure handling runs for password and tourist logins, including
                    // the Facebook logout.
                    LoginManager.getInstance().logOut();
                    ToastUtils.show(this, msg);
                    IntentTool.setIntent(this, LoginActivity.class);
                    AppManager.getInstance().removeActivity(this);
                }
                break;
            case "GoogleLoginResult":
                if (code == 200) {
                    loginBean = (LoginBean) data;
                    SPGameSdk.GAME_SDK.getTokenLogic().save(this, loginBean.getLogin_token(), loginBean);
                    // Google logins store an empty credential with type "google".
                    SPGameSdk.GAME_SDK.getAutoLoginLogic().login(this, loginBean.getUsername(), "", "google", loginBean.getUsername());
                    SPGameEvent.SPEVENT.afLogin("auto");
                    if (handler == null) {
                        return;
                    }
                    handler.sendEmptyMessageDelayed(3, 1000);
                }else {
                    LoginManager.getInstance().logOut();
                    ToastUtils.show(this, msg);
                    IntentTool.setIntent(this, LoginActivity.class);
                    AppManager.getInstance().removeActivity(this);
                }
                break;
            case "KakaoLoginResult":
                if (code == 200) {
                    loginBean = (LoginBean) data;
                    SPGameSdk.GAME_SDK.getTokenLogic().save(this, loginBean.getLogin_token(), loginBean);
                    // Kakao logins store an empty credential with type "kakao".
                    SPGameSdk.GAME_SDK.getAutoLoginLogic().login(this, loginBean.getUsername(), "", "kakao", loginBean.getUsername());
                    SPGameEvent.SPEVENT.afLogin("auto");
                    if (handler == null) {
                        return;
                    }
                    handler.sendEmptyMessageDelayed(3, 1000);
                }else {
                    LoginManager.getInstance().logOut();
                    ToastUtils.show(this, msg);
                    IntentTool.setIntent(this, LoginActivity.class);
                    AppManager.getInstance().removeActivity(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SPGameSdk.GAME_SDK.getSpGameSdkLogic().notifyWindowFocus(true);
            }
        });
    }

    @Override
    public void failData(int code, String msg, String type) {
        // Unlike a non-200 result, a failed request does not open LoginActivity. It only notifies
        // the login listener, if one is set, and removes this activity.
        super.failData(code, msg, type);
        if (SPGameSdk.GAME_SDK.getiLoginListener() != null) {
            SPGameSdk.GAME_SDK.getiLoginListener().loginFail();
        }
        AppManager.getInstance().removeActivity(this);
    }



    @Override
    public void cancelPendingMessages() {
        // handler is null before baseInit has run; messages 1 to 3 are removed so that a pending
        // login or success report does not fire after cancellation.
        if (handler == null) {
            return;
        }
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }
}
