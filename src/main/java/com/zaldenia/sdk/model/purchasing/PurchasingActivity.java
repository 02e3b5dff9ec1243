/*
 * Runs one in-app purchase from order to server verdict. baseInit asks the presenter for an order,
 * and the createOrderResult reply fills order and sdkOrderId before startStore builds one store
 * client. That client calls back into this activity, which is both BillingCallback and
 * PurchaseListener. A paid purchase goes through checkReceipt, which caches it in OrderCache and
 * posts it for checking, and the CHECK_RESULT reply clears the cache and ends the screen. Every
 * exit goes through finishWith, and the paid flag decides whether store errors or back may still
 * end it.
 */
package com.zaldenia.sdk.model.purchasing;

import android.text.TextUtils;

import app.iap.purchase.PurchaseListener;
import app.iap.purchase.PurchaseManager;
import app.sdk.core.feature.onestore.OneStorePurchase;
import billing.BillingCallback;
import billing.BillingManagerV5;
import gamesdk.core.logic.common.util.Logger;
import gamesdk.core.logic.common.util.RoleDataMapper;
import gamesdk.core.logic.common.util.ToastUtils;
import gamesdk.core.logic.model.purchase.OrderCache;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PurchasingBean;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;
import com.zaldenia.sdk.model.listener.IPurchasingListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One purchase: creates the order with the server, runs the store the int extra names (2 Google
 * Play, 6 OneStore, 11 Samsung) for it, sends the paid receipt to the server check, then tells the
 * game success or fail and closes. OneStorePurchase reports its own store failures to the game.
 */
public class PurchasingActivity extends CommonActivity<CommonPresenter> implements BillingCallback, PurchaseListener {
    /**
     * These are the values of the int extra read in baseInit; startStore sends any value other
     * than 6 or 11 to the Google branch, so a missing or unknown extra lands there too.
     */
    public static final int PAY_GOOGLE = 2, PAY_ONE_STORE = 6, PAY_SAMSUNG = 11;
    /** The type OneStorePurchase sends its checks under; this screen's checks use it too. */
    public static final String CHECK_RESULT = "googlePlayReceiptResult";

    public int payType;
    /**
     * Set from the createOrderResult reply; productId() and subscribe() read it, so they may only
     * run after that reply.
     */
    public PurchasingBean order;
    /**
     * The server id of this order is handed to the store as profile id or pass-through, and each
     * check reply's sdk_order_id is compared with it to tell this order from an older one.
     */
    public String sdkOrderId;
    /** The flow order id of the receipt this screen sent to the check. */
    public String flowOrderId;
    public BillingManagerV5 googleBilling;
    public OneStorePurchase oneStorePurchase;
    public PurchaseManager samsungPurchase;
    /** Set once the store took the money: from then on only the server check ends the screen. */
    public boolean paid;
    /**
     * The first finishWith sets this and every later call returns at once, so the game hears at
     * most one success or fail.
     */
    public boolean done;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_purchasing_activity;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void baseInit() {
        setFinishOnTouchOutside(false);
        payType = getIntent().getIntExtra(IntentTool.EXTRA_STRING, PAY_GOOGLE);
        PurchasingParam param = SPGameSdk.GAME_SDK.getPayParam();
        // Without a product id no order is requested; the game gets fail and the screen closes
        // before any store is touched.
        if (param == null || TextUtils.isEmpty(param.getProduct_id())) {
            Logger.error("purchasing: no pay param");
            finishWith(false);
            return;
        }
        Map<String, Object> params = RoleDataMapper.toMap(SPGameSdk.GAME_SDK.getRoleInfo());
        params.put("product_id", param.getProduct_id());
        params.put("pay_type", payType);
        params.put("package_name", getPackageName());
        presenter.createOrder(params);
    }

    private OrderCache orders() {
        return SPGameSdk.GAME_SDK.getPurchasingLogic();
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String type) {
        super.onSuccueesData(code, msg, data, type);
        // Code 10008 on any reply opens LoginTokenDialog and fails the purchase before the reply
        // type is looked at.
        if (code == 10008) {
            IntentTool.setIntent(this, LoginTokenDialog.class);
            finishWith(false);
            return;
        }
        if (TextUtils.equals(type, "createOrderResult")) {
            order = (PurchasingBean) data;
            // A 200 that carries no order or no sdk order id also fails; showCode turns that 200
            // into the illegal-order message.
            if (code != 200 || order == null || TextUtils.isEmpty(order.getSdk_order_id())) {
                showCode(code);
                finishWith(false);
                return;
            }
            sdkOrderId = order.getSdk_order_id();
            startStore();
        } else if (TextUtils.equals(type, CHECK_RESULT)) {
            // A reply that is not a JsonObject leaves reply null, so both ids below read as null:
            // the cache removal falls back to flowOrderId and the result is taken as this order's.
            JsonObject reply = data instanceof JsonObject ? (JsonObject) data : null;
            // answered: the cached copy is no longer needed
            String replyFlowId = field(reply, "flow_order_id");
            orders().removeOrder(TextUtils.isEmpty(replyFlowId) ? flowOrderId : replyFlowId);
            // the check of an older purchase the store handed over first is not this order's
            String replyOrder = field(reply, "sdk_order_id");
            // Example: with sdkOrderId Y2, a reply for X1 removes X1's cached copy above and
            // returns, leaving the screen open for Y2's own reply.
            if (!TextUtils.isEmpty(replyOrder) && !TextUtils.equals(replyOrder, sdkOrderId)) {
                return;
            }
            // Only 200 counts as success; any other code shows its message, and finishWith then
            // keeps the pay flag because paid is set.
            if (code != 200) {
                showCode(code);
            }
            finishWith(code == 200);
        }
    }

    /**
     * Returns null for a null object, a missing key or JSON null; a number member comes back as
     * its text, so 1 reads as "1".
     */
    private static String field(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    @Override
    public void failData(int code, String msg, String type) {
        super.failData(code, msg, type);
        Logger.error("purchasing " + type + " failed: " + msg);
        ToastUtils.show(this, R.string.network_error);
        // a paid order stays cached, so the resume check sends its receipt again
        finishWith(false);
    }

    @Override
    public void noNetwork(String msg) {
        super.noNetwork(msg);
        ToastUtils.show(this, R.string.network_error);
        finishWith(false);
    }

    /**
     * This picks the toast for a failed code: 200 arrives here only from a bad order reply, 429
     * gets the network message, and every other code gets CodeType's string.
     */
    private void showCode(int code) {
        // 429's entry holds no string resource
        int stringId = code == CodeType.Many_Requests.getCode() ? R.string.network_error : CodeType.COMMON_TYPE.getStringId(code);
        ToastUtils.show(this, code == 200 ? R.string.illegal_order : stringId);
    }

    /**
     * Falls back to the game's pay param when the order names no product; order must already be
     * set.
     */
    private String productId() {
        return TextUtils.isEmpty(order.getProduct_id()) ? SPGameSdk.GAME_SDK.getPayParam().getProduct_id() : order.getProduct_id();
    }

    /** "1" when goods_list marks the product as a subscription. */
    private String subscribe(String productId) {
        // Example: goods_list {"p1":{"subscribe":"1"}} gives "1" for p1, while a missing
        // goods_list, an absent or non-object entry, or no subscribe key gives "0".
        JsonObject goods = order.getGoods_list();
        JsonElement entry = goods == null ? null : goods.get(productId);
        if (entry == null || !entry.isJsonObject()) {
            return "0";
        }
        String value = field(entry.getAsJsonObject(), "subscribe");
        return value == null ? "0" : value;
    }

    private void startStore() {
        // The pay flag is set to Y before any store starts; finishWith sets it back to N unless
        // money was taken and the check did not succeed.
        orders().savePayFlag(this, "Y");
        if (payType == PAY_ONE_STORE) {
            // The store cannot start without the public key from OrderCache, so the purchase fails
            // before the store flag is set.
            String publicKey = orders().getPublicKey(this);
            if (TextUtils.isEmpty(publicKey)) {
                Logger.error("purchasing: no store key");
                finishWith(false);
                return;
            }
            orders().saveOneStoreFlag(this, "Y");
            oneStorePurchase = new OneStorePurchase();
            // OneStorePurchase is handed this screen, the cache, the presenter and the order, and
            // it drives the payment itself; none of this class's callbacks pass its receipt to
            // checkReceipt.
            oneStorePurchase.initialize(sdkOrderId, productId(), publicKey, this, orders(), presenter, order);
        } else if (payType == PAY_SAMSUNG) {
            samsungPurchase = new PurchaseManager();
            samsungPurchase.initialize(this, this);
        } else {
            orders().saveGoogleFlag(this, "Y");
            googleBilling = new BillingManagerV5();
            // The sdk order id travels with the purchase as its profile id, and
            // onResultPaySuccessData reads it back with sdkOrderId as the fallback.
            googleBilling.setProfileId(sdkOrderId);
            googleBilling.initialize(this, this);
        }
    }

    /** Caches the paid order with its receipt (for the resume check), then asks the server. */
    private void checkReceipt(Map<String, Object> params, String paytype, String receiptJson, String signature) {
        // paid becomes true first, so from here on store errors and back no longer close the
        // screen; only the check reply or a failed request does.
        paid = true;
        flowOrderId = (String) params.get("flow_order_id");
        // The receipt is cached before the request goes out, so it survives a check that fails or
        // never answers.
        orders().saveOrder(params, paytype, receiptJson, signature);
        Map<String, Object> receipt = new HashMap<>();
        receipt.put("mOriginalJson", receiptJson);
        receipt.put("mSignature", signature);
        if (PAY_SAMSUNG == payType) {
            presenter.checkSamsung(params, CHECK_RESULT, receipt);
        } else {
            presenter.checkGoogle(params, CHECK_RESULT, receipt);
        }
    }

    public void finishWith(boolean success) {
        if (done) {
            return;
        }
        done = true;
        // Example: a cancel before payment resets the flag to N, while a paid order whose check
        // failed keeps Y.
        if (success || !paid) {
            orders().savePayFlag(this, "N");
        }
        IPurchasingListener listener = SPGameSdk.GAME_SDK.getiPurchasingListener();
        if (listener != null) {
            if (success) {
                listener.success();
            } else {
                listener.fail();
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // a paid order waits for its check
        if (!paid) {
            finishWith(false);
        }
    }

    @Override
    protected void onDestroy() {
        if (googleBilling != null) {
            googleBilling.disconnect();
        }
        if (oneStorePurchase != null) {
            oneStorePurchase.disconnect();
        }
        if (samsungPurchase != null) {
            samsungPurchase.dispose();
        }
        super.onDestroy();
    }

    // ---- Google Play (BillingManagerV5) ----

    @Override
    public void onInitBillingSuccess() {
        // The query runs only when an order exists and nothing has been paid yet, so a repeat of
        // this callback cannot start a second purchase.
        if (order != null && !paid) {
            googleBilling.queryProduct(productId(), subscribe(productId()));
        }
    }

    /** Paid and acknowledged: the receipt goes to the server check. */
    @Override
    public void onResultPaySuccessData(Purchase purchase) {
        Map<String, Object> params = new HashMap<>();
        // The account identifiers' profile id is used when present, otherwise sdkOrderId. Only the
        // first listed product is sent, and productId() is used when the purchase lists none.
        String profileId = purchase.getAccountIdentifiers() == null ? null : purchase.getAccountIdentifiers().getObfuscatedProfileId();
        params.put("sdk_order_id", TextUtils.isEmpty(profileId) ? sdkOrderId : profileId);
        params.put("product_id", purchase.getProducts().isEmpty() ? productId() : purchase.getProducts().get(0));
        params.put("flow_order_id", purchase.getOrderId());
        params.put("token", purchase.getPurchaseToken());
        params.put("package_name", getPackageName());
        checkReceipt(params, "googlepay", purchase.getOriginalJson(), purchase.getSignature());
    }

    /** Consumed. An older purchase found unconsumed at start goes to the SDK's own receipt check. */
    @Override
    public void onResultSuccessData(Purchase purchase) {
        if (!paid && purchase != null && SPGameSdk.GAME_SDK.spGameSdkLogic != null && !TextUtils.isEmpty(purchase.getOrderId())) {
            SPGameSdk.GAME_SDK.spGameSdkLogic.reportGooglePurchase(purchase, false);
        }
    }

    @Override
    public void onFail(int code, String result) {
        Logger.error("google pay: " + code + " " + result);
        // Before payment any store error fails the purchase; after payment the error is only
        // logged and the check decides.
        if (!paid) {
            finishWith(false);
        }
    }

    @Override
    public void onSuccess(int code, String result) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onUpdateCheckDone() {
    }

    // ---- Samsung (PurchaseManager) ----

    @Override
    public void onOwnedListLoaded() {
        // The payment carries sdkOrderId, and checkSamsung reads it back as the pass-through
        // param.
        if (!paid) {
            samsungPurchase.requestPayment(productId(), sdkOrderId);
        }
    }

    @Override
    public void onConsumablePurchased(PurchaseVo purchaseVo) {
        checkSamsung(purchaseVo);
    }

    @Override
    public void onNonConsumablePurchased(PurchaseVo purchaseVo) {
        checkSamsung(purchaseVo);
    }

    private void checkSamsung(PurchaseVo purchaseVo) {
        Map<String, Object> params = new HashMap<>();
        // Samsung fields map onto the check: pass-through (or sdkOrderId) as sdk_order_id, order
        // id as flow_order_id, payment id as token, plus purchase_id.
        params.put("sdk_order_id", TextUtils.isEmpty(purchaseVo.getPassThroughParam()) ? sdkOrderId : purchaseVo.getPassThroughParam());
        params.put("product_id", purchaseVo.getItemId());
        params.put("flow_order_id", purchaseVo.getOrderId());
        params.put("purchase_id", purchaseVo.getPurchaseId());
        params.put("token", purchaseVo.getPaymentId());
        params.put("package_name", getPackageName());
        checkReceipt(params, "samsung", purchaseVo.getJsonString(), "");
    }

    @Override
    public void onConsumed(PurchaseVo purchaseVo) {
    }

    @Override
    public void onFailure() {
        if (!paid) {
            finishWith(false);
        }
    }
}
