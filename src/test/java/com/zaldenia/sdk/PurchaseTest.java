package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseClient;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.purchasing.PurchasingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import billing.BillingManagerV5;

public class PurchaseTest extends SdkTestSupport {

    @After
    public void resetStores() {
        PurchaseClient.resetForTest();
        IapHelper.resetForTest();
        SPGameSdk.GAME_SDK.iPurchasingListener = null;
        SPGameSdk.GAME_SDK.payParam = null;
        SPGameSdk.GAME_SDK.iReslutReward = null;
        SPGameSdk.GAME_SDK.sm_state = 0;
    }

    /** Guest login through the login screen, then a reported role of the level. */
    private void loggedInWithRole(String level) {
        loginAsGuest();
        RoleInfo role = new RoleInfo();
        role.setRole_id("r1");
        role.setRole_name("Hero");
        role.setRole_level(level);
        role.setServer_id("s1");
        role.setServer_name("One");
        SPGameSdk.GAME_SDK.reportRoleData(role, new IRoleInfo() {
            public void roleInfoSuccessResult() { heard.add("role"); }
            public void roleinfoFailResult() { heard.add("roleFail"); }
        });
        await(() -> heard.contains("role"));
    }

    /** The game's purchasing call; returns the screen the pay state opened. */
    private Intent purchase(String productId) {
        PurchasingParam param = new PurchasingParam();
        param.setProduct_id(productId);
        param.setProduct_name("Gold");
        param.setAmount("1.99");
        param.setCp_order_id("cp1");
        SPGameSdk.GAME_SDK.purchasing(game, param, new IPurchasingListener() {
            public void success() { heard.add("success"); }
            public void fail() { heard.add("fail"); }
        });
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = nextStarted(game)) != null);
        return opened[0];
    }

    private PurchasingActivity openScreen(Intent intent) {
        int orders = server.orderIds().size();
        PurchasingActivity screen = Robolectric.buildActivity(PurchasingActivity.class, intent).setup().get();
        await(() -> server.orderIds().size() > orders);
        return screen;
    }

    /** A Google Play receipt signed by the store key; no orderId makes it a pre-registration reward. */
    private Purchase googlePurchase(String orderId, String productId, String sdkOrderId) throws Exception {
        String json = new JSONObject().put("orderId", orderId).put("packageName", app.getPackageName())
                .put("productId", productId).put("purchaseState", 0).put("purchaseToken", "tok" + orderId + productId)
                .put("obfuscatedProfileId", sdkOrderId).put("acknowledged", true).toString();
        return new Purchase(json, server.sign(json));
    }

    private static void paid(BillingManagerV5 billing, Purchase purchase) {
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }

    @Test
    public void explore() throws Exception {
        loggedInWithRole("3");
        Intent intent = purchase("gold");
        assertEquals(2, intent.getIntExtra(IntentTool.EXTRA_STRING, 0));
        // Play Store present: the billing connection stays pending
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        PurchasingActivity screen = openScreen(intent);
        await(() -> screen.googleBilling != null);
        for (int i = 0; i < 20; i++) { later(100); Thread.sleep(50); }
        System.out.println("EXPLORE heard=" + heard + " state=" + screen.googleBilling.getConnectionState() + " reqs=" + server.requests());
        String sdkOrder = server.orderIds().get(0);
        paid(screen.googleBilling, googlePurchase("GPA.1", "gold", sdkOrder));
        await(() -> heard.contains("success") || heard.contains("fail"));
        System.out.println("EXPLORE2 heard=" + heard + " paid=" + server.isPaid(sdkOrder) + " reqs=" + server.requests());
    }
}
