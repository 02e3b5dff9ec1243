/*
 * Builds every request body the same way. The caller's params are converted with the shared Gson.
 * app_id, game_id, sdk_version and package_name are added only where the caller left them out and
 * the value is non-null. The signature is then computed over that body. Caller keys therefore win
 * over the common fields.
 */
package app.network.core.params;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;

import java.util.Map;

/** Builds the JSON request body: the caller's params, the common app fields, and "sign". */
public class ParamsBuilder {

    public static JsonObject build(Map<String, ?> params) {
        return buildWithExtra(params, null);
    }

    /** The init request: the same body; it is sent before any login, so it carries no user fields. */
    public static JsonObject buildInit(Map<String, ?> params) {
        return buildWithExtra(params, null);
    }

    /** extra (receipt data and the like) is added to the body after signing, so it is not signed. */
    public static JsonObject buildWithExtra(Map<String, ?> params, Map<String, ?> extra) {
        Gson gson = HttpConfig.HttpConfig.getGson();
        JsonObject body = new JsonObject();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) body.add(e.getKey(), gson.toJsonTree(e.getValue()));
        }
        ConfigManager.SdkParam sdk = ConfigManager.CONFIG_MANAGER.getSdkParam();
        addIfAbsent(body, "app_id", sdk.getmAppID());
        addIfAbsent(body, "game_id", sdk.getGameId());
        addIfAbsent(body, "sdk_version", sdk.getVersionName());
        Context app = SPGameSdk.GAME_SDK.getApplication();
        if (app != null) addIfAbsent(body, "package_name", app.getPackageName());
        // Signing sees every field added so far and none of extra; sign itself is added only after
        // the signature is computed, so it is not part of the signed data, and a caller's own sign
        // key is replaced.
        body.addProperty("sign", SPGameSdk.GAME_SDK.getParamsEncryptionUtils().sign(body, sdk.getAppKey()));
        if (extra != null) {
            // extra is added last, so an extra key with the same name as a signed field replaces
            // that field's value after signing.
            for (Map.Entry<String, ?> e : extra.entrySet()) body.add(e.getKey(), gson.toJsonTree(e.getValue()));
        }
        return body;
    }

    private static void addIfAbsent(JsonObject body, String key, String value) {
        if (!body.has(key) && value != null) body.addProperty(key, value);
    }
}
