/*
 * Persists purchase state in its own preferences file: a JSON array of orders keyed by
 * flow_order_id, the pending pre-registration reward as one JSON object, and three string flags.
 * submitOrder is the entry point for a finished purchase: it stores the order first and then hands
 * it to the SDK logic for reporting. Every order write rebuilds the whole array through without,
 * so a given order id appears at most once.
 */
package gamesdk.core.logic.model.purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.network.core.bean.PurchaseRecord;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Paid orders waiting for the server's receipt check (resent by GamePresenter.resendPendingOrders
 * until a reply removes them), the pending pre-registration reward, and the payment flags.
 */
public class OrderCache {
    private static final String FILE = "sp_order", ORDERS = "orders", PENDING_REGISTER = "pending_register",
            PAY_FLAG = "pay_flag", GOOGLE_FLAG = "google_flag", ONE_STORE_FLAG = "one_store_flag";

    /**
     * Gson turns the order maps into JSON trees and back; the map values decide the stored JSON
     * types.
     */
    private final Gson gson = new Gson();

    private SharedPreferences sp(Context context) {
        Context c = context != null ? context : SPGameSdk.GAME_SDK.getApplication();
        return c.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The cached orders, or null when none was ever cached. */
    public JsonArray getOrders() {
        // Passing null to sp falls back to the SDK's application, so these calls need no activity.
        String json = sp(null).getString(ORDERS, "");
        return TextUtils.isEmpty(json) ? null : JsonParser.parseString(json).getAsJsonArray();
    }

    /** Caches an order under its flow_order_id with its paytype, the current user's uuid and the time. */
    public void saveOrder(Map<String, Object> order, String paytype) {
        // An order map must serialise to a JSON object; its extra fields are stored as they are.
        JsonObject entry = gson.toJsonTree(order).getAsJsonObject();
        entry.addProperty("paytype", paytype);
        // The uid is read at save time, so an order carries the account logged in when it was
        // cached.
        entry.addProperty("uid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication()));
        entry.addProperty("orderTime", System.currentTimeMillis());
        // An order without flow_order_id passes null, which matches no stored entry, so it is
        // added beside the others.
        JsonArray orders = without(entry.has("flow_order_id") ? entry.get("flow_order_id").getAsString() : null);
        // A new or replaced order goes to the end, so the array keeps the order of the last saves.
        orders.add(entry);
        sp(null).edit().putString(ORDERS, orders.toString()).apply();
    }

    /** Caches an order together with its signed receipt. */
    public void saveOrder(Map<String, Object> order, String paytype, String originalJson, String signature) {
        // Copied so that the caller's map does not gain the receipt fields.
        Map<String, Object> withReceipt = new HashMap<>(order);
        withReceipt.put("mOriginalJson", originalJson);
        withReceipt.put("mSignature", signature);
        saveOrder(withReceipt, paytype);
    }

    public void removeOrder(String flowOrderId) {
        sp(null).edit().putString(ORDERS, without(flowOrderId).toString()).apply();
    }

    /** Drops every cached order and the pending pre-registration reward. */
    public void clear() {
        sp(null).edit().remove(ORDERS).remove(PENDING_REGISTER).apply();
    }

    private JsonArray without(String flowOrderId) {
        JsonArray orders = getOrders();
        JsonArray kept = new JsonArray();
        if (orders != null) {
            for (JsonElement e : orders) {
                JsonElement id = e.getAsJsonObject().get("flow_order_id");
                // Entries lacking flow_order_id are always kept, also by removeOrder.
                if (id == null || !TextUtils.equals(id.getAsString(), flowOrderId)) {
                    kept.add(e);
                }
            }
        }
        return kept;
    }

    /**
     * A pre-registration reward (an order with no order id): kept as the pending record and sent to
     * the pre-registration check.
     */
    public void submitOrder(Map<String, String> order) {
        // Saved before reporting, so getPendingRegister still finds the reward if the report does
        // not finish.
        sp(null).edit().putString(PENDING_REGISTER, gson.toJson(order)).apply();
        // Copied into a map of Object values, the type reportRegisterData takes.
        SPGameSdk.GAME_SDK.getSpGameSdkLogic().reportRegisterData(new HashMap<String, Object>(order));
    }

    /** A paid order with its receipt (mOriginalJson, mSignature): cached, then sent to the receipt check. */
    public void submitOrder(Map<String, String> order, String paytype) {
        // Cached first, receipt fields included, so that a reply which removes the order finds it
        // already there.
        saveOrder(new HashMap<String, Object>(order), paytype);
        PurchaseRecord record = new PurchaseRecord();
        record.flowOrderId = order.get("flow_order_id");
        record.sdkOrderId = order.get("sdk_order_id");
        record.token = order.get("token");
        record.productId = order.get("product_id");
        record.originalJson = order.get("mOriginalJson");
        record.signature = order.get("mSignature");
        SPGameSdk.GAME_SDK.getSpGameSdkLogic().reportOrderRecord(record, true);
    }

    /** The pending pre-registration reward, or null. */
    public Map<String, Object> getPendingRegister() {
        String json = sp(null).getString(PENDING_REGISTER, "");
        // The TypeToken keeps the generic map type; under Gson's default mapping, numbers come
        // back as Double.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType());
    }

    /** "Y" while a store payment may still need its receipt check, "N" once it ended. */
    public void savePayFlag(Context context, String flag) {
        sp(context).edit().putString(PAY_FLAG, flag).apply();
    }

    public String getPendingFlag(Context context) {
        // "" until a flag was saved.
        return sp(context).getString(PAY_FLAG, "");
    }

    /** Set once a Google Play payment was started on this device; the resume check needs it. */
    public void saveGoogleFlag(Context context, String flag) {
        sp(context).edit().putString(GOOGLE_FLAG, flag).apply();
    }

    public String getGoogleFlag(Context context) {
        return sp(context).getString(GOOGLE_FLAG, "");
    }

    /** Set once a OneStore payment was started on this device; the resume check needs it. */
    public void saveOneStoreFlag(Context context, String flag) {
        sp(context).edit().putString(ONE_STORE_FLAG, flag).apply();
    }

    public String getOneStoreFlag(Context context) {
        return sp(context).getString(ONE_STORE_FLAG, "");
    }

    /** The store's public key from the init info. */
    public String getPublicKey(Context context) {
        InitBean bean = SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(context);
        // A missing init info or key gives "" rather than null.
        return bean == null || bean.getPublic_key() == null ? "" : bean.getPublic_key();
    }
}
