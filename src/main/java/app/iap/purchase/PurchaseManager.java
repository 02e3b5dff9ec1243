/*
 * Wraps the IapHelper SDK for in-app purchases and reports every outcome through a
 * PurchaseListener. initialize must run first. It stores the activity and listener, picks the
 * operation mode, and sends consume requests for every consumable item already owned before it
 * signals onOwnedListLoaded. requestPayment then checks its inputs, confirms the product exists,
 * starts the payment and, for consumables, consumes the purchase at once. All results arrive in
 * SDK callbacks, and every error path ends in listener.onFailure. Most paths call the listener
 * without a null check, so initialize should receive a non-null one.
 */
package app.iap.purchase;

import android.app.Activity;
import android.text.TextUtils;

import gamesdk.core.logic.common.util.Logger;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.zaldenia.sdk.SPGameSdk;

import java.util.ArrayList;

/**
 * 用于管理三星支付相关操作。
 */
public class PurchaseManager {
    /**
     * 非测试状态下使用的运行模式。
     */
    public static HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    /**
     * Stays null until initialize runs. While it is null, requestPayment and both consume helpers
     * return quietly, so calls made before initialize do nothing.
     */
    public IapHelper iapHelper = null;

    /**
     * Receives every result; set by initialize and read from inside the SDK callbacks.
     */
    public PurchaseListener listener;
    public Activity activity;

    /**
     * 初始化三星支付相关参数。
     *
     * @param listener 监听函数。
     */
    public void initialize(final Activity activity, final PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The helper is obtained with the application context rather than the Activity itself.
        iapHelper = IapHelper.getInstance(activity.getApplicationContext());
        // When getSm_state reports 0, test mode is forced. Any other value uses the static
        // operationMode, so that field only takes effect if it is set before initialize is called.
        if (SPGameSdk.GAME_SDK.getSm_state() == 0) {
            iapHelper.setOperationMode(HelperDefine.OperationMode.OPERATION_MODE_TEST);
        } else {
            iapHelper.setOperationMode(operationMode);
        }
        iapHelper.getOwnedList("all", new OnGetOwnedListListener() {
            @Override
            public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedProductVos) {
                // Any error code ends the load: the error is logged, onFailure fires and
                // onOwnedListLoaded is never called.
                if (errorVo.getErrorCode() != HelperDefine.IAP_ERROR_NONE) {
                    Logger.error(errorVo.getErrorString());
                    listener.onFailure();
                    return;
                }
                for (OwnedProductVo v : ownedProductVos) {
                    // Only consumables are sent to consumeItem, whose callback is empty, so these
                    // consumptions produce neither onConsumed nor onFailure.
                    if (v.getIsConsumable()) {
                        consumeItem(v.getPurchaseId());
                    }
                }
                // Fires right after the consume requests are issued, without waiting for their
                // results.
                listener.onOwnedListLoaded();
            }
        });
    }

    /**
     * 发起支付。
     *
     * @param itemId           商品编码。
     * @param passThroughParam 透传参数。
     */
    public void requestPayment(final String itemId, final String passThroughParam) {
        // Before initialize there is no helper, and the call returns without notifying the
        // listener.
        if (iapHelper == null)
            return;
        // An empty item id and an empty pass-through parameter are both rejected before any SDK
        // call, and each ends in onFailure.
        if (TextUtils.isEmpty(itemId)) {
            Logger.error("item为空");
            listener.onFailure();
            return;
        }
        if (TextUtils.isEmpty(passThroughParam)) {
            Logger.error("_passThroughParam");
            listener.onFailure();
            return;
        }

        iapHelper.getProductsDetails(itemId, new OnGetProductsDetailsListener() {
            @Override
            public void onGetProducts(ErrorVo errorVo, ArrayList<ProductVo> list) {
                // Payment starts only when the lookup succeeded and returned at least one product.
                // An error code, a null list or an empty list goes to onFailure instead.
                if (errorVo.getErrorCode() == HelperDefine.IAP_ERROR_NONE && null != list && list.size() > 0) {
                    iapHelper.startPayment(itemId, passThroughParam, new OnPaymentListener() {
                        @Override
                        public void onPayment(ErrorVo result, PurchaseVo purchase) {
                            if (result.getErrorCode() != HelperDefine.IAP_ERROR_NONE) {
                                Logger.error(result.getErrorString());
                                listener.onFailure();
                                return;
                            }
                            // For a consumable, onConsumablePurchased fires first and
                            // consumePurchase follows, so the listener sees the purchase before
                            // any onConsumed. Non-consumables get only onNonConsumablePurchased.
                            if (purchase.getIsConsumable()) {
                                listener.onConsumablePurchased(purchase);
                                consumePurchase(purchase);
                            } else {
                                listener.onNonConsumablePurchased(purchase);
                            }
                        }
                    });
                } else {
                    if (listener != null) listener.onFailure();
                }
            }
        });

    }

    //初次消耗
    private void consumePurchase(final PurchaseVo purchase) {
        // Reads the field once into a local, so the null check and the SDK call use the same
        // reference.
        IapHelper iapHelper = this.iapHelper;
        if (iapHelper == null)
            return;
        iapHelper.consumePurchasedItems(purchase.getPurchaseId(), new OnConsumePurchasedItemsListener() {
            @Override
            public void onConsumePurchasedItems(ErrorVo result, ArrayList<ConsumeVo> consumeList) {
                // An error code, a null list and an empty list all end in onFailure, even though
                // onConsumablePurchased has already fired for this purchase.
                if (result.getErrorCode() != HelperDefine.IAP_ERROR_NONE) {
                    Logger.error(result.getErrorString());
                    listener.onFailure();
                    return;
                }
                if (consumeList == null) {
                    listener.onFailure();
                    return;
                }
                if (consumeList.isEmpty()) {
                    listener.onFailure();
                    return;
                }
                // onConsumed fires once per returned ConsumeVo, always with the original purchase;
                // a list of two entries yields two identical onConsumed calls.
                for (ConsumeVo item : consumeList) {
                    listener.onConsumed(purchase);
                }
            }
        });
    }

    //再次消耗
    private void consumeItem(String purchaseId) {
        // Unlike consumePurchase, this reports nothing back: the callback is empty, so an error
        // here is neither logged nor passed to the listener.
        IapHelper iapHelper = this.iapHelper;
        if (iapHelper == null)
            return;
        iapHelper.consumePurchasedItems(purchaseId, new OnConsumePurchasedItemsListener() {
            @Override
            public void onConsumePurchasedItems(ErrorVo result, ArrayList<ConsumeVo> consumeList) {

            }
        });
    }

    /**
     * 释放资源。
     */
    public void dispose() {
        // Frees the SDK helper; the field keeps its reference afterwards.
        IapHelper iapHelper = this.iapHelper;
        if (iapHelper != null) iapHelper.dispose();
    }
}
