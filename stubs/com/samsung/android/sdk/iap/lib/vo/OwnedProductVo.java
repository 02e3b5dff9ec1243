// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.vo;

/** A bought item the account still owns (not consumed yet). */
public class OwnedProductVo extends BaseVo {
    private final String purchaseId;
    private final String passThroughParam;

    public OwnedProductVo(PurchaseVo purchase) {
        super(purchase.getItemId(), purchase.getItemName(), purchase.getIsConsumable(), purchase.getJsonString());
        this.purchaseId = purchase.getPurchaseId();
        this.passThroughParam = purchase.getPassThroughParam();
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }
}
