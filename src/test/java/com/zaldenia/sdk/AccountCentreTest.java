/*
 * Robolectric tests of the account centre: each test logs in through the shared test support,
 * opens the user screen through the SDK, then drives the started activities by clicking views,
 * typing into fields and reading toasts. Server calls go to a test server whose recorded requests,
 * mailed codes and deleted accounts the tests check. Asynchronous steps are waited out with await
 * and later, and open checks that an intent names the expected activity before building it.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.user.ChagePasswordActivity;
import com.zaldenia.sdk.model.user.SettingDataAct;
import com.zaldenia.sdk.model.user.UserActivity;
import com.zaldenia.sdk.model.user.UserDeleteActivity;

import app.ui.bindemail.BindEmailActivity;
import app.util.Md5Utils;
import gamesdk.core.logic.common.util.KeyValueStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountCentreTest extends SdkTestSupport {
    /**
     * The SDK is a single shared object, so state such as isLogin carries between calls in one
     * test.
     */
    private final SPGameSdk sdk = SPGameSdk.GAME_SDK;

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Null means the last action started no activity.
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private UserActivity openUser() {
        sdk.openUser(game);
        // The intent openUser started from the game activity.
        return open(UserActivity.class, nextStarted(game));
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private Fragment tips(UserActivity user) {
        // The logout tips dialog is a fragment with this tag; null when it was not shown.
        return user.getSupportFragmentManager().findFragmentByTag("logoutTips");
    }

    private String toast() {
        // Only the latest toast is seen, so each assertion must follow the action that raised it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openUserWithoutLoginRunsAutoLoginOrTellsToInit() {
        sdk.openUser(game);
        // Before any login, openUser starts nothing and only shows the init-failure toast.
        assertEquals(app.getString(R.string.login_init_fail_tips), toast());
        assertNull(nextStarted(game));
        loginAsEmail("a@x.test", "secret1");
        sdk.isLogin = false; // the game starts again: the saved account is signed in anew
        // With the in-memory login gone, openUser falls back to the saved record and starts
        // AutoActivity with that username.
        sdk.mapLoginData = null;
        sdk.openUser(game);
        Intent auto = nextStarted(game);
        assertEquals(AutoActivity.class.getName(), auto.getComponent().getClassName());
        assertEquals("a@x.test", auto.getBundleExtra("bundle").getString("username"));
    }

    @Test
    public void guestLogoutAsksFirstThenEndsTheSession() {
        loginAsGuest();
        UserActivity user = openUser();
        assertEquals(app.getString(R.string.sp_guest), text(user, R.id.tv_amountCenter));
        assertEquals(app.getString(R.string.sp_accountCenter_status_freePlaying), text(user, R.id.tv_bindStatus));
        click(user, R.id.tv_logoutAccount);
        await(() -> tips(user) != null);
        // Showing the tips alone must not send the logout request; only the confirm button does.
        assertFalse(server.requests().contains("user/logout"));
        tips(user).getView().findViewById(R.id.tv_tips_logout).performClick();
        await(() -> server.requests().contains("user/logout"));
        // Waits so the logout callback has run before the state checks.
        later(1000);
        assertTrue(heard.contains("logOut"));
        assertFalse(sdk.isLogin);
        // Logout also drops the auto-login record and closes the user centre.
        assertNull(sdk.getAutoLoginLogic().loadLoginData(app));
        assertTrue(user.isFinishing());
    }

    @Test
    public void guestTipsBindLeadsToEmailBinding() {
        loginAsGuest();
        UserActivity user = openUser();
        click(user, R.id.tv_logoutAccount);
        await(() -> tips(user) != null);
        tips(user).getView().findViewById(R.id.tv_tips_bind).performClick();
        // The tips' bind button keeps the session logged in and starts the bind flow.
        assertEquals(UserbindEmailActivity.class.getName(), nextStarted(user).getComponent().getClassName());
        assertTrue(sdk.isLogin);
        click(user, R.id.tv_email_bind); // the centre's own bind goes straight to the email step
        FragmentActivity host = open(UserbindEmailActivity.class, nextStarted(user));
        assertNotNull(host.findViewById(R.id.et_email));
    }

    @Test
    public void emailAccountShowsBoundAndLogsOutAtOnce() {
        loginAsEmail("a@x.test", "secret1");
        UserActivity user = openUser();
        // An email login counts as bound and shows the address in brackets.
        assertEquals(app.getString(R.string.sp_accountCenter_status_isBinding), text(user, R.id.tv_bindStatus));
        assertEquals("(a@x.test)", text(user, R.id.tv_email_accout));
        assertTrue(sdk.isEmailBind());
        click(user, R.id.tv_logoutAccount);
        await(() -> server.requests().contains("user/logout"));
        later(1000);
        assertTrue(heard.contains("logOut"));
        // Bound accounts get no tips dialog; logout starts at once.
        assertNull(tips(user));
    }

    @Test
    public void guestBindsEmailWithTheMailedCode() {
        // An address already in use, for the already-bound case below.
        server.addEmailAccount("taken@x.test", "secret1");
        loginAsGuest();
        assertFalse(sdk.isEmailBind());
        sdk.openEmailBind(game, null);
        FragmentActivity host = open(UserbindEmailActivity.class, nextStarted(game));
        click(host, R.id.tv_register);
        // The register tab brings in the email field asynchronously.
        await(() -> host.findViewById(R.id.et_email) != null);
        // Empty, malformed and taken addresses are each rejected by a toast before a valid one
        // goes through.
        click(host, R.id.tv_submit);
        assertEquals(app.getString(R.string.sp_error_email_empty), toast());
        type(host, R.id.et_email, "not-an-email");
        click(host, R.id.tv_submit);
        assertEquals(app.getString(R.string.sp_error_email_invalid), toast());
        type(host, R.id.et_email, "taken@x.test");
        click(host, R.id.tv_submit);
        later(1000);
        // await polls because the taken check waits for the server's reply.
        await(() -> app.getString(R.string.email_already_bind).equals(toast()));
        type(host, R.id.et_email, "b@x.test");
        click(host, R.id.tv_submit);
        await(() -> server.mailedCode("b@x.test") != null);
        later(1000);
        // The bind screen starts only after the code was mailed and the delay passed.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        BindEmailActivity bind = open(BindEmailActivity.class, nextStarted(host));
        assertEquals("b@x.test", text(bind, R.id.et_email));
        EditText password = bind.findViewById(R.id.et_password);
        click(bind, R.id.iv_password_eye);
        // The eye button toggles the password field between plain text and masked.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType() & InputType.TYPE_MASK_CLASS);
        click(bind, R.id.iv_password_eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(bind, R.id.et_code, server.mailedCode("b@x.test"));
        // A three-letter password is rejected as too short before any request.
        type(bind, R.id.et_password, "abc");
        click(bind, R.id.tv_submit);
        assertEquals(app.getString(R.string.error_password_l), toast());
        type(bind, R.id.et_password, "secret2");
        click(bind, R.id.tv_submit);
        await(bind::isFinishing);
        assertTrue(sdk.isEmailBind());
        UserActivity user = openUser();
        assertEquals(app.getString(R.string.sp_accountCenter_status_isBinding), text(user, R.id.tv_bindStatus));
        // After binding, the centre shows the email as the account name, and its email button now
        // leads to password change.
        assertEquals("b@x.test", text(user, R.id.tv_amountCenter));
        click(user, R.id.tv_email_bind);
        assertEquals(ChagePasswordActivity.class.getName(), nextStarted(user).getComponent().getClassName());
    }

    @Test
    public void changedPasswordLogsIn() {
        loginAsEmail("a@x.test", "secret1");
        UserActivity user = openUser();
        click(user, R.id.tv_email_bind);
        ChagePasswordActivity change = open(ChagePasswordActivity.class, nextStarted(user));
        type(change, R.id.et_old_password, "secret1");
        // Five characters are still too short; the six-character password below passes the length
        // check.
        type(change, R.id.et_password, "new12");
        click(change, R.id.tv_submit);
        assertEquals(app.getString(R.string.error_password_l), toast());
        type(change, R.id.et_old_password, "wrong11");
        type(change, R.id.et_password, "new123");
        click(change, R.id.tv_submit);
        // With the length accepted, the wrong old password is rejected by the server.
        await(() -> app.getString(R.string.sp_error_password_invalid).equals(toast()));
        type(change, R.id.et_old_password, "secret1");
        click(change, R.id.tv_submit);
        await(change::isFinishing);
        assertEquals(app.getString(R.string.password_change_success), toast());
        // The saved auto-login record now holds the MD5 of the new password, and signing in with
        // it works.
        assertEquals(Md5Utils.getMD5Str("new123"), sdk.getAutoLoginLogic().loadLoginData(app).get("password"));
        emailSignIn(new Intent(app, LoginActivity.class), "a@x.test", "new123");
    }

    @Test
    public void deleteAccountIsAskedOnce() {
        loginAsEmail("a@x.test", "secret1");
        UserActivity user = openUser();
        click(user, R.id.tv_delete_user);
        UserDeleteActivity delete = open(UserDeleteActivity.class, nextStarted(user));
        click(delete, R.id.tv_delete_confirm);
        await(delete::isFinishing);
        assertTrue(server.isDeleted("a@x.test"));
        // A second delete is refused with an alert toast and starts no screen.
        click(user, R.id.tv_delete_user);
        assertEquals(app.getString(R.string.sp_cancleAccount_Alert), toast());
        assertNull(nextStarted(user));
    }

    @Test
    public void threeQuickTapsOpenTheSettingList() {
        loginAsGuest();
        UserActivity user = openUser();
        click(user, R.id.fb_copy);
        click(user, R.id.fb_copy);
        user.setLastClickTime(System.currentTimeMillis() - 2500); // a pause restarts the count
        click(user, R.id.fb_copy);
        click(user, R.id.fb_copy);
        // Two taps after the pause do not reach three, so nothing opens yet; the next tap does.
        assertNull(nextStarted(user));
        click(user, R.id.fb_copy);
        SettingDataAct list = open(SettingDataAct.class, nextStarted(user));
        RecyclerView rv = list.findViewById(R.id.rv_setting);
        // The setting list is filled as soon as it opens.
        assertTrue(rv.getAdapter().getItemCount() > 0);
    }

    @Test
    public void gameLogOutEndsTheSessionEvenWhenTheServerFails() {
        loginAsEmail("a@x.test", "secret1");
        sdk.logOut(game);
        await(() -> heard.contains("logOut"));
        assertTrue(server.requests().contains("user/logout"));
        assertFalse(sdk.isLogin);
        assertNull(sdk.getAutoLoginLogic().loadLoginData(app));
        heard.clear();
        loginAsGuest();
        // The next server request fails; logOut still ends the session locally and empties the
        // login token.
        server.failNext(1);
        sdk.logOut(game);
        await(() -> heard.contains("logOut"));
        assertFalse(sdk.isLogin);
        assertEquals("", sdk.getTokenLogic().getLoginToken(app));
    }
}
