/*
 * Keeps two things in one preferences file: the record used to sign the last account back in
 * automatically, and a JSON array of email addresses, latest first. Saving a login overwrites the
 * record and, for email logins, moves the address to the front of the history with any older copy
 * dropped. Clearing removes only the record, so the history survives logouts. A null context falls
 * back to the SDK's application.
 */
package gamesdk.core.logic.model.autologin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.SPGameSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved auto-login record (the last account and how it signed in) and the history of email
 * accounts offered on the login screen.
 */
public class AutoLoginLogic {
    public static final String LOGIN_TYPE_KEY = "login_type";
    /**
     * Index 0, "login", marks an email account, the only type that feeds the history.
     */
    public static final String[] LOGIN_TYPES = {"login", "facebook", "tourist", "google", "kakao"};

    private static final String FILE = "sp_auto_login", HISTORY = "login_history";
    private static final String USERNAME = "username", PASSWORD = "password", USERNAME_KEY = "username_key";

    private SharedPreferences sp(Context context) {
        Context c = context != null ? context : SPGameSdk.GAME_SDK.getApplication();
        return c.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Saves the account for the next auto login; an email account ("login") also goes first in
     * the history.
     */
    public void login(Context context, String username, String password, String loginType, String usernameKey) {
        sp(context).edit().putString(USERNAME, username).putString(PASSWORD, password)
                .putString(LOGIN_TYPE_KEY, loginType).putString(USERNAME_KEY, usernameKey).apply();
        // Other login types, and email logins without a username, update only the record.
        if (!TextUtils.equals(loginType, LOGIN_TYPES[0]) || TextUtils.isEmpty(username)) {
            return;
        }
        JsonArray updated = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty("email", username);
        updated.add(entry);
        // The older entries follow with this address taken out, so it appears once. Example:
        // history [b, a] and a login with a gives [a, b].
        updated.addAll(historyWithout(context, username));
        sp(context).edit().putString(HISTORY, updated.toString()).apply();
    }

    /** The auto-login record as username / password / username_key / login_type, or null. */
    public Map<String, Object> loadLoginData(Context context) {
        SharedPreferences sp = sp(context);
        // The login type key alone decides whether a record exists; the other fields then read as
        // "" when missing.
        if (!sp.contains(LOGIN_TYPE_KEY)) {
            return null;
        }
        Map<String, Object> data = new HashMap<>();
        data.put(USERNAME, sp.getString(USERNAME, ""));
        data.put(PASSWORD, sp.getString(PASSWORD, ""));
        data.put(USERNAME_KEY, sp.getString(USERNAME_KEY, ""));
        data.put(LOGIN_TYPE_KEY, sp.getString(LOGIN_TYPE_KEY, ""));
        return data;
    }

    public void clearAutoLogin(Context context) {
        sp(context).edit().remove(USERNAME).remove(PASSWORD).remove(LOGIN_TYPE_KEY).remove(USERNAME_KEY).apply();
    }

    /** Drops the auto-login record when it belongs to this account. */
    public void removeLoginRecord(String username) {
        // The null default means a missing username matches only a null argument.
        if (TextUtils.equals(sp(null).getString(USERNAME, null), username)) {
            clearAutoLogin(null);
        }
    }

    /** The history as {"loginData":[{"email":..},..]}, latest first. */
    public JsonObject getLoginData(Context context) {
        JsonObject data = new JsonObject();
        data.add("loginData", history(context));
        return data;
    }

    public void removeLoginData(Context context, String email) {
        sp(context).edit().putString(HISTORY, historyWithout(context, email).toString()).apply();
    }

    private JsonArray historyWithout(Context context, String email) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : history(context)) {
            // Every entry must be an object with an email string; another shape makes this throw.
            if (!TextUtils.equals(e.getAsJsonObject().get("email").getAsString(), email)) {
                kept.add(e);
            }
        }
        return kept;
    }

    private JsonArray history(Context context) {
        String json = sp(context).getString(HISTORY, "");
        // Nothing saved yet reads as an empty array, so the first login starts the history.
        return TextUtils.isEmpty(json) ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }
}
