/*
 * Tests the LoginActivity screens by driving their fragments: email login and its errors, guest
 * login, registration, the forgotten-password flow, the login history list, and the Facebook,
 * Google and Kakao sign-ins. openLogin runs init, sets the policy key and builds LoginActivity
 * from the intent the game's login started. fill always acts on the fragment then shown in
 * sp_auth_content, so each click that swaps fragments moves the next fill to the new screen.
 * Screens act on a reply only after one second, which awaitSuccess and the later calls advance.
 * signOut logs out of Facebook and clears the Kakao test user after each test.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;
import com.zaldenia.sdk.model.login.AgreementFragment;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.login.ResetCodeFragment;
import com.zaldenia.sdk.model.login.UserPolicyAct;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import app.auth.register.LoginFragment;
import gamesdk.core.logic.common.util.KeyValueStore;
import gamesdk.core.logic.model.autologin.AutoLoginLogic;
import gamesdk.core.logic.model.token.TokenLogic;

import java.util.Map;

public class LoginScreensTest extends SdkTestSupport {

    @After
    public void signOut() {
        LoginManager.getInstance().logOut();
        UserApiClient.signedInForTest(null, null);
    }

    private LoginActivity openLogin() {
        initSdk();
        KeyValueStore.getInstance().putString("prstart_file_init", "prstart_key", "Y", app);
        SPGameSdk.GAME_SDK.login(game, loginListener());
        // Built from the started intent so the screen gets whatever the SDK put in it.
        return Robolectric.buildActivity(LoginActivity.class, nextStarted(game)).setup().get();
    }

    private Fragment top(LoginActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.sp_auth_content);
    }

    /** Fills the shown screen's fields (id, text pairs), then clicks the view id last. */
    private void fill(LoginActivity a, Object... idsTextsClick) {
        View v = top(a).getView();
        // Stops while i + 1 < length, so a lone last id is only clicked: fill(a, et_email, "x",
        // tv_login) has length 3, sets et_email at i = 0 and stops at i = 2; fill(a, tv_register)
        // types nothing.
        for (int i = 0; i + 1 < idsTextsClick.length; i += 2) {
            ((TextView) v.findViewById((Integer) idsTextsClick[i])).setText((String) idsTextsClick[i + 1]);
        }
        v.findViewById((Integer) idsTextsClick[idsTextsClick.length - 1]).performClick();
        // Idling the main looper finishes the click's work and any fragment change before the test
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void emailLogin(LoginActivity a, String email, String password) {
        fill(a, R.id.et_email, email, R.id.et_password, password, R.id.tv_login);
    }

    /** The screens wait a second before they act on a reply. */
    private void awaitSuccess() {
        later(1000);
        await(() -> heard.contains("loginSuccess"));
    }

    private boolean toasted(int text) {
        // Only the latest toast is compared, so each check must follow its own action.
        return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void policyGateMustBeAcceptedBeforeTheLoginScreenOpens() {
        SPGameSdk.GAME_SDK.login(game, loginListener());
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent policy = nextStarted(game);
        assertEquals(UserPolicyAct.class.getName(), policy.getComponent().getClassName());
        // Declining starts nothing, and the next login shows the gate again.
        Robolectric.buildActivity(UserPolicyAct.class, policy).setup().get().findViewById(R.id.tv_policy_decline).performClick();
        assertNull(nextStarted(game));

        SPGameSdk.GAME_SDK.login(game, loginListener());
        Activity gate = Robolectric.buildActivity(UserPolicyAct.class, nextStarted(game)).setup().get();
        // Only accepting lets LoginActivity open.
        gate.findViewById(R.id.tv_policy_agree).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void emailLoginSavesTheLoginAndClosesTheScreen() {
        String uuid = server.addEmailAccount("ann@mail.test", "secret1");
        LoginActivity a = openLogin();
        emailLogin(a, "ann@mail.test", "secret1");
        awaitSuccess();
        // The uuid saved is the one the server gave the account.
        assertEquals(uuid, SPGameSdk.GAME_SDK.getTokenLogic().getUuid(app));
        Map<String, Object> saved = new AutoLoginLogic().loadLoginData(app);
        // The saved record has the email and login type "login", the same form AutoLoginTest
        // saves.
        assertEquals("ann@mail.test/login", saved.get("username") + "/" + saved.get("login_type"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emailLoginRefusesBadInputAndShowsAWrongPassword() {
        server.addEmailAccount("bob@mail.test", "secret2");
        LoginActivity a = openLogin();
        // Empty email, "bob@mail" and an empty password are each refused on the screen, so no
        // user/login request is sent.
        emailLogin(a, "", "x");
        assertTrue(toasted(R.string.sp_error_email_empty));
        emailLogin(a, "bob@mail", "x");
        assertTrue(toasted(R.string.sp_error_email_invalid));
        emailLogin(a, "bob@mail.test", "");
        assertTrue(toasted(R.string.sp_error_password_empty));
        assertFalse(server.requests().contains("user/login"));

        // A wrong password fails the login, shows its message and enables the button again.
        emailLogin(a, "bob@mail.test", "wrong1");
        await(() -> heard.contains("loginFail"));
        assertTrue(toasted(R.string.sp_error_password_invalid));
        assertTrue(a.findViewById(R.id.tv_login).isEnabled());
    }

    @Test
    public void aDeletedAccountsSignInShowsTheDeletionMessage() {
        server.addEmailAccount("del@mail.test", "secret8");
        server.markDeleted("del@mail.test");
        LoginActivity a = openLogin();
        emailLogin(a, "del@mail.test", "secret8");
        String deleted = app.getString(R.string.user_delete, "support@zaldenia.test");
        // A deleted account shows the deletion text with the support address and fails the login.
        await(() -> deleted.equals(ShadowToast.getTextOfLatestToast()) && heard.contains("loginFail"));
        assertTrue(a.findViewById(R.id.tv_login).isEnabled());
    }

    @Test
    public void guestLoginMakesAGuestAccount() {
        LoginActivity a = openLogin();
        fill(a, R.id.tv_freePlay);
        awaitSuccess();
        // Free play gives account type 2 and a record of type "tourist".
        assertEquals(2, SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(app));
        assertEquals("tourist", new AutoLoginLogic().loadLoginData(app).get("login_type"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerOnANewDeviceAfterReadingTheAgreementCreatesTheAccountAndLogsIn() {
        LoginActivity a = openLogin();
        fill(a, R.id.tv_register);
        // Opening the user agreement replaces the register form; after closing it, sign-up uses
        // the email and password typed before.
        fill(a, R.id.et_email, "cat@mail.test", R.id.et_password, "secret3", R.id.tv_user_agreement);
        assertTrue(top(a) instanceof AgreementFragment);
        fill(a, R.id.iv_agreement_close);
        fill(a, R.id.tv_signUp);
        awaitSuccess();
        assertEquals("cat@mail.test", SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(app));
        // The first registration on a device leaves a count of 1.
        assertEquals(1, SPGameSdk.GAME_SDK.getTokenLogic().getRegisterCount(app));
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerRulesAgreeBoxDailyCountAndExistingUser() {
        server.addEmailAccount("dan@mail.test", "secret4");
        LoginActivity a = openLogin();
        fill(a, R.id.tv_register);
        // The agree box starts checked, so this click unchecks it and sign-up is refused.
        fill(a, R.id.et_email, "eve@mail.test", R.id.et_password, "secret5", R.id.cb_agree);
        fill(a, R.id.tv_signUp);
        assertTrue(toasted(R.string.sp_register_agree_error));
        fill(a, R.id.cb_agree);
        // A five-character password is refused, while seven-character "secret5" passes below.
        fill(a, R.id.et_password, "12345", R.id.tv_signUp);
        assertTrue(toasted(R.string.error_password_l));

        TokenLogic tokens = SPGameSdk.GAME_SDK.getTokenLogic();
        // A count of 6 stamped now blocks registration before any request is sent.
        tokens.saveRegisterCount(app, 6);
        tokens.saveRegisterTime(app, System.currentTimeMillis());
        fill(a, R.id.et_password, "secret5", R.id.tv_signUp);
        assertTrue(toasted(R.string.register_error));
        assertFalse(server.requests().contains("user/register"));

        // A time two days back lifts the limit, so the request goes and the server reports the
        // existing user.
        tokens.saveRegisterTime(app, System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
        fill(a, R.id.et_email, "dan@mail.test", R.id.tv_signUp);
        await(() -> toasted(R.string.user_is_exist));
        // Exiting returns to the login fragment.
        fill(a, R.id.fl_exit);
        assertTrue(top(a) instanceof LoginFragment);
    }

    @Test
    public void forgotPasswordMailsACodeAndTheResetPasswordLogsIn() {
        server.addEmailAccount("fay@mail.test", "oldpass1");
        LoginActivity a = openLogin();
        fill(a, R.id.iv_forget_psw);
        // An unknown email gets not_exist_email after the 1 s delay; a known one moves on to
        // ResetCodeFragment.
        fill(a, R.id.et_email, "nobody@mail.test", R.id.tv_submit);
        later(1000);
        await(() -> toasted(R.string.not_exist_email));
        fill(a, R.id.et_email, "fay@mail.test", R.id.tv_submit);
        later(1000);
        await(() -> top(a) instanceof ResetCodeFragment);

        // A wrong code is refused; the code the server mailed resets the password and returns to
        // the login fragment.
        fill(a, R.id.et_code, "000000x", R.id.et_password, "newpass1", R.id.tv_submit);
        await(() -> toasted(R.string.code_is_wrong));
        fill(a, R.id.et_code, server.mailedCode("fay@mail.test"), R.id.tv_submit);
        await(() -> top(a) instanceof LoginFragment);
        // The new password works for a normal email login.
        emailLogin(a, "fay@mail.test", "newpass1");
        awaitSuccess();
    }

    @Test
    public void loginHistoryListsEarlierAccountsAndDeletesOne() {
        server.addEmailAccount("gus@mail.test", "secret6");
        server.addEmailAccount("hal@mail.test", "secret7");
        emailLogin(openLogin(), "gus@mail.test", "secret6");
        awaitSuccess();
        heard.clear();
        // Opened without the game's intent as a second screen.
        emailLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "hal@mail.test", "secret7");
        awaitSuccess();

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View v = top(a).getView();
        // The newest account is filled in already.
        assertEquals("hal@mail.test", ((TextView) v.findViewById(R.id.et_email)).getText().toString());
        fill(a, R.id.fl_email_more);
        ViewGroup list = v.findViewById(R.id.history_list);
        assertEquals(2, list.getChildCount());
        // Deleting an entry removes it from the list and from the saved loginData array.
        list.getChildAt(1).findViewById(R.id.sp_img_login_info_delete).performClick();
        assertEquals(1, list.getChildCount());
        assertEquals(1, new AutoLoginLogic().getLoginData(app).getAsJsonArray("loginData").size());
    }

    @Test
    public void facebookSignInGoesToTheServerAndACancelLeavesTheScreenUsable() {
        LoginActivity a = openLogin();
        fill(a, R.id.login_facebook_linearlayout);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // A cancelled Facebook result leaves the button enabled for another try.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.findViewById(R.id.login_facebook_linearlayout).isEnabled());

        fill(a, R.id.login_facebook_linearlayout);
        started = shadowOf(a).getNextStartedActivityForResult();
        // what FacebookActivity hands back for its request after a sign-in
        LoginClient.Request request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token's user id 1002 becomes the account name facebook_1002 once the server accepts
        // it.
        AccessToken token = new AccessToken("fb-token", request.getApplicationId(), "1002", request.getPermissions(),
                null, null, null, null, null, null);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(
                "com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));
        await(() -> heard.contains("loginSuccess"));
        assertEquals("facebook_1002", SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(app));
    }

    @Test
    public void googleSignInGoesToTheServerAndAFailureLeavesTheScreenUsable() throws Exception {
        LoginActivity a = openLogin();
        fill(a, R.id.login_gp);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                started.intent.getComponent().getClassName());
        // A cancelled Google result shows user_login_fail and enables the button again.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(toasted(R.string.user_login_fail));
        assertTrue(a.findViewById(R.id.login_gp).isEnabled());

        fill(a, R.id.login_gp);
        started = shadowOf(a).getNextStartedActivityForResult();
        // The account handed back has id g-77, expiring an hour from now, and becomes account name
        // google_g-77.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-77\",\"tokenId\":\"id-token\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\","
                + "\"obfuscatedIdentifier\":\"o77\",\"grantedScopes\":[]}");
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        await(() -> heard.contains("loginSuccess"));
        assertEquals("google_g-77", SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(app));
    }

    @Test
    public void kakaoSignInGoesToTheServerAndAFailureLeavesTheScreenUsable() {
        PackageInfo talk = new PackageInfo();
        talk.packageName = "com.kakao.talk";
        // Installing KakaoTalk makes the Kakao line visible.
        shadowOf(app.getPackageManager()).installPackage(talk);
        LoginActivity a = openLogin();
        assertEquals(View.VISIBLE, a.findViewById(R.id.kakao_line).getVisibility());
        // With no signed-in Kakao user the click shows kakao_login_fail_tips and enables the
        // button again.
        fill(a, R.id.login_kakao);
        assertTrue(toasted(R.string.kakao_login_fail_tips));
        assertTrue(a.findViewById(R.id.login_kakao).isEnabled());

        // With user 77 signed in, the login succeeds as kakao_77 and saves a record of type
        // "kakao".
        UserApiClient.signedInForTest(new OAuthToken("kakao-token"), new User(77L));
        fill(a, R.id.login_kakao);
        await(() -> heard.contains("loginSuccess"));
        assertEquals("kakao_77", SPGameSdk.GAME_SDK.getTokenLogic().getAccountName(app));
        assertEquals("kakao", new AutoLoginLogic().loadLoginData(app).get("login_type"));
    }
}
