/*
 * Sets up a billing client listener that works without a purchase screen and finishes the store
 * purchases the client reports to it. initialize reads the public key from the SDK purchasing
 * logic and, only when the key is non-empty, hands it to PurchaseVerifier and creates the client
 * with this object as its listener. onPurchasesUpdated consumes each purchase whose signature
 * verifies. The consume and acknowledge callbacks save the order through the purchasing logic
 * under "onepay" and then end the connection. The cancel, update-required and error callbacks only
 * close the connection.
 */
package app.sdk.core.feature.onestore;

import android.app.Activity;
import android.text.TextUtils;

import app.sdk.core.base.billing.BillingClient;
import app.sdk.core.base.billing.PurchaseVerifier;
import gamesdk.core.logic.common.util.Logger;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
import com.zaldenia.sdk.SPGameSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneStoreInitializer implements BillingClient.Listener {
    /**
     * Stays null until initialize finds a public key. onAcknowledgeFinished and onPurchasesUpdated
     * use it without a null check, so they depend on initialize having created it.
     */
    public BillingClient client;

    @Override
    public void onSetupFinished() {

    }

    @Override
    public void onConsumeFinished(PurchaseData purchaseData, IapResult iapResult) {

        Logger.log("one pay json onConsumeFinished" + purchaseData.getOriginalJson());

        Map<String, Object> sdkParams = new HashMap<>();
        // An empty payload or product id returns before anything is saved.
        if (TextUtils.isEmpty(purchaseData.getDeveloperPayload())) {
            return;
        }
        sdkParams.put("sdk_order_id", purchaseData.getDeveloperPayload());
        if (TextUtils.isEmpty(purchaseData.getProductId())) {
            return;
        }
        sdkParams.put("product_id", purchaseData.getProductId());
        sdkParams.put("flow_order_id", purchaseData.getOrderId());
        sdkParams.put("token", purchaseData.getPurchaseToken());
        sdkParams.put("purchase_id", purchaseData.getPurchaseId());

        Map<String, Object> purchaseReceipt = new HashMap<>();
        purchaseReceipt.put("mOriginalJson", purchaseData.getOriginalJson());
        purchaseReceipt.put("mSignature", purchaseData.getSignature());
        if (SPGameSdk.GAME_SDK.getPurchasingLogic() != null) {
            // The order is saved with the raw purchase JSON and its signature under the "onepay"
            // channel, but only when the SDK has purchasing logic.
            SPGameSdk.GAME_SDK.getPurchasingLogic().saveOrder(sdkParams, "onepay", purchaseData.getOriginalJson(), purchaseData.getSignature());
        }
        if (client != null) {
            client.endConnection();
        }

    }

    @Override
    public void onUpdateRequired() {
        if (client != null) {
            client.endConnection();
        }
    }

    @Override
    public void onAcknowledgeFinished(PurchaseData purchaseData, IapResult iapResult) {

        Logger.log("one pay json onAcknowledgeFinished" + purchaseData.getOriginalJson());
        // This query runs before the payload checks, so it happens even when the checks below
        // return early.
        client.queryPurchases(PurchaseClient.ProductType.INAPP);
        Map<String, Object> sdkParams = new HashMap<>();
        if (TextUtils.isEmpty(purchaseData.getDeveloperPayload())) {
            return;
        }
        sdkParams.put("sdk_order_id", purchaseData.getDeveloperPayload());
        if (TextUtils.isEmpty(purchaseData.getProductId())) {
            return;
        }
        sdkParams.put("product_id", purchaseData.getProductId());
        sdkParams.put("flow_order_id", purchaseData.getOrderId());
        sdkParams.put("token", purchaseData.getPurchaseToken());
        sdkParams.put("purchase_id", purchaseData.getPurchaseId());

        Map<String, Object> purchaseReceipt = new HashMap<>();
        purchaseReceipt.put("mOriginalJson", purchaseData.getOriginalJson());
        purchaseReceipt.put("mSignature", purchaseData.getSignature());
        if (SPGameSdk.GAME_SDK.getPurchasingLogic() != null) {
            SPGameSdk.GAME_SDK.getPurchasingLogic().saveOrder(sdkParams, "onepay", purchaseData.getOriginalJson(), purchaseData.getSignature());
        }
        if (client != null) {
            client.endConnection();
        }
    }

    @Override
    public void onPurchaseCancelled() {
        if (client != null) {
            client.endConnection();
        }
    }

    @Override
    public void onPurchasesUpdated(List<PurchaseData> list) {
        for (PurchaseData purchase : list
        ) {
            // PurchaseVerifier checks the signature against the key that initialize gave it.
            boolean valid = PurchaseVerifier.verifySignature(
                    purchase.getOriginalJson(),
                    purchase.getSignature());
            if (valid) {
                client.consume(purchase);
            } else {
                Logger.log("no pay purchases");
                // Here onPayError only ends the connection, and the loop goes on to the next
                // purchase.
                onPayError("pay fail");
            }
        }

        // An empty list ends the connection at once. A non-empty list leaves it open for the
        // consume callbacks, which close it.
        if (list.isEmpty()) {
            client.endConnection();
        }
    }

    @Override
    public void onPayError(String msg) {
        if (client != null) {
            client.endConnection();
        }
    }

    public void initialize(Activity activity){
        String publicKey = SPGameSdk.GAME_SDK.getPurchasingLogic().getPublicKey(activity);
        // Without a key no client is created, so the callbacks that test client for null do
        // nothing.
        if (TextUtils.isEmpty(publicKey)) {
            return;
        }
        // The key is set before the client exists, so verification is ready when purchases arrive.
        PurchaseVerifier.setPublicKey(publicKey);
        client = new BillingClient(activity, this, publicKey);
    }
}
