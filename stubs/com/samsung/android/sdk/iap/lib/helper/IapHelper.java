// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The store. Every item id is in the catalogue. A payment is cancelled by the user unless a test
 * armed it with {@link #payNextForTest()}; a paid item stays owned until it is consumed.
 * Listeners are called at once, on the calling thread.
 */
public class IapHelper {
    private static IapHelper instance;
    private static final List<PurchaseVo> owned = new ArrayList<>();
    private static int paymentsToPay;

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    /** Test and production mode behave the same here. */
    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    /** Owned (paid, not consumed) items; every item here is consumable, so any type lists them all. */
    public void getOwnedList(String productType, OnGetOwnedListListener listener) {
        ArrayList<OwnedProductVo> list = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (PurchaseVo p : owned) {
                list.add(new OwnedProductVo(p));
            }
        }
        listener.onGetOwnedProducts(ok(), list);
    }

    /** The SDK asks for one item id at a time. */
    public void getProductsDetails(String itemIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> list = new ArrayList<>();
        // The whole string becomes one product; the real helper splits a comma-separated list, and
        // an empty string lists all items.
        list.add(new ProductVo(itemIds));
        listener.onGetProducts(ok(), list);
    }

    public void startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        PurchaseVo purchase = null;
        synchronized (IapHelper.class) {
            if (paymentsToPay > 0) {
                paymentsToPay--;
                String id = UUID.randomUUID().toString().replace("-", "");
                // The item is paid at once; the real helper opens Samsung's checkout screen and
                // waits for the user.
                purchase = new PurchaseVo(itemId, id, "P" + id.substring(0, 12), "S" + System.currentTimeMillis(),
                        passThroughParam, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                owned.add(purchase);
            }
        }
        if (purchase == null) {
            listener.onPayment(new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "payment canceled"), null);
        } else {
            listener.onPayment(ok(), purchase);
        }
    }

    /** The SDK consumes one purchase id at a time; none owned is an error. */
    public void consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        synchronized (IapHelper.class) {
            for (Iterator<PurchaseVo> it = owned.iterator(); it.hasNext(); ) {
                PurchaseVo p = it.next();
                // Exact match only: a comma-separated list, which the real helper accepts,
                // consumes nothing here.
                if (p.getPurchaseId().equals(purchaseIds)) {
                    it.remove();
                    consumed.add(new ConsumeVo());
                }
            }
        }
        listener.onConsumePurchasedItems(consumed.isEmpty()
                ? new ErrorVo(HelperDefine.IAP_ERROR_COMMON, "nothing to consume") : ok(), consumed);
    }

    /**
     * Nothing to release here; the real helper unbinds from the store service.
     */
    public void dispose() {
    }

    private static ErrorVo ok() {
        return new ErrorVo(HelperDefine.IAP_ERROR_NONE, "");
    }

    /** Test hook: the next startPayment is paid (one payment per call). */
    public static synchronized void payNextForTest() {
        paymentsToPay++;
    }

    /** Test hook: no armed payments, nothing owned. */
    public static synchronized void resetForTest() {
        paymentsToPay = 0;
        owned.clear();
    }
}
