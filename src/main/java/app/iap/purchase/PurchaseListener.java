/*
 * Callbacks through which the purchase flow reports the owned-list load, each purchase by kind,
 * consumption and any failure.
 */
package app.iap.purchase;

import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

public interface PurchaseListener {
    void onOwnedListLoaded();
    void onNonConsumablePurchased(PurchaseVo purchaseVo);
    void onConsumablePurchased(PurchaseVo purchaseVo);
    void onConsumed(PurchaseVo purchaseVo);
    void onFailure();
}
