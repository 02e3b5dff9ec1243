/*
 * Checks the purchase flow. The server's pay state picks the screen that opens: a notice dialog,
 * another-store screen, or PurchasingActivity with a store code extra. The store then hands over a
 * receipt, which the SDK sends to the server's pnotify/check endpoints before calling the game
 * listener's success or fail. Play billing is driven by calling
 * BillingManagerV5.onPurchasesUpdated directly with receipts signed by server.sign; OneStore and
 * Samsung use their payNextForTest hooks. Further tests cover orders cached in the sp_order
 * preferences, which are resent on resume or dropped when old, and the pre-registration reward.
 * All of this shares the SDK singleton and the heard list, so resetStores clears what startSdk
 * does not.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Parcel;
import android.text.format.DateUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseClient;
import com.google.gson.JsonArray;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.purchasing.PurchasingActivity;
import com.zaldenia.sdk.model.purchasing.PurchasingDialogAct;
import com.zaldenia.sdk.model.purchasing.PurchasingGPOThterAct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import billing.BillingManagerV5;
import gamesdk.core.logic.common.util.KeyValueStore;

public class PurchaseTest extends SdkTestSupport {
    /**
     * The fake Play billing binder blocks every transaction on this latch. resetStores counts it
     * down so any blocked binder thread can return once the test ends.
     */
    private final CountDownLatch playAnswers = new CountDownLatch(1);

    /**
     * startSdk does not clear the purchase listener, pay parameters or reward callback, or the two
     * store hooks. Without this, a test could hear an earlier test's listener or payment.
     */
    @After
    public void resetStores() {
        playAnswers.countDown();
        PurchaseClient.resetForTest();
        IapHelper.resetForTest();
        SPGameSdk.GAME_SDK.iPurchasingListener = null;
        SPGameSdk.GAME_SDK.payParam = null;
        SPGameSdk.GAME_SDK.iReslutReward = null;
    }

    /** Email login through the login screen (the resume check needs a bound email), then a role of that level. */
    private void loggedInWithRole(String level) {
        loginAsEmail("pay@zaldenia.test", "secret1");
        RoleInfo role = new RoleInfo();
        role.setRole_id("r1");
        role.setRole_name("Hero");
        // The level is a string. Level 12 lets a resume start Google billing in
        // lostOrdersAreResentOnResumeAndExpiredOnesDropped; the other tests use 3.
        role.setRole_level(level);
        role.setServer_id("s1");
        role.setServer_name("One");
        SPGameSdk.GAME_SDK.reportRoleData(role, new IRoleInfo() {
            public void roleInfoSuccessResult() { heard.add("role"); }
            public void roleinfoFailResult() { heard.add("roleFail"); }
        });
        // Purchasing waits until the role report has been answered, so the role is known to the
        // server before an order is made.
        await(() -> heard.contains("role"));
    }

    /** The game's purchasing call; returns the screen the pay state opened. */
    private Intent purchase(String productId) {
        PurchasingParam param = new PurchasingParam();
        param.setProduct_id(productId);
        SPGameSdk.GAME_SDK.purchasing(game, param, new IPurchasingListener() {
            public void success() { heard.add("success"); }
            public void fail() { heard.add("fail"); }
        });
        // A one-element array lets the lambda keep the intent it found, since locals captured by a
        // lambda must be effectively final.
        Intent[] opened = new Intent[1];
        // The screen depends on the pay state the server returns, so this polls until the first
        // started intent appears and keeps it.
        await(() -> (opened[0] = nextStarted(game)) != null);
        return opened[0];
    }

    /** Opens the purchase screen for the store the extra names; returns it once its order exists. */
    private PurchasingActivity payScreen(Intent intent, int store) {
        assertEquals(PurchasingActivity.class.getName(), intent.getComponent().getClassName());
        // A missing extra reads as 0, which fails the check, since the store codes compared here
        // come from PurchasingActivity.
        assertEquals(store, intent.getIntExtra(IntentTool.EXTRA_STRING, 0));
        PurchasingActivity screen = Robolectric.buildActivity(PurchasingActivity.class, intent).setup().get();
        // Waits until the screen has an SDK order id, or has finished without one, for example
        // when the store it needs is unavailable.
        await(() -> screen.sdkOrderId != null || screen.isFinishing());
        return screen;
    }

    /**
     * The count of success and fail entries is cumulative over the test, so a second purchase
     * waits for 2, not 1.
     */
    private void awaitEnd(int ends) {
        await(() -> heard.stream().filter(h -> h.equals("success") || h.equals("fail")).count() >= ends);
    }

    /** A Play Store whose billing service has not answered yet: the connection stays pending. */
    private void playStoreConnecting() {
        // Makes the Play billing bind intent resolve to a service, so the billing library finds
        // one to bind. The bound binder then blocks on playAnswers and returns false.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "Billing";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                try { playAnswers.await(); } catch (InterruptedException e) { }
                return false;
            }
        });
    }

    /** A Google Play receipt signed by the store key; without an orderId it is a pre-registration reward. */
    private Purchase googleReceipt(String orderId, String productId, String sdkOrderId) throws Exception {
        String json = new JSONObject().put("orderId", orderId).put("productId", productId).put("purchaseState", 0)
                .put("purchaseToken", "tok" + orderId + productId).put("obfuscatedProfileId", sdkOrderId)
                .put("acknowledged", true).toString();
        // The signature is the server's signature over the exact JSON, so the SDK's check against
        // the store key accepts it. Any change to json after signing would fail it.
        return new Purchase(json, server.sign(json));
    }

    /**
     * Calls the purchase callback directly with an OK result and one purchase, so the pending
     * billing connection never needs to answer.
     */
    private static void paid(BillingManagerV5 billing, Purchase purchase) {
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }

    private static int cachedOrders() {
        // With nothing stored the cache reads as null, which counts as 0.
        JsonArray orders = SPGameSdk.GAME_SDK.getPurchasingLogic().getOrders();
        return orders == null ? 0 : orders.size();
    }

    private long checks() {
        // Request paths are recorded without a leading slash. This counts every store's check,
        // including the pre-registration one.
        return server.requests().stream().filter(p -> p.startsWith("pnotify/check")).count();
    }

    @Test
    public void payStatesWithoutAStoreOpenANoticeThatFails() {
        loggedInWithRole("3");
        server.setPayState(10, 1);
        Intent intent = purchase("gold");
        assertEquals(PurchasingDialogAct.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(PurchasingDialogAct.class, intent).setup().get()
                .findViewById(R.id.purchasing_notice_close).performClick();
        assertEquals(1, Collections.frequency(heard, "fail"));
        server.setPayState(4, 1);
        assertEquals(PurchasingGPOThterAct.class.getName(), purchase("gold").getComponent().getClassName());
    }

    @Test
    public void googlePurchaseIsCheckedAndSucceeds() throws Exception {
        loggedInWithRole("3");
        playStoreConnecting();
        PurchasingActivity screen = payScreen(purchase("gold"), PurchasingActivity.PAY_GOOGLE);
        String order = server.orderIds().get(0);
        paid(screen.googleBilling, googleReceipt("GPA.1", "gold", order));
        awaitEnd(1);
        assertTrue(heard.contains("success"));
        assertTrue(server.isPaid(order));
        // A confirmed order is removed from the local cache, and the screen closes.
        assertEquals(0, cachedOrders());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void oneStorePurchaseIsCheckedAndSucceeds() {
        loggedInWithRole("3");
        // Pay state 8 routes the purchase to OneStore. The hook makes the next OneStore payment
        // succeed with a receipt signed by server.sign.
        server.setPayState(8, 1);
        PurchaseClient.payNextForTest(server::sign);
        payScreen(purchase("gold"), PurchasingActivity.PAY_ONE_STORE);
        awaitEnd(1);
        assertTrue(heard.contains("success"));
        assertTrue(server.isPaid(server.orderIds().get(0)));
    }

    @Test
    public void samsungPurchaseIsCheckedAndSucceeds() {
        // The init override default_pay 3 makes Samsung the store. payNextForTest makes its next
        // payment succeed.
        server.setInitOverrides(Collections.singletonMap("default_pay", 3));
        loggedInWithRole("3");
        IapHelper.payNextForTest();
        payScreen(purchase("gold"), PurchasingActivity.PAY_SAMSUNG);
        awaitEnd(1);
        assertTrue(heard.contains("success"));
        assertTrue(server.isPaid(server.orderIds().get(0)));
    }

    @Test
    public void unpaidStoresFailWithoutACheck() {
        server.setInitOverrides(Collections.singletonMap("default_pay", 3));
        loggedInWithRole("3");
        payScreen(purchase("gold"), PurchasingActivity.PAY_SAMSUNG);
        awaitEnd(1);
        server.setPayState(8, 1);
        payScreen(purchase("gold"), PurchasingActivity.PAY_ONE_STORE);
        awaitEnd(2);
        assertEquals(2, heard.stream().filter("fail"::equals).count());
        assertEquals(0, checks());
    }

    @Test
    public void rejectedOrForgedReceiptsFail() throws Exception {
        loggedInWithRole("3");
        playStoreConnecting();
        PurchasingActivity screen = payScreen(purchase("gold"), PurchasingActivity.PAY_GOOGLE);
        // a receipt for another product: the server's check refuses it, and the cached copy is dropped
        paid(screen.googleBilling, googleReceipt("GPA.2", "gem", server.orderIds().get(0)));
        awaitEnd(1);
        assertEquals(1, checks());
        assertEquals(0, cachedOrders());
        // a OneStore receipt whose signature does not verify never reaches the server
        server.setPayState(8, 1);
        // Signing json plus x gives a signature that does not match json, so the SDK rejects the
        // receipt before any check. The check count stays at 1, and the second order, index 1, is
        // never paid.
        PurchaseClient.payNextForTest(json -> server.sign(json + "x"));
        payScreen(purchase("gold"), PurchasingActivity.PAY_ONE_STORE);
        awaitEnd(2);
        assertEquals(2, Collections.frequency(heard, "fail"));
        assertEquals(1, checks());
        assertFalse(server.isPaid(server.orderIds().get(1)));
    }

    @Test
    public void lostOrdersAreResentOnResumeAndExpiredOnesDropped() throws Exception {
        // Level 12 is the role level that, with the stored Google flag, lets onResume start Google
        // billing later in this test.
        loggedInWithRole("12");
        payScreen(purchase("gold"), PurchasingActivity.PAY_GOOGLE); // no Play Store here: the screen fails
        payScreen(purchase("gem"), PurchasingActivity.PAY_GOOGLE);
        awaitEnd(2);
        assertEquals(2, Collections.frequency(heard, "fail"));
        // The server lists orders in creation order: gold first, then gem.
        String kept = server.orderIds().get(0), expired = server.orderIds().get(1);
        // the Google flag the screen stored and role level 12 start Google billing on resume
        SPGameSdk.GAME_SDK.onResume(game);
        // Billing is started by a delayed step, so the clock is advanced 8000 ms before reading
        // billingClientUtils.
        later(8000);
        BillingManagerV5 billing = SPGameSdk.GAME_SDK.billingClientUtils;
        assertNotNull(billing);
        // Play hands over both purchases, but their checks get no answer: both stay cached
        server.failNext(2);
        paid(billing, googleReceipt("GPA.3", "gold", kept));
        paid(billing, googleReceipt("GPA.4", "gem", expired));
        await(() -> checks() == 2 && cachedOrders() == 2);
        JsonArray orders = SPGameSdk.GAME_SDK.getPurchasingLogic().getOrders();
        // Index 1 is taken as the gem order, the second one cached. Its orderTime in milliseconds
        // is set 8 days back.
        orders.get(1).getAsJsonObject().addProperty("orderTime", System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS);
        // commit writes synchronously, so the resume below reads the edited list from the same
        // sp_order key the purchasing logic uses.
        app.getSharedPreferences("sp_order", Context.MODE_PRIVATE).edit().putString("orders", orders.toString()).commit();
        SPGameSdk.GAME_SDK.onResume(game);
        later(8000);
        // The second resume resends the kept order, which the server marks paid, and drops the
        // aged one without a check. Both leave the cache.
        await(() -> server.isPaid(kept) && cachedOrders() == 0);
        assertFalse(server.isPaid(expired));
    }

    @Test
    public void preRegistrationRewardIsCheckedAndReported() throws Exception {
        loggedInWithRole("3");
        SPGameSdk.GAME_SDK.registeredReward(() -> heard.add("reward"));
        // registeredReward records Y under this file and key. It must also create
        // billingClientUtils, which startSdk cleared and paid dereferences.
        assertEquals("Y", KeyValueStore.getInstance().getString("registerRewardfile", "rewardfile_key", app));
        // With no orderId and no SDK order id, the receipt is handled as a pre-registration reward
        // and checked at its own endpoint.
        paid(SPGameSdk.GAME_SDK.billingClientUtils, googleReceipt(null, "prereg_gift", null));
        await(() -> heard.contains("reward"));
        assertTrue(server.requests().contains("pnotify/check-google-pre-register"));
    }
}
