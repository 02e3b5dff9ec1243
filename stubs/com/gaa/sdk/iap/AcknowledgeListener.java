// Stand-in for the ONE store IAP SDK (not served by any registry): only the calls this SDK makes.
package com.gaa.sdk.iap;

public interface AcknowledgeListener {
    void onAcknowledgeResponse(IapResult iapResult, PurchaseData purchaseData);
}
