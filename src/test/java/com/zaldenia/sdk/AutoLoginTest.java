/*
 * Tests automatic login: a saved login record makes the game's login call open AutoActivity, which
 * signs in again with that record after timed steps. Each test calls ready(), saves a record
 * through the auto-login logic, and lets login() capture the screen the game started.
 * AutoActivity's timed steps are driven by moving the clock with later and polling with await. The
 * listener records every callback in heard and keeps the last token in reported, which
 * assertLoggedIn compares with the reply and with the token logic's stored values. signOut resets
 * the sign-in state the tests set, so no test inherits a live social session.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

import app.util.Md5Utils;
import gamesdk.core.logic.common.util.KeyValueStore;

public class AutoLoginTest extends SdkTestSupport {
    /**
     * Token from the latest loginSuccess callback; stays null until a success arrives.
     */
    private String reported;

    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
        zbn.zbc(app).zbd();
        UserApiClient.signedInForTest(null, null);
    }

    private ILoginListener listener() {
        return new ILoginListener() {
            public void loginSuccess(String token, String uuid) { heard.add("loginSuccess"); reported = token; }
            public void loginFail() { heard.add("loginFail"); }
            public void logOut() { heard.add("logOut"); }
        };
    }

    /**
     * Init runs first and heard is cleared so its callbacks are not counted; the policy key set to
     * "Y" lets login pass the policy screen, which LoginScreensTest shows opening when the key is
     * unset.
     */
    private void ready() {
        initSdk();
        heard.clear();
        KeyValueStore.getInstance().putString("prstart_file_init", "prstart_key", "Y", app);
    }

    /** Saves the record as a login does, then the game logs in: the screen that opens. */
    private Intent login(String user, String password, String type) {
        // The record must be saved before the game's login, because that login reads it to decide
        // which screen to open.
        SPGameSdk.GAME_SDK.getAutoLoginLogic().login(app, user, password, type, user);
        SPGameSdk.GAME_SDK.login(game, listener());
        // nextStarted gives null when the game started nothing, which the live-session check
        // relies on.
        return nextStarted(game);
    }

    /** Runs AutoActivity's steps: the 2 s wait, the login reply and the 1 s success step. */
    private AutoActivity run(Intent intent) {
        assertEquals(AutoActivity.class.getName(), intent.getComponent().getClassName());
        AutoActivity auto = Robolectric.buildActivity(AutoActivity.class, intent).setup().get();
        // Nothing is sent before the 2 s wait has passed.
        later(2000);
        // Ends either when the activity gave up early or when the reply filled loginBean; the next
        // 1 s runs the success step, and the activity must be finishing in both cases.
        await(() -> auto.isFinishing() || auto.loginBean != null);
        later(1000);
        assertTrue(auto.isFinishing());
        return auto;
    }

    /**
     * The reply's token must equal both the reported one and the saved one; the tests pass account
     * type 1 for email, 2 for guest, 3 Facebook, 4 Kakao and 5 Google.
     */
    private void assertLoggedIn(AutoActivity auto, int accountType) {
        assertEquals(auto.loginBean.getLogin_token(), reported);
        assertEquals(reported, SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(app));
        assertEquals(accountType, SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(app));
    }

    private void assertOpened(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void emailAutoLoginReportsTheStoredTokenThenALiveSessionReportsItAtOnce() {
        server.addEmailAccount("ann@test.io", "secret1");
        ready();
        Intent intent = login("ann@test.io", Md5Utils.getMD5Str("secret1"), "login");
        // Built by hand rather than through run so the screen can be checked between steps.
        AutoActivity auto = Robolectric.buildActivity(AutoActivity.class, intent).setup().get();
        assertEquals("ann@test.io", ((TextView) auto.findViewById(R.id.sp_txt_auto_account)).getText().toString());
        // The cancel button stays hidden unless init turns on cancel_auto_login, as in the cancel
        // test.
        assertEquals(View.GONE, auto.findViewById(R.id.sp_btn_login_calcel_auto).getVisibility());
        later(2000);
        await(() -> auto.loginBean != null);
        // The reply is in, but the listener hears nothing until the 1 s success step.
        assertTrue(heard.isEmpty());
        later(1000);
        assertEquals(Collections.singletonList("loginSuccess"), heard);
        assertLoggedIn(auto, 1);
        assertTrue(auto.isFinishing());

        // A second game login answers at once from the live session: heard grows to two successes,
        // no screen starts and the server sees only one user/login.
        SPGameSdk.GAME_SDK.login(game, listener());
        assertEquals(2, heard.size());
        assertEquals(auto.loginBean.getLogin_token(), reported);
        assertNull(nextStarted(game));
        assertEquals(1, server.requests().stream().filter("user/login"::equals).count());
    }

    @Test
    public void guestAndSocialRecordsLogInAgainThroughTheirSignIns() {
        ready();
        // A guest record (type "tourist") needs no social sign-in; each social record below
        // succeeds only because its SDK is given a signed-in user just before.
        assertLoggedIn(run(login("guest_1", Md5Utils.getMD5Str("facebook"), "tourist")), 2);

        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb7",
                null, null, null, null, null, null, null));
        assertLoggedIn(run(login("facebook_fb7", "facebook", "facebook")), 3);

        UserApiClient.signedInForTest(new OAuthToken("kakao-token"), new User(42L));
        assertLoggedIn(run(login("kakao_42", "kakao", "kakao")), 4);

        zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.zaa("g9", "google-token",
                null, null, null, null, null, 0L, "g9", new HashSet<>()));
        assertLoggedIn(run(login("google_g9", "google", "google")), 5);
        // One success per record, four in all.
        assertEquals(4, heard.stream().filter("loginSuccess"::equals).count());
    }

    @Test
    public void socialRecordsWithoutASignInOpenTheLoginScreen() {
        ready();
        // A Facebook record with no current token opens LoginActivity straight from the game's
        // login, while Google and Kakao records first go through AutoActivity, which then starts
        // LoginActivity.
        assertOpened(LoginActivity.class, login("facebook_fb7", "facebook", "facebook"));
        for (String type : new String[]{"google", "kakao"}) {
            AutoActivity auto = run(login(type + "_1", type, type));
            assertOpened(LoginActivity.class, nextStarted(auto));
        }
        // No social record without a sign-in ever reaches the server's login.
        assertFalse(server.requests().contains("user/login"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void wrongSavedPasswordShowsTheMessageAndOpensTheLoginScreen() {
        server.addEmailAccount("bob@test.io", "right1");
        ready();
        AutoActivity auto = run(login("bob@test.io", Md5Utils.getMD5Str("wrong1"), "login"));
        assertOpened(LoginActivity.class, nextStarted(auto));
        // The toast shows the server's message; the login token stays an empty string because
        // nothing was saved.
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());
        assertEquals("", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(app));
    }

    @Test
    public void deletedAccountClearsTheSavedLoginAndCloses() {
        server.addEmailAccount("cat@test.io", "secret1");
        server.markDeleted("cat@test.io");
        ready();
        AutoActivity auto = run(login("cat@test.io", Md5Utils.getMD5Str("secret1"), "login"));
        // A deleted account opens no screen, removes the saved record and toasts the deletion text
        // with the support address.
        assertNull(nextStarted(auto));
        assertNull(SPGameSdk.GAME_SDK.getAutoLoginLogic().loadLoginData(app));
        assertTrue(heard.isEmpty());
        assertEquals(app.getString(R.string.user_delete, "support@zaldenia.test"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelStopsThePendingLoginClearsTheRecordAndOpensTheLoginScreen() {
        server.addEmailAccount("dan@test.io", "secret1");
        server.setInitOverrides(Collections.singletonMap("cancel_auto_login", 1));
        ready();
        Intent intent = login("dan@test.io", Md5Utils.getMD5Str("secret1"), "login");
        AutoActivity auto = Robolectric.buildActivity(AutoActivity.class, intent).setup().get();
        later(1000);
        // Clicked at 1 s, before the 2 s step has run.
        auto.findViewById(R.id.sp_btn_login_calcel_auto).performClick();
        // After the click the handler holds no message 2; advancing 5 s must then still bring no
        // success.
        assertFalse(auto.handler.hasMessages(2));
        later(5000);
        assertTrue(auto.isFinishing());
        assertOpened(LoginActivity.class, nextStarted(auto));
        assertNull(SPGameSdk.GAME_SDK.getAutoLoginLogic().loadLoginData(app));
        // The SDK's own copy of the record is cleared as well as the stored one.
        assertNull(SPGameSdk.GAME_SDK.mapLoginData);
        assertTrue(heard.isEmpty());
    }
}
