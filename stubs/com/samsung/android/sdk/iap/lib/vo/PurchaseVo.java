// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.vo;

import com.google.gson.JsonObject;

/** A paid purchase. getJsonString() is its receipt. */
public class PurchaseVo extends BaseVo {
    private final String purchaseId;
    private final String paymentId;
    private final String orderId;
    private final String passThroughParam;
    private final String jsonString;

    public PurchaseVo(String itemId, String purchaseId, String paymentId, String orderId,
                      String passThroughParam, String purchaseDate) {
        super(itemId);
        this.purchaseId = purchaseId;
        this.paymentId = paymentId;
        this.orderId = orderId;
        this.passThroughParam = passThroughParam;
        // Here the receipt is assembled from the constructor's arguments with a fixed consumable
        // flag, whereas the library returns the JSON record the store sent.
        this.jsonString = receipt(itemId, purchaseId, paymentId, orderId, passThroughParam, purchaseDate);
    }

    private static String receipt(String itemId, String purchaseId, String paymentId, String orderId,
                                  String passThroughParam, String purchaseDate) {
        JsonObject json = new JsonObject();
        json.addProperty("itemId", itemId);
        json.addProperty("purchaseId", purchaseId);
        json.addProperty("paymentId", paymentId);
        json.addProperty("orderId", orderId);
        json.addProperty("passThroughParam", passThroughParam);
        json.addProperty("purchaseDate", purchaseDate);
        json.addProperty("consumable", true);
        return json.toString();
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public String getJsonString() {
        return jsonString;
    }
}
