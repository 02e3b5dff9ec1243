/*
 * Runs Google Play in-app purchases and subscriptions for one activity by using the ProductDetails
 * calls of the billing client. initialize builds one BillingClient that reports purchase updates
 * and connection results to this object, and connects it unless it is already connected. Once
 * setup succeeds, the callback is told and leftover in-app purchases are verified and consumed.
 * queryProduct checks its input, looks up one product and opens the purchase screen for it.
 * onPurchasesUpdated then sends each bought item through verification, acknowledgement and
 * consumption. All of these steps are asynchronous and share the activity, callback, profileId and
 * verifyEnabled fields, so initialize must come before any query.
 */
package billing;

import android.app.Activity;
import android.text.TextUtils;

import app.sdk.core.base.billing.PurchaseVerifier;
import gamesdk.core.logic.common.util.Logger;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaldenia.sdk.SPGameSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the purchase-update listener and the connection listener of the client it builds,
 * so purchase results and setup outcomes all return to the methods below.
 */
public class BillingManagerV5 implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * 通过该类可以访问Google Play帐单API
     */
    public BillingClient billingClient;
    /**
     * Receives every result, including those from async listeners that call it with no null check,
     * so it must be set before any purchase update arrives.
     */
    public BillingCallback callback;
    public Activity activity;
    /**
     * Sent as the profile id on each launched purchase; null until setProfileId is called.
     */
    public String profileId;

    /**
     * When false, verifyPurchase accepts every purchase without checking its signature.
     */
    public boolean verifyEnabled = true;

    /**
     * 初始化计费服务
     *
     * @param activity activity
     */
    public BillingClient initialize(Activity activity, BillingCallback callback) {
        // Verification is turned back on at every initialize, so an earlier initializeWithVerify
        // with false does not carry over.
        verifyEnabled = true;
        this.activity = activity;
        this.callback = callback;
        // Built only once, so later calls keep the first activity context and listener while the
        // activity and callback fields are replaced.
        if (null == billingClient) {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        }
        /** 连接服务 */
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            // An already connected client is not reconnected, so a repeat initialize neither calls
            // onInitBillingSuccess again nor repeats the leftover-purchase sweep; the callback
            // passed in that case hears nothing until a purchase or query result arrives.
            billingClient.startConnection(this);
        }
        return billingClient;
    }

    /**
     * Same steps as initialize, except the caller decides through Verify whether purchase
     * signatures are checked.
     */
    public BillingClient initializeWithVerify(Activity activity, BillingCallback callback, boolean Verify) {
        verifyEnabled = Verify;
        this.activity = activity;
        this.callback = callback;
        if (null == billingClient) {
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        }
        /** 连接服务 */
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            billingClient.startConnection(this);
        }
        return billingClient;
    }

    /**
     * Ends the connection but keeps the client object, so the next initialize sees it as not
     * connected and starts a new connection on the same instance.
     */
    public void disconnect() {
        if (null != billingClient) {
            billingClient.endConnection();
        }
    }

    public void setProfileId(String pProfileId) {
        profileId = pProfileId;
    }

    /**
     * 查询商品
     */
    public void queryProduct(String skuId, String type) {
        // An empty product id or type returns silently, with no callback.
        if (TextUtils.isEmpty(skuId)) {
            return;
        }
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Product lookups always go through the ProductDetails query here.
        queryProductDetails(skuId, type);
    }

    /**
     * 查询商品SKU详细信息
     */
    private void querySkuDetails(String skuId, String type) {
        // Looks up one product by SkuDetails and buys the first match; unlike queryProductDetails
        // it leaves the input checks to its caller.
        Logger.debug("googleQuerySkuV4");
        /** 需要查询的 */
        List<String> skuList = new ArrayList<>();
        skuList.add(skuId);
        SkuDetailsParams.Builder skuParamBuilder = SkuDetailsParams.newBuilder();
        skuParamBuilder.setSkusList(skuList);
        // TextUtils.equals accepts null, so only "1" selects a subscription; any other value, such
        // as "0", queries an in-app product.
        if (!TextUtils.equals(type, "1")) {
            skuParamBuilder.setType(BillingClient.SkuType.INAPP);
        } else {
            skuParamBuilder.setType(BillingClient.SkuType.SUBS);
        }
        /** 执行查询操作 后在onSkuDetailsResopnse进行回调 */
        billingClient.querySkuDetailsAsync(skuParamBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Both an empty list and a failed query report code 100 with the same message, so
                // the billing response code is not passed on.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    /** 判断集合不为空则发起支付 */
                    if (skuDetailsList.size() > 0) {
                        launchBillingFlowV4(skuDetailsList.get(0));
                    } else {
                        if (null != callback) {
                            callback.onFail(100, "该商品不存在");
                            Logger.debug("该商品不存在");
                        }
                    }
                } else {
                    /** 失败处理 */
                    if (null != callback) {
                        callback.onFail(100, "该商品不存在");
                        Logger.debug("该商品不存在");
                    }
                }
            }
        });
    }

    /**
     * Builds a one-product query with the same type rule: "1" gives SUBS and anything else gives
     * INAPP.
     */
    private void queryProductDetails(String skuId, String type) {
        Logger.debug("googleQueryProductV5");

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
        productBuilder.setProductId(skuId);
        if (!TextUtils.equals(type, "1")) {
            productBuilder.setProductType(BillingClient.ProductType.INAPP);
        } else {
            productBuilder.setProductType(BillingClient.ProductType.SUBS);
        }
        products.add(productBuilder.build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().
                setProductList(products).
                build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Only the first returned detail is bought. An empty list or a failed query both
                // report code 100, and the failure path logs the real billing response code so it
                // can still be found.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    /** 判断集合不为空则发起支付 */
                    if (productDetailsList.size() > 0) {
                        launchBillingFlowV5(productDetailsList.get(0));
                    } else {
                        if (null != callback) {
                            callback.onFail(100, "该商品不存在");
                            Logger.debug("该商品不存在");
                        }
                    }
                } else {
                    /** 失败处理 */
                    if (null != callback) {
                        callback.onFail(100, "该商品不存在");
                        Logger.debug("BillingResponseCode : " + billingResult.getResponseCode());
                        Logger.debug("该商品不存在");
                    }
                }
            }
        });

    }

    /**
     * 唤醒v4支付
     */
    private void launchBillingFlowV4(SkuDetails skuDetails) {
        // Opens the purchase screen for a SkuDetails product, tagged with the account uuid from
        // the token logic and the current profileId.
        Logger.debug("launchBillingFlowV4");
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails) // 在这里指定用户正在购买的商品
                        .setObfuscatedAccountId(SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))
                        .setObfuscatedProfileId(profileId)
                        .build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        // OK only means the screen opened; the purchase itself arrives in onPurchasesUpdated.
        // Failure to open is reported with code 100.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.debug("开始购买");
        } else {
            if (null != callback) {
                callback.onFail(100, "no billing");
            }
            Logger.debug("购买失败" + billingResult.getResponseCode());
        }
    }

    /**
     * 唤醒v5支付
     */
    private void launchBillingFlowV5(ProductDetails productDetails) {
        // Opens the purchase screen for one ProductDetails entry, tagged with the account uuid
        // from the token logic and the current profileId.
        Logger.debug("launchBillingFlowV5");
        String accountId = SPGameSdk.GAME_SDK.getTokenLogic().getUuid( SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(accountId)
                        .setObfuscatedProfileId(profileId)
                        .build();
        // Uses the activity stored by initialize; the purchase result comes later through
        // onPurchasesUpdated, and a failure to open the screen reports code 100 right here.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.debug("开始购买");
        } else {
            if (null != callback) {
                callback.onFail(100, "no billing");
            }
            Logger.debug("购买失败" + billingResult.getResponseCode());
        }
    }

    /**
     * 监听购买完成 已经取消的纪录
     *
     * @param billingResult billingResult
     * @param purchases     purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a list handles each purchase in turn. OK with a null list tells the callback the
        // update check is done, with no failure reported.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                callback.onUpdateCheckDone();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            /** 支付取消处理 */
            callback.onFail(100, "user cancel");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            // Disconnected and unavailable results save the pay flag as "Y" and report code 1024,
            // while user cancel and other errors report code 100 without saving it.
            SPGameSdk.GAME_SDK.getPurchasingLogic().savePayFlag(activity, "Y");
            /** 网络中断处理 */
            callback.onFail(1024, "network fail");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            SPGameSdk.GAME_SDK.getPurchasingLogic().savePayFlag(activity, "Y");
            /** 网络中断处理 */
            callback.onFail(1024, "network fail");
        } else {
            /** 购买失败 */
            callback.onFail(100, billingResult.getDebugMessage());
        }

    }

    /**
     * 验证购买
     *
     * @param signedData 购买数据
     * @param signature  签名
     * @return 是否校验通过
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // With verification on, checks the purchase JSON against its signature by using the public
        // key from the purchasing logic; with it off, it always returns true.
        if (verifyEnabled) {
            Logger.debug("购买校验");
            return PurchaseVerifier.verifyPurchase(SPGameSdk.GAME_SDK.getPurchasingLogic().getPublicKey(activity), signedData, signature);
        } else {
            Logger.debug("购买不校验");
        }
        return true;
    }

    /**
     * 消耗掉已购买商品
     *
     * @param purchase 购物结果
     */
    private void consumePurchase(Purchase purchase, String profileId) {
        // Consumes by purchase token. Success calls onResultSuccessData with the same purchase;
        // disconnected or unavailable services map to code 1024, and other errors pass on the
        // billing code and debug message.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onResultSuccessData(purchase);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    callback.onFail(1024, "network fail");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                    callback.onFail(1024, "network fail");
                } else {
                    callback.onFail(billingResult.getResponseCode(),
                            billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * 处理已购买商品 并且消耗品已购买商品
     *
     * @param purchase 购买结果
     */
    public void handlePurchase(Purchase purchase) {
        // The pay flag is saved as "Y" for every purchase handed in, pending ones included, before
        // its state is checked.
        SPGameSdk.GAME_SDK.getPurchasingLogic().savePayFlag(activity, "Y");
        // Only PURCHASED purchases go on; other states return with no callback, so a pending
        // purchase is handled only once it comes back as purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A failed signature check stops here with code 100, so the purchase is neither
            // acknowledged nor consumed.
            if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                Logger.debug("购买校验失败");
                if (null != callback) {
                    callback.onFail(100, "verify fail");
                }
                return;
            }
            // An unacknowledged purchase is acknowledged first, and only a successful
            // acknowledgement leads to onResultPaySuccessData and consumption; an acknowledged one
            // goes straight to both. Either way onResultPaySuccessData comes before the consume
            // result, and a successful consume adds onResultSuccessData.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            callback.onResultPaySuccessData(purchase);
                            consumePurchase(purchase, profileId);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                            callback.onFail(1024, "network fail");
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                            callback.onFail(1024, "network fail");
                        } else {
                            callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                });
            } else {
                callback.onResultPaySuccessData(purchase);
                consumePurchase(purchase, profileId);
            }
        }
    }

    /**
     * 客户端与GooglePlay服务的连接断开时回调
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * 连接状态相应
     *
     * @param billingResult billingResult
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        /** 初始化回调 */
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The callback is told about success before the leftover-purchase query is sent, so
            // new purchases may start while that sweep runs.
            if (null != callback) {
                callback.onInitBillingSuccess();
            }
            Logger.debug("google初始化成功");
            /** 查询未消耗的商品 */
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().
                            setProductType(BillingClient.ProductType.INAPP).
                            build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            // Each leftover in-app purchase that passes verification is consumed,
                            // so only onResultSuccessData or onFail reach the callback for it,
                            // never onResultPaySuccessData. Purchases that fail verification are
                            // left untouched and raise no callback.
                            for (Purchase purchase : purchases) {
                                if (verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                                    Logger.debug("查找到未消耗商品 ： " + purchase.getOriginalJson());
                                    consumePurchase(purchase, purchase.getDeveloperPayload());
                                }
                            }
                        }
                    });
        } else {
            // Setup failure reports code 0, and only when a callback is set.
            if (null != callback) {
                callback.onFail(0, "google初始化失败");
                Logger.debug("google初始化失败");
            }
        }
    }
	
	 /**
	  * Returns the client's connection state, or -1 when no client has been built yet.
	  */
	 public int getConnectionState() {
        if (billingClient != null) {
            return billingClient.getConnectionState();
        }

        return -1;
    }
}
