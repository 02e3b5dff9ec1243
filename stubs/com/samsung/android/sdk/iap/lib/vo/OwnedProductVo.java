// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.vo;

/** A bought item the account still owns (not consumed yet). */
public class OwnedProductVo extends BaseVo {
    private final String purchaseId;

    /**
     * The library builds this from the store's JSON.
     */
    public OwnedProductVo(PurchaseVo purchase) {
        super(purchase.getItemId());
        this.purchaseId = purchase.getPurchaseId();
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
