/*
 * Runs one in-app purchase through the store billing client for a purchase activity. initialize
 * stores the order id, product id, order cache, presenter and goods config, and creates the
 * client. After setup, the product is looked up, and each product that comes back starts a
 * purchase flow carrying sdkOrderId as its payload. onPurchasesUpdated verifies each signature
 * and, based on the goods config, acknowledges subscriptions or consumes other products. The
 * follow-up callbacks save the order and ask the presenter to check it with the server. Failures
 * call fail() on the game's purchasing listener and remove the activity through AppManager.
 */
package app.sdk.core.feature.onestore;

import android.app.Activity;
import android.text.TextUtils;

import app.sdk.core.base.billing.BillingClient;
import app.sdk.core.base.billing.PurchaseVerifier;
import app.network.core.common.util.AppManager;
import gamesdk.core.logic.common.util.Logger;
import gamesdk.core.logic.model.purchase.OrderCache;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.StoreInfoListener;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingBean;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneStorePurchase implements BillingClient.Listener {

    public String sdkOrderId, productId;
    public OrderCache orderCache;
    public BillingClient client;

    /**
     * Its goods_list maps a product id to a JSON object whose "subscribe" field decides between
     * acknowledge and consume.
     */
    public PurchasingBean purchasingBean;

    /**
     * Supplies the game user id for the purchase flow, and is removed from AppManager when a
     * payment fails.
     */
    public Activity activity;

    public CommonPresenter presenter;

    /**
     * sdkOrderId becomes the developer payload and productId the product that is looked up. The server
     * later reads that payload back as sdk_order_id.
     */
    public void initialize(String sdkOrderId, String productId, String publicKey, Activity activity, OrderCache orderCache,
                           CommonPresenter presenter, PurchasingBean purchasingBean) {

        this.activity = activity;
        this.sdkOrderId = sdkOrderId;
        this.productId = productId;
        this.orderCache = orderCache;
        this.presenter = presenter;
        this.purchasingBean = purchasingBean;

        // The client receives this object as its listener, so the callbacks below handle its
        // events.
        client = new BillingClient(activity, this, publicKey);
    }

    /**
     * The store info query only logs. A missing sdkOrderId or productId fails the payment before any
     * product lookup. Setup can run again from onUpdateRequired, which starts a new lookup each
     * time.
     */
    @Override
    public void onSetupFinished() {


        client.queryStoreInfo(new StoreInfoListener() {
            @Override
            public void onStoreInfoResponse(IapResult iapResult, String storeCode) {
                if (iapResult.isSuccess()) {
                    Logger.log("iapResult=" + "onPurchaseClientSetupFinished: storeCode: " + storeCode);
                }
            }
        });

        // The store info query above has already been sent, even when these checks fail.
        if (sdkOrderId == null) {
            onPayError("pay fail");
            return;
        }
        if (productId == null) {
            onPayError("pay fail");
            return;
        }

        queryProductDetails(sdkOrderId, productId);
    }

    @Override
    public void onPurchasesUpdated(List<PurchaseData> list) {
        for (PurchaseData purchase : list
        ) {
            boolean valid = PurchaseVerifier.verifySignature(
                    purchase.getOriginalJson(),
                    purchase.getSignature());

            if (valid) {
                // A null config or an unknown product id returns from the whole method, so any
                // later purchases in the list are left unhandled.
                if (purchasingBean == null) {
                    return;
                }
                String applyGoodId = purchase.getProductId();
                JsonObject goodsJO = purchasingBean.getGoods_list().getAsJsonObject(applyGoodId);
                if (goodsJO == null) {
                    return;
                }
                // "subscribe" must be present as a string. With "1" the purchase is acknowledged
                // if it is not acknowledged yet, and with "0" it is consumed.
                String subscribe = goodsJO.get("subscribe").getAsString();
                // subscription products are acknowledged, all others are consumed
                if (TextUtils.equals("1", subscribe)) {
                    // No acknowledge call is made for a subscription that is already acknowledged,
                    // so no server check starts for it here.
                    if (!purchase.isAcknowledged()) {
                        client.acknowledge(purchase);
                    }
                } else {
                    client.consume(purchase);
                }
            } else {
                Logger.log("no pay purchases");
                // This reports fail() to the game and removes the activity, but the loop still
                // goes on with the remaining purchases.
                onPayError("pay fail");
            }
        }
    }

    /**
     * Only RESULT_PURCHASE_CANCELED reports a failure to the game. Any other code is just logged.
     */
    @Override
    public void onPurchaseCancelled() {
        client.checkBillingResult(new IapResultListener() {
            @Override
            public void onResponse(IapResult iapResult) {
                Logger.log("iapResult=" + iapResult.getMessage());

                if (iapResult.getResponseCode() == BillingClient.RESULT_PURCHASE_CANCELED) {
                    SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
                    AppManager.getInstance().removeActivity(activity);
                }
            }
        });

    }

    @Override
    public void onPayError(String msg) {
        Logger.log("one pay error : " + msg);
        SPGameSdk.GAME_SDK.getiPurchasingListener().fail();
        AppManager.getInstance().removeActivity(activity);

    }

    @Override
    public void onUpdateRequired() {
        client.launchUpdateOrInstall(new IapResultListener() {
            @Override
            public void onResponse(IapResult iapResult) {
                if (iapResult.isSuccess()) {
                    // once connected again, restart the setup and reload pending purchases
                    client.runWhenConnected(new Runnable() {
                        @Override
                        public void run() {
                            onSetupFinished();
                            // Called here without a product type, unlike onAcknowledgeFinished,
                            // which passes INAPP.
                            client.queryPurchases();
                        }
                    });
                } else {
                    // A failed update only logs, so the game gets no fail() from this path.
                    Logger.log(
                            "launchUpdateOrInstall() got an error response code: " + iapResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Builds the server check for a consumed purchase. An empty payload or product id drops the
     * purchase silently. iapResult is not inspected. When orderCache is set, the order is
     * saved before the check is sent.
     */
    @Override
    public void onConsumeFinished(PurchaseData purchaseData, IapResult iapResult) {
        Logger.log("one pay json onConsumeFinished" + purchaseData.getOriginalJson());

        Map<String, Object> sdkParams = new HashMap<>();
        // The payload is the sdkOrderId that startPurchase passed through.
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
        if (orderCache != null) {
            orderCache.saveOrder(sdkParams, "onepay", purchaseData.getOriginalJson(), purchaseData.getSignature());
        }
        // Consumed products go to checkOneStore, and acknowledged subscriptions go to
        // checkOneStoreSub. Both receive the same parameters and the receipt keyed by
        // mOriginalJson and mSignature.
        presenter.checkOneStore(sdkParams, "googlePlayReceiptResult", purchaseReceipt);
    }

    @Override
    public void onAcknowledgeFinished(PurchaseData purchaseData, IapResult iapResult) {
        Logger.log("one pay json onAcknowledgeFinished" + purchaseData.getOriginalJson());
        // Pending INAPP purchases are queried again before the payload checks, so the query runs
        // even when they return early.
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
        // The order is saved before the subscription check, just as in onConsumeFinished.
        if (orderCache != null) {
            orderCache.saveOrder(sdkParams, "onepay", purchaseData.getOriginalJson(), purchaseData.getSignature());
        }
        presenter.checkOneStoreSub(sdkParams, "googlePlayReceiptResult", purchaseReceipt);
    }

    private void queryProductDetails(String payload, String productId) {
        if (client == null) {
            onPayError("pay fail");
            return;
        }


        List<String> skuList = new ArrayList<>();
        skuList.add(productId);

        // Requests details for the single product id, with "all" as the product type.
        client.queryProductDetails(skuList, "all", new ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(IapResult iapResult, List<ProductDetail> list) {
                if (iapResult.isSuccess()) {
                    // A successful query with no products and a failed query both end in
                    // onPayError.
                    if (list.isEmpty()) {
                        Logger.log("\u5546\u54c1\u4e0d\u5b58\u5728");
                        onPayError("pay fail");
                    } else {

                        // Each returned product starts its own purchase flow, and every flow
                        // carries the same payload.
                        for (int i = 0; i < list.size(); i++) {
                            startPurchase(list.get(i).getProductId(),
                                    list.get(i).getTitle(),
                                    list.get(i).getType(), payload);
                        }
                    }
                } else {
                    Logger.log("\u5546\u54c1\u4e0d\u5b58\u5728");
                    onPayError("pay fail");

                }

            }
        });
    }

    /**
     * The payload set here comes back as getDeveloperPayload in the consume and acknowledge
     * callbacks. Promotions are turned off, and the game user id is the SDK uuid for this
     * activity.
     */
    private void startPurchase(String productId, String productName, String type, String developerPayload) {
        PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
                .setProductId(productId)
                .setProductType(type)
                .setDeveloperPayload(developerPayload)
                .setProductName(productName)
                .setGameUserId(SPGameSdk.GAME_SDK.getTokenLogic().getUuid(activity))
                .setPromotionApplicable(false)
                .build();

        client.launchPurchaseFlow(purchaseFlowParams);
    }

    /**
     * Does nothing until initialize has created a client.
     */
    public void disconnect() {
        if (client != null) {
            client.endConnection();
        }
    }
}
