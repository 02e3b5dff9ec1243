/*
 * Stores the SDK's device session and the logged-in account in one preferences file and serves
 * values from them. Init info arrives through saveInitInfo as Gson JSON of an InitBean plus an
 * access token; every init getter re-reads and parses it, falling back to an empty bean. Login
 * fields are written together by save and removed by clearLogin, while Facebook, push-token,
 * notice and registration values stay across logouts.
 */
package gamesdk.core.logic.model.token;

import android.content.Context;
import android.content.SharedPreferences;
import gamesdk.core.logic.common.util.ExpiryChecker;

import com.google.gson.Gson;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's session (init info and its access token) and the logged-in account (the login
 * bean's fields and login token), kept in SharedPreferences; the init state is held for the run.
 * A null context falls back to the application.
 */
public class TokenLogic {
    public static final String FACEBOOK_TOKEN = "facebook_token";
    public static final String FACEBOOK_ID = "facebook_id";

    private static final String FILE = "sp_token";
    private static final String INIT_INFO = "init_info", ACCESS_TOKEN = "access_token";
    private static final String LOGIN_TOKEN = "login_token", UUID = "uuid", USERNAME = "username",
            LOGIN_CODE = "login_code", ACCOUNT_TYPE = "account_type", EMAIL = "email", BIND_STATE = "bind_state";
    /**
     * The keys clearLogin removes; a new login field must be listed here too or it survives a
     * logout.
     */
    private static final String[] LOGIN_KEYS = {LOGIN_TOKEN, UUID, USERNAME, LOGIN_CODE, ACCOUNT_TYPE, EMAIL, BIND_STATE};
    /**
     * Counters and tokens outside LOGIN_KEYS, so they are kept across logouts.
     */
    private static final String NOTICE_COUNT = "notice_count", NOTICE_TIME = "notice_time",
            REGISTER_COUNT = "register_count", REGISTER_TIME = "register_time",
            FIREBASE_TOKEN = "firebase_token", FCM_TOKEN_FOR = "fcm_token_";

    private final Gson gson = new Gson();
    /**
     * Held in memory only: every new process starts at 1, so init is due again after a restart
     * even though init info is still stored.
     */
    private int initState = 1;

    private SharedPreferences sp(Context context) {
        Context c = context != null ? context : SPGameSdk.GAME_SDK.getApplication();
        return c.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private String str(Context context, String key) {
        return sp(context).getString(key, "");
    }

    /** Stores a login: its token and the bean's fields. */
    public void save(Context context, String loginToken, LoginBean bean) {
        // A null bean stores nothing and leaves the SDK's login flag untouched.
        if (bean == null) {
            return;
        }
        // All fields go in one editor so they are applied together; account type and bind state
        // are ints and are read back with getInt.
        sp(context).edit().putString(LOGIN_TOKEN, loginToken).putString(UUID, bean.getUuid())
                .putString(USERNAME, bean.getUsername()).putString(LOGIN_CODE, bean.getLogin_code())
                .putInt(ACCOUNT_TYPE, bean.getAccount_type()).putString(EMAIL, bean.getEmail())
                .putInt(BIND_STATE, bean.getBind_state()).apply();
        // The login flag is set as soon as the edit is queued; apply() writes to disk later.
        SPGameSdk.GAME_SDK.setLogin(true);
    }

    /** Stores one value, e.g. FACEBOOK_TOKEN / FACEBOOK_ID. */
    public void save(Context context, String key, String value) {
        // Any key can be written; a string put under ACCOUNT_TYPE or BIND_STATE would make their
        // getInt throw ClassCastException.
        sp(context).edit().putString(key, value).apply();
    }

    /** Forgets the logged-in account; the init info, device and Facebook data stay. */
    public void clearLogin(Context context) {
        SharedPreferences.Editor editor = sp(context).edit();
        for (String key : LOGIN_KEYS) {
            editor.remove(key);
        }
        // The removals are applied as one batch.
        editor.apply();
    }

    public String getLoginToken(Context context) {
        return str(context, LOGIN_TOKEN);
    }

    public String getUuid(Context context) {
        return str(context, UUID);
    }

    public String getAccountName(Context context) {
        return str(context, USERNAME);
    }

    public int getAccountType(Context context) {
        // 0 when no login is stored.
        return sp(context).getInt(ACCOUNT_TYPE, 0);
    }

    public int getBindState(Context context) {
        return sp(context).getInt(BIND_STATE, 0);
    }

    /** The account's bound email, empty until one is bound. */
    public String getToken(Context context) {
        return str(context, EMAIL);
    }

    public void saveEmail(Context context, String email) {
        // Writes the key getToken reads, so the bound email shows at once.
        save(context, EMAIL, email);
    }

    /** The saved Facebook token and id under FACEBOOK_TOKEN / FACEBOOK_ID; empty when none is saved. */
    public Map<String, String> getFacebookLoginInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        String token = str(context, FACEBOOK_TOKEN), id = str(context, FACEBOOK_ID);
        // Both values are needed; one without the other gives an empty map.
        if (!token.isEmpty() && !id.isEmpty()) {
            info.put(FACEBOOK_TOKEN, token);
            info.put(FACEBOOK_ID, id);
        }
        return info;
    }

    /** Stores the init reply and marks init done (see getInitState). */
    public void saveInitInfo(Context context, String accessToken, InitBean initBean) {
        // The bean is kept as JSON and parsed anew by every getter below; the in-memory state
        // turns to 0 at once.
        sp(context).edit().putString(ACCESS_TOKEN, accessToken).putString(INIT_INFO, gson.toJson(initBean)).apply();
        initState = 0;
    }

    public InitBean getInitBean(Context context) {
        String json = str(context, INIT_INFO);
        // Parsed on every call, so each caller gets a fresh bean.
        return json.isEmpty() ? null : gson.fromJson(json, InitBean.class);
    }

    /** The stored init info; an empty one (zeros and nulls) when none is stored. */
    private InitBean init(Context context) {
        InitBean bean = getInitBean(context);
        // A default bean means the getters below never meet null.
        return bean == null ? new InitBean() : bean;
    }

    private static String nonNull(String s) {
        // Null fields become "" so callers can compare or join strings without checks.
        return s == null ? "" : s;
    }

    public String getAccessToken(Context context) {
        return str(context, ACCESS_TOKEN);
    }

    /** 1 while an init is due in this run (before the first and after resetInitState), 0 once saveInitInfo ran. */
    public int getInitState(Context context) {
        // The context is unused; the state lives in this object, not in the preferences.
        return initState;
    }

    public void resetInitState(Context context) {
        // Only the flag changes; the stored init info and access token stay readable.
        initState = 1;
    }

    /** The device uid the init reply gave. */
    public String getUid(Context context) {
        return nonNull(init(context).getUid());
    }

    public String getKakaoKey(Context context) {
        return nonNull(init(context).getKakao_key());
    }

    public String getShareContent(Context context) {
        return nonNull(init(context).getShare_content());
    }

    public int getCancelAutoLoginMode(Context context) {
        return init(context).getCancel_auto_login();
    }

    // login-method switches of the init info: 0 hides the method
    public int facebookLoginState(Context context) {
        return init(context).getFacebook_login();
    }

    public int guestLoginState(Context context) {
        return init(context).getGuest_login();
    }

    public int googleLoginState(Context context) {
        return init(context).getGoogle_login();
    }

    public int kakaoLoginState(Context context) {
        return init(context).getKakao_login();
    }

    public int getNoticeEnabled(Context context) {
        return init(context).getNotice_status();
    }

    public int getNoticeLimit(Context context) {
        return init(context).getNotice_limit();
    }

    public int getNoticeCount(Context context) {
        // 0 until saveNoticeCount runs; nothing here resets it.
        return sp(context).getInt(NOTICE_COUNT, 0);
    }

    public void saveNoticeCount(Context context, int count) {
        sp(context).edit().putInt(NOTICE_COUNT, count).apply();
    }

    public long getNoticeTime(Context context) {
        return sp(context).getLong(NOTICE_TIME, 0);
    }

    public void saveNoticeTime(Context context, long time) {
        sp(context).edit().putLong(NOTICE_TIME, time).apply();
    }

    /**
     * Registrations are counted per day: a count from an earlier day reads as 0, and the register
     * day is the day of that count, today when no registration was made today.
     */
    public int getRegisterCount(Context context) {
        // Example: a count of 3 saved yesterday reads as 0 today, while the stored 3 stays until
        // saveRegisterCount overwrites it. A register time never saved reads as 0, a past day, so
        // the count also reads 0.
        return ExpiryChecker.isSameDay(sp(context).getLong(REGISTER_TIME, 0), getCurrentDay(context)) ? sp(context).getInt(REGISTER_COUNT, 0) : 0;
    }

    public void saveRegisterCount(Context context, int count) {
        sp(context).edit().putInt(REGISTER_COUNT, count).apply();
    }

    /**
     * Kept apart from the count; both must be saved for getRegisterCount to pair them.
     */
    public void saveRegisterTime(Context context, long time) {
        sp(context).edit().putLong(REGISTER_TIME, time).apply();
    }

    public long getRegisterDay(Context context) {
        long time = sp(context).getLong(REGISTER_TIME, 0);
        // The stored time is returned only when it falls today; otherwise the current time, so
        // each new day starts a new register day.
        return ExpiryChecker.isSameDay(time, getCurrentDay(context)) ? time : getCurrentDay(context);
    }

    public long getCurrentDay(Context context) {
        // The current time in milliseconds, not the start of the day; ExpiryChecker compares by
        // calendar day.
        return System.currentTimeMillis();
    }

    public int getMaxRegisterCount(Context context) {
        return init(context).getRegister_limit();
    }

    public String getFirebaseToken(Context context) {
        return str(context, FIREBASE_TOKEN);
    }

    public void saveFirebaseToken(Context context, String token) {
        save(context, FIREBASE_TOKEN, token);
    }

    /** Records that token was uploaded for owner (a user key). */
    public void saveFcmToken(Context context, String token, String owner) {
        // Each owner has its own key, FCM_TOKEN_FOR followed by the owner, so every account keeps
        // its own last uploaded token.
        save(context, FCM_TOKEN_FOR + owner, token);
    }

    /** The token last uploaded for owner (see saveFcmToken). */
    public String getSavedFirebaseToken(Context context, String owner) {
        // "" when nothing was saved for that owner.
        return str(context, FCM_TOKEN_FOR + owner);
    }
}
