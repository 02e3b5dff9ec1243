/*
 * Wraps a OneStore PurchaseClient and turns its callbacks into calls on a single Listener. It
 * keeps the connection state, a queue of tasks waiting for a connection, and the result of the
 * last purchase flow. Callers use runWhenConnected to defer store calls until the service is up.
 * launchPurchaseFlow and onPurchasesUpdated record outcomes that checkBillingResult later reports,
 * and endConnection drops queued tasks and disconnects.
 */
package app.sdk.core.base.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import gamesdk.core.logic.common.util.Logger;

import com.gaa.sdk.iap.AcknowledgeListener;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesListener;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.gaa.sdk.iap.StoreInfoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's wrapper over OneStore's PurchaseClient. The constructor sets the verifier key and
 * connects on the next main-loop turn (so the caller's field holds this client by then); once
 * connected, owned purchases are handed to the listener first, then onSetupFinished runs.
 */
public class BillingClient implements PurchasesUpdatedListener {

    /** What the store reports back to a OneStore screen or the lost-order check. */
    public interface Listener {
        void onSetupFinished();

        void onConsumeFinished(PurchaseData purchaseData, IapResult iapResult);

        void onAcknowledgeFinished(PurchaseData purchaseData, IapResult iapResult);

        void onPurchasesUpdated(List<PurchaseData> list);

        void onPurchaseCancelled();

        void onPayError(String msg);

        void onUpdateRequired();
    }

    /** checkBillingResult's code when the last purchase flow was cancelled by the user. */
    public static final int RESULT_PURCHASE_CANCELED = -202;
    /** OneStore's code for a store app that needs an update. */
    public static final int RESULT_NEED_UPDATE = 11;

    public final Activity activity;
    public final Listener listener;
    public final PurchaseClient purchaseClient;
    /**
     * Main-looper handler, used only to defer the first connection by one turn.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tasks queued by runWhenConnected while disconnected; drained on the next successful setup.
     */
    private final List<Runnable> whenConnected = new ArrayList<>();
    /**
     * True from a successful setup until the next disconnect or endConnection.
     */
    private boolean connected;
    /**
     * Starts as RESULT_OK, so checkBillingResult before any purchase flow reports success.
     */
    private IapResult lastResult = new IapResult(PurchaseClient.ResponseCode.RESULT_OK, "");

    public BillingClient(Activity activity, Listener listener, String base64PublicKey) {
        this.activity = activity;
        this.listener = listener;
        // Set before the client is built, so PurchaseVerifier.verifySignature checks against this
        // key from here on; a later BillingClient overwrites it for every caller.
        PurchaseVerifier.setPublicKey(base64PublicKey);
        purchaseClient = PurchaseClient.newBuilder(activity).setListener(this).setBase64PublicKey(base64PublicKey).build();
        handler.post(new Runnable() {
            @Override
            public void run() {
                startConnection(true);
            }
        });
    }

    /** The first connection hands over owned purchases and runs onSetupFinished; a reconnection only its tasks. */
    private void startConnection(final boolean first) {
        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult iapResult) {
                if (iapResult.isSuccess()) {
                    connected = true;
                    if (first) {
                        queryPurchases();
                        listener.onSetupFinished();
                    }
                    // The queue is copied and cleared before any task runs. connected is already
                    // true, so a task that calls runWhenConnected runs at once instead of being
                    // queued into the list being iterated.
                    List<Runnable> tasks = new ArrayList<>(whenConnected);
                    whenConnected.clear();
                    for (Runnable task : tasks) {
                        task.run();
                    }
                } else if (iapResult.getResponseCode() == RESULT_NEED_UPDATE) {
                    listener.onUpdateRequired();
                } else {
                    listener.onPayError(iapResult.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected() {
                // Only the flag changes; the next runWhenConnected call starts a new connection.
                connected = false;
                Logger.log("onestore service disconnected");
            }
        });
    }

    /** Runs the task now when connected, else after the next (re)connection. */
    public void runWhenConnected(Runnable task) {
        if (connected) {
            task.run();
        } else {
            // Each call while disconnected starts another connection attempt. The first success
            // runs the whole queue, so two queued tasks both run then, and later successes find it
            // empty.
            whenConnected.add(task);
            startConnection(false);
        }
    }

    public void endConnection() {
        connected = false;
        // Queued tasks are dropped, not run, so work deferred with runWhenConnected is lost when
        // the connection is ended.
        whenConnected.clear();
        purchaseClient.endConnection();
    }

    public void queryStoreInfo(StoreInfoListener storeInfoListener) {
        purchaseClient.queryStoreInfoAsync(storeInfoListener);
    }

    public void queryProductDetails(List<String> productIds, String productType, ProductDetailsListener detailsListener) {
        purchaseClient.queryProductDetailsAsync(productIds, productType, detailsListener);
    }

    public void launchPurchaseFlow(PurchaseFlowParams params) {
        IapResult result = purchaseClient.launchPurchaseFlow(activity, params);
        // Only a failed launch updates lastResult here; a launched flow's outcome arrives through
        // onPurchasesUpdated.
        if (!result.isSuccess()) {
            lastResult = result;
            listener.onPayError(result.getMessage());
        }
    }

    /** The outcome of the last purchase flow (RESULT_PURCHASE_CANCELED when the user cancelled it). */
    public void checkBillingResult(IapResultListener resultListener) {
        // Answers synchronously from the stored result; nothing is asked of the store.
        resultListener.onResponse(lastResult);
    }

    public void launchUpdateOrInstall(IapResultListener resultListener) {
        purchaseClient.launchUpdateOrInstallFlow(activity, resultListener);
    }

    /** Owned in-app products and subscriptions, handed to the listener for consuming/acknowledging. */
    public void queryPurchases() {
        // Two independent queries, so listener.onPurchasesUpdated may be called once per product
        // type.
        queryPurchases(PurchaseClient.ProductType.INAPP);
        queryPurchases(PurchaseClient.ProductType.AUTO);
    }

    public void queryPurchases(String productType) {
        purchaseClient.queryPurchasesAsync(productType, new PurchasesListener() {
            @Override
            public void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchases) {
                // A failed query is dropped without notice; a null list becomes an empty one, so
                // the listener never receives null.
                if (iapResult.isSuccess()) {
                    listener.onPurchasesUpdated(purchases == null ? new ArrayList<PurchaseData>() : purchases);
                }
            }
        });
    }

    public void consume(PurchaseData purchaseData) {
        purchaseClient.consumeAsync(purchaseData, new ConsumeListener() {
            @Override
            public void onConsumeResponse(IapResult iapResult, PurchaseData data) {
                if (iapResult.isSuccess()) {
                    listener.onConsumeFinished(data, iapResult);
                } else {
                    listener.onPayError(iapResult.getMessage());
                }
            }
        });
    }

    public void acknowledge(PurchaseData purchaseData) {
        purchaseClient.acknowledgeAsync(purchaseData, new AcknowledgeListener() {
            @Override
            public void onAcknowledgeResponse(IapResult iapResult, PurchaseData data) {
                // A failure passes only the store's message to onPayError, not which purchase
                // failed.
                if (iapResult.isSuccess()) {
                    listener.onAcknowledgeFinished(data, iapResult);
                } else {
                    listener.onPayError(iapResult.getMessage());
                }
            }
        });
    }

    /** A purchase flow's outcome. */
    @Override
    public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases) {
        // Every outcome is stored first. A user cancel is then replaced by
        // RESULT_PURCHASE_CANCELED, carrying the store's message, for checkBillingResult to
        // report.
        lastResult = iapResult;
        if (iapResult.isSuccess()) {
            listener.onPurchasesUpdated(purchases == null ? new ArrayList<PurchaseData>() : purchases);
        } else if (iapResult.getResponseCode() == PurchaseClient.ResponseCode.RESULT_USER_CANCELED) {
            lastResult = new IapResult(RESULT_PURCHASE_CANCELED, iapResult.getMessage());
            listener.onPurchaseCancelled();
        } else if (iapResult.getResponseCode() == RESULT_NEED_UPDATE) {
            listener.onUpdateRequired();
        } else {
            listener.onPayError(iapResult.getMessage());
        }
    }
}
