/*
 * Builds a request signature from a JSON body and an app key: entries other than "sign" and JSON
 * nulls are flattened to strings, ordered by key through a TreeMap, joined as key=value pairs
 * ending in the key part, and hashed with Md5Utils.
 */
package gamesdk.core.logic.common.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import app.util.Md5Utils;

/** Request signing: md5 of "k1=v1&k2=v2&...&key=APP_KEY" over the body's keys in sorted order, "sign" and nulls left out. */
public class ParamsEncryptionUtils {

    public String sign(JsonObject body, String appKey) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            JsonElement v = e.getValue();
            if ("sign".equals(e.getKey()) || v == null || v.isJsonNull()) continue;
            // Primitives give their bare text, so a string carries no quotes, while objects and
            // arrays give their JSON text. Example: {"b":2,"a":"x"} with key K hashes
            // "a=x&b=2&key=K".
            sorted.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(appKey == null ? "" : appKey);
        return Md5Utils.getMD5Str(sb.toString());
    }
}
