// Stand-in for the ONE store IAP SDK (not served by any registry): only the calls this SDK makes.
package com.gaa.sdk.iap;

public interface IapResultListener {
    void onResponse(IapResult iapResult);
}
