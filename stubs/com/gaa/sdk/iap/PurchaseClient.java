// Stand-in for the ONE store IAP SDK (not served by any registry): only the calls this SDK makes.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * The store client: PurchaseClient.newBuilder(ctx).setListener(..).setBase64PublicKey(..).build(),
 * then startConnection. Every product id is in the catalogue. A purchase flow ends in
 * RESULT_USER_CANCELED unless a test armed it with {@link #payNextForTest(Function)}; paid
 * purchases stay owned (shared by all clients) until consumed. Listeners are called at once,
 * on the calling thread.
 */
public class PurchaseClient {
    public static final class ResponseCode {
        public static final int RESULT_OK = 0;
        public static final int RESULT_USER_CANCELED = 1;
        public static final int RESULT_ITEM_ALREADY_OWNED = 7;
        public static final int RESULT_ITEM_NOT_OWNED = 8;
        public static final int ERROR_SERVICE_DISCONNECTED = 1007;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        /**
         * The real ProductType also defines ALL; here any type other than AUTO counts as INAPP.
         */
        public static final String AUTO = "auto";
    }

    private static final class Owned {
        PurchaseData data;
        final String type;

        Owned(PurchaseData data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private static final List<Owned> owned = new ArrayList<>();
    private static final Deque<Function<String, String>> armed = new ArrayDeque<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private PurchaseClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Not kept: the receipts are checked by the SDK's PurchaseVerifier. */
        public Builder setBase64PublicKey(String base64PublicKey) {
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(context, listener);
        }
    }

    /**
     * Connects at once and never calls onServiceDisconnected; the real client binds to the ONE
     * store service and reports the setup result later.
     */
    public void startConnection(PurchaseClientStateListener stateListener) {
        connected = true;
        stateListener.onSetupFinished(result(ResponseCode.RESULT_OK));
    }

    /**
     * Only clears the flag; the real client also unbinds from the ONE store service.
     */
    public void endConnection() {
        connected = false;
    }

    public void queryStoreInfoAsync(StoreInfoListener storeInfoListener) {
        storeInfoListener.onStoreInfoResponse(result(state()), connected ? "ONESTORE" : null);
    }

    /** Each id is a product of the given type ("all" or none: "inapp"). */
    public void queryProductDetailsAsync(List<String> productIds, String productType, ProductDetailsListener callback) {
        List<ProductDetail> details = new ArrayList<>();
        String type = ProductType.AUTO.equals(productType) ? ProductType.AUTO : ProductType.INAPP;
        if (connected && productIds != null) {
            for (String id : productIds) {
                if (!TextUtils.isEmpty(id)) {
                    // The id doubles as the title and nothing is fetched; the real query returns
                    // the entries registered for the app in ONE store and leaves out ids that are
                    // not registered.
                    details.add(new ProductDetail(id, id, type));
                }
            }
        }
        callback.onProductDetailsResponse(result(state()), details);
    }

    /** Starts the purchase; its outcome goes to the PurchasesUpdatedListener. */
    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        if (!connected) {
            return result(ResponseCode.ERROR_SERVICE_DISCONNECTED);
        }
        // No payment screen is shown; the real flow opens ONE store's payment UI and reports after
        // the user acts, while here ownership and an armed signer decide at once.
        String type = ProductType.AUTO.equals(params.getProductType()) ? ProductType.AUTO : ProductType.INAPP;
        PurchaseData paid = null;
        int code = ResponseCode.RESULT_USER_CANCELED;
        synchronized (PurchaseClient.class) {
            for (Owned o : owned) {
                if (params.getProductId().equals(o.data.getProductId())) {
                    code = ResponseCode.RESULT_ITEM_ALREADY_OWNED;
                }
            }
            Function<String, String> signer = code == ResponseCode.RESULT_USER_CANCELED ? armed.poll() : null;
            if (signer != null) {
                String id = UUID.randomUUID().toString().replace("-", "");
                JsonObject json = new JsonObject();
                json.addProperty("orderId", "ONESTORE" + System.currentTimeMillis());
                json.addProperty("packageName", context.getPackageName());
                json.addProperty("productId", params.getProductId());
                json.addProperty("purchaseTime", System.currentTimeMillis());
                json.addProperty("purchaseId", id.substring(0, 16));
                json.addProperty("purchaseToken", id);
                json.addProperty("developerPayload", params.getDeveloperPayload());
                json.addProperty("purchaseState", 0);
                json.addProperty("acknowledgeState", 0);
                json.addProperty("quantity", 1);
                String receipt = json.toString();
                paid = new PurchaseData(receipt, signer.apply(receipt));
                owned.add(new Owned(paid, type));
                code = ResponseCode.RESULT_OK;
            }
        }
        List<PurchaseData> list = new ArrayList<>();
        if (paid != null) {
            list.add(paid);
        }
        listener.onPurchasesUpdated(result(code), list);
        return result(ResponseCode.RESULT_OK);
    }

    public void consumeAsync(PurchaseData purchaseData, ConsumeListener consumeListener) {
        Owned o = take(purchaseData, true);
        consumeListener.onConsumeResponse(result(o == null ? notOwned() : ResponseCode.RESULT_OK), purchaseData);
    }

    public void acknowledgeAsync(PurchaseData purchaseData, AcknowledgeListener acknowledgeListener) {
        Owned o = take(purchaseData, false);
        if (o != null) {
            o.data = new PurchaseData(o.data.getOriginalJson(), o.data.getSignature(), true);
        }
        acknowledgeListener.onAcknowledgeResponse(result(o == null ? notOwned() : ResponseCode.RESULT_OK),
                o == null ? purchaseData : o.data);
    }

    /** The owned purchases of the type. */
    public void queryPurchasesAsync(String productType, PurchasesListener purchasesListener) {
        List<PurchaseData> list = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (Owned o : connected ? owned : Collections.<Owned>emptyList()) {
                if (productType.equals(o.type)) {
                    list.add(o.data);
                }
            }
        }
        purchasesListener.onPurchasesResponse(result(state()), list);
    }

    /** The store app is up to date here: answers OK at once. */
    public void launchUpdateOrInstallFlow(Activity activity, IapResultListener resultListener) {
        resultListener.onResponse(result(ResponseCode.RESULT_OK));
    }

    private Owned take(PurchaseData purchaseData, boolean remove) {
        if (!connected || purchaseData == null) {
            return null;
        }
        synchronized (PurchaseClient.class) {
            for (Iterator<Owned> it = owned.iterator(); it.hasNext(); ) {
                Owned o = it.next();
                if (TextUtils.equals(o.data.getPurchaseId(), purchaseData.getPurchaseId())) {
                    if (remove) {
                        it.remove();
                    }
                    return o;
                }
            }
        }
        return null;
    }

    private int state() {
        return connected ? ResponseCode.RESULT_OK : ResponseCode.ERROR_SERVICE_DISCONNECTED;
    }

    private int notOwned() {
        return connected ? ResponseCode.RESULT_ITEM_NOT_OWNED : ResponseCode.ERROR_SERVICE_DISCONNECTED;
    }

    private static IapResult result(int code) {
        return new IapResult(code, code == ResponseCode.RESULT_OK ? "ok" : code == ResponseCode.RESULT_USER_CANCELED
                ? "user canceled" : "store error " + code);
    }

    /**
     * Test hook: the next purchase flow is paid. The signer gets the receipt JSON and returns its
     * signature (e.g. PlatformServer::sign, so the store key in init data verifies it).
     */
    public static synchronized void payNextForTest(Function<String, String> signer) {
        armed.add(signer);
    }

    /** Test hook: no armed payments, nothing owned. */
    public static synchronized void resetForTest() {
        armed.clear();
        owned.clear();
    }
}
