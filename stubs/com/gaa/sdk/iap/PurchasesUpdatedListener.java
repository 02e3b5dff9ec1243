// Stand-in for the ONE store IAP SDK (not served by any registry): only the calls this SDK makes.
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** After a purchase flow: the paid purchases, or an empty list with the failure. */
    void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases);
}
