// Stand-in for the ONE store IAP SDK (not served by any registry): only the calls this SDK makes.
package com.gaa.sdk.iap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** A purchase: its receipt (originalJson, signed by signature); the getters read the receipt. */
public class PurchaseData {
    private final String originalJson;
    private final String signature;
    private final JsonObject json;
    private final boolean acknowledged;

    public PurchaseData(String originalJson, String signature) {
        this(originalJson, signature, false);
    }

    PurchaseData(String originalJson, String signature, boolean acknowledged) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = JsonParser.parseString(originalJson).getAsJsonObject();
        this.acknowledged = acknowledged || "1".equals(get("acknowledgeState"));
    }

    private String get(String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return get("orderId");
    }

    public String getProductId() {
        return get("productId");
    }

    public String getPurchaseId() {
        return get("purchaseId");
    }

    public String getPurchaseToken() {
        return get("purchaseToken");
    }

    public String getDeveloperPayload() {
        return get("developerPayload");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
