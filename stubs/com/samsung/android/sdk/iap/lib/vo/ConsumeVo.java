// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.vo;

/** One consumed purchase. Status code 0 means consumed. */
public class ConsumeVo {
    private final String purchaseId;
    private final int statusCode;

    public ConsumeVo(String purchaseId, int statusCode) {
        this.purchaseId = purchaseId;
        this.statusCode = statusCode;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
