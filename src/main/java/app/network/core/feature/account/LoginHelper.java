/*
 * Starts third-party sign-in and feeds the result into the SDK's login call. facebookLogin
 * registers a Facebook callback and launches the read-permission login; googleLogin launches
 * Google's sign-in intent, and onActivityResult turns the returned account into params. Both paths
 * end in login, which needs a presenter set by setPresenter or facebookLogin. Without one, or on
 * any provider error, fail hides the presenter's dialog and shows the login-fail toast, using
 * context, the activity of the last facebookLogin or googleLogin call.
 */
package app.network.core.feature.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.fragment.CommonFragment;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.auth.register.LoginFragment;
import gamesdk.core.logic.common.util.Logger;
import gamesdk.core.logic.common.util.ToastUtils;
import gamesdk.core.logic.model.autologin.AutoLoginLogic;
import gamesdk.core.logic.model.token.TokenLogic;

/**
 * Facebook and Google sign-in for LoginFragment: the provider's token goes to the server through
 * presenter.login ("facebookResult" / "googleResult"), whose reply LoginFragment handles.
 */
public class LoginHelper {
    /**
     * Request code for Google's sign-in screen; onActivityResult ignores every other code.
     */
    public static final int RC_GOOGLE_SIGN_IN = 9001;
    private CommonPresenter presenter;
    private CallbackManager callbackManager;
    private Context context;

    public void setPresenter(CommonPresenter presenter) {
        this.presenter = presenter;
    }

    /** Runs through the fragment's activity result registry: the reply reaches callbackManager directly. */
    public void facebookLogin(Activity activity, CommonPresenter presenter, final CommonFragment<?> fragment) {
        this.presenter = presenter;
        this.context = activity;
        // A fresh CallbackManager each call, passed to logInWithReadPermissions below so that its
        // registered callback receives this login's result.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                TokenLogic tokenLogic = SPGameSdk.GAME_SDK.getTokenLogic();
                // The Facebook token and user id are saved through TokenLogic before the server
                // call, so they stay saved even if the server login then fails.
                tokenLogic.save(context, TokenLogic.FACEBOOK_TOKEN, token.getToken());
                tokenLogic.save(context, TokenLogic.FACEBOOK_ID, token.getUserId());
                Map<String, Object> params = new HashMap<>();
                params.put("facebook_token", token.getToken());
                params.put("facebook_id", token.getUserId());
                params.put("login_type", AutoLoginLogic.LOGIN_TYPES[1]);
                login(params, "facebookResult");
            }

            @Override
            public void onCancel() {
                // A cancel only hides the fragment's dialog, with no toast, unlike the error
                // paths.
                fragment.dismissDialog();
            }

            @Override
            public void onError(FacebookException error) {
                Logger.error("facebook login: " + error);
                fail();
            }
        });
        // A launch that throws is handled like a callback error.
        try {
            LoginManager.getInstance().logInWithReadPermissions(fragment, callbackManager,
                    Collections.singletonList("public_profile"));
        } catch (Exception e) {
            Logger.error("facebook login: " + e);
            fail();
        }
    }

    /** The reply arrives in the activity's onActivityResult, which LoginActivity hands to LoginFragment. */
    public void googleLogin(Activity activity) {
        context = activity;
        try {
            activity.startActivityForResult(GoogleSignIn.getClient(activity, googleOptions(activity))
                    .getSignInIntent(), RC_GOOGLE_SIGN_IN);
        } catch (Exception e) {
            Logger.error("google login: " + e);
            fail();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes return without touching any state.
        if (requestCode != RC_GOOGLE_SIGN_IN) return;
        try {
            // getResult(Exception.class) rethrows the sign-in task's failure, a cancelled sign-in
            // included, so every unsuccessful reply goes through fail.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(Exception.class);
            Map<String, Object> params = new HashMap<>();
            // The id token is null when none was requested, for example when googleOptions found
            // no web client id; it is then sent as "" rather than left out.
            params.put("auth_token", account.getIdToken() == null ? "" : account.getIdToken());
            params.put("google_id", account.getId());
            params.put("login_type", AutoLoginLogic.LOGIN_TYPES[3]);
            login(params, "googleResult");
        } catch (Exception e) {
            Logger.error("google login: " + e);
            fail();
        }
    }

    /** Rows of the saved emails under the email field; a row fills the field, its delete button goes to LoginFragment. */
    public void showLoginHistory(Context ctx, final EditText edEmail, final EditText edPassword, LinearLayout linearEmail,
                                 JsonObject loginJson, final LoginFragment fragment, final LinearLayout listHistory) {
        // Cleared first, so repeated calls rebuild the list instead of appending to it.
        listHistory.removeAllViews();
        JsonArray array = loginJson != null && loginJson.has("loginData") ? loginJson.getAsJsonArray("loginData") : null;
        // With no saved emails, the panel is hidden and the fragment is told the history is
        // closed, the same end state as after picking a row.
        if (array == null || array.size() == 0) {
            listHistory.setVisibility(View.GONE);
            fragment.setHistoryOpen(false);
            return;
        }
        for (int i = 0; i < array.size(); i++) {
            JsonObject item = array.get(i).getAsJsonObject();
            // Each loginData entry must be an object carrying an email string.
            final String email = item.get("email").getAsString();
            View row = LayoutInflater.from(ctx).inflate(R.layout.sp_item_login_history, listHistory, false);
            ((TextView) row.findViewById(R.id.tv_history_email)).setText(email);
            View delete = row.findViewById(R.id.sp_img_login_info_delete);
            // The whole entry is set as the delete button's tag, and LoginFragment is its click
            // listener, so the fragment receives the entry through the clicked view.
            delete.setTag(item);
            delete.setOnClickListener(fragment);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edEmail.setText(email);
                    edEmail.setSelection(email.length());
                    // The password is cleared rather than filled in, so the user types it for the
                    // picked email.
                    edPassword.setText(null);
                    listHistory.removeAllViews();
                    listHistory.setVisibility(View.GONE);
                    fragment.setHistoryOpen(false);
                }
            });
            listHistory.addView(row);
        }
        listHistory.setVisibility(View.VISIBLE);
    }

    /** Signs out of Facebook and Google, so the next login asks the provider again. */
    public static void clearLogin(Context context) {
        // Each provider is signed out in its own try, so a failure in one still lets the other
        // run.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Logger.error("facebook logout: " + e);
        }
        try {
            GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        } catch (Exception e) {
            Logger.error("google logout: " + e);
        }
    }

    /** Asks for an id token when the game provides its web client id (default_web_client_id). */
    private static GoogleSignInOptions googleOptions(Context context) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // getIdentifier returns 0 when the game defines no such string; then no id token is
        // requested.
        int id = context.getResources().getIdentifier("default_web_client_id", "string", context.getPackageName());
        if (id != 0) builder.requestIdToken(context.getString(id));
        return builder.build();
    }

    private void login(Map<String, Object> params, String type) {
        // No presenter means no server call; googleLogin never sets one, so the Google path relies
        // on an earlier setPresenter.
        if (presenter == null) {
            fail();
            return;
        }
        presenter.login(params, type);
    }

    private void fail() {
        // Both null checks are needed because fail also runs when no presenter was ever set.
        if (presenter != null && presenter.iView != null) presenter.iView.dismissDialog();
        ToastUtils.show(context, R.string.user_login_fail);
    }
}
