/*
 * Builds requests to the SDK backend through the UserApi proxy created in the constructor,
 * covering device registration, purchase receipt checks, pre-registration and reward checks, role
 * and bind-code reports, login history, sharing and logout. Each request goes to the inherited
 * commonIViewReslut together with either a fixed tag or an order id. Most request methods read the
 * login and access tokens and the application context from the SPGameSdk singleton, add the
 * current time in milliseconds, and do nothing when api is null. Purchases not yet reported are
 * written to orderStore before the receipt check; resendPendingOrders later reads that store back,
 * drops expired entries and picks the verification endpoint from each entry's paytype. saveUid
 * persists the uid to a key-value store and a file, and loadUid falls back through several device
 * identifiers; other methods start AppsFlyer, share through Kakao and forward lifecycle calls to a
 * Unity player.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.network.core.util.AdIdUtil;
import app.network.core.util.DeviceIdUtil;
import gamesdk.core.logic.common.util.ExpiryChecker;
import app.network.core.util.FileCache;
import gamesdk.core.logic.common.util.KeyValueStore;
import gamesdk.core.logic.common.util.Logger;
import app.util.Md5Utils;
import app.network.core.util.ScreenUtil;
import gamesdk.core.logic.common.util.cache.DeviceCacheStore;
import app.network.core.bean.PurchaseRecord;
import app.network.core.params.ParamsBuilder;
import gamesdk.core.logic.model.purchase.OrderCache;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kakao.sdk.common.util.KakaoCustomTabsClient;
import com.kakao.sdk.share.ShareClient;
import com.kakao.sdk.share.WebSharerClient;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.update.UpdateActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GamePresenter extends CommonIViewPersenter {
    public String shareId;
    public UserApi api;
    public OrderCache orderStore;
    /**
     * Store and key names shared by saveUid and loadUid in the key-value store. If either is
     * renamed, loadUid no longer finds uids written under the old names and falls through to its
     * later sources.
     */
    public String uidFileName = "uid_file";
    public String uidKeyName = "uid_key";

    public GamePresenter(IView iView) {
        super(iView);
        // The proxy is built once, from the server URL configured at construction time. Every
        // request method checks it for null before building a request.
        api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), UserApi.class);
        orderStore = new OrderCache();
    }

    /**
     * Sends a receipt check for a purchase held in a PurchaseRecord. When isReport is false, the
     * order, including its original JSON and signature, is first cached in orderStore under the
     * "googlepay" type, which is the same store resendPendingOrders reads back. The receipt fields
     * travel in the extra map of buildWithExtra, and the flow order id is the second argument to
     * commonIViewReslut.
     */
    public void reportOrderRecord(PurchaseRecord bean, boolean isReport) {
        if (api == null) {
            return;
        }

        Map<String, Object> orderparams = new HashMap<>();
        orderparams.put("flow_order_id", bean.getFlowOrderId());
        orderparams.put("sdk_order_id", bean.getSdkOrderId());
        orderparams.put("token", bean.getToken());
        orderparams.put("product_id", bean.getProductId());

        if (!isReport) {
            // A separate map is built for the cache, so the tokens and time put into orderparams
            // below never land in the stored order.
            Map<String, Object> cachedOrder = new HashMap<>();
            cachedOrder.put("flow_order_id", bean.getFlowOrderId());
            cachedOrder.put("sdk_order_id", bean.getSdkOrderId());
            cachedOrder.put("token", bean.getToken());
            cachedOrder.put("product_id", bean.getProductId());





            cachedOrder.put("mOriginalJson", bean.getOriginalJson());
            cachedOrder.put("mSignature", bean.getSignature());
            orderStore.saveOrder(cachedOrder, "googlepay");
        }
        // Tokens and the timestamp are read at send time; resendPendingOrders reads them again
        // when it sends a cached order.
        orderparams.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        orderparams.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        orderparams.put("time", System.currentTimeMillis());
        orderparams.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());

        Map<String, Object> receipt = new HashMap<>();
        receipt.put("mOriginalJson", bean.getOriginalJson());
        receipt.put("mSignature", bean.getSignature());

        commonIViewReslut(api.checkGooglePlayReceipt(ParamsBuilder.buildWithExtra(orderparams, receipt)),
                bean.getFlowOrderId());
    }


    /**
     * Reports device details to the init endpoint and passes type through as the result tag.
     * device is fixed at 2, and jailbreak_root is 1 when ConfigManager reports root and 2
     * otherwise. package_version joins the version name and code with an underscore, so name
     * "1.4.0" with code 27 gives "1.4.0_27". The uid comes from loadUid, so it can be any of that
     * method's fallbacks or an empty string.
     */
    public void reportDevice(Context context, final String type) {
        if (api == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("system_name", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("device", 2);
        params.put("screen", ScreenUtil.getScreenSize(context));
        params.put("sdk_version", ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName());
        params.put("imsi", "=====");
        params.put("idfa", "=====");
        params.put("idfv", "=====");
        params.put("other", "\u4e0d\u586b");
        params.put("jailbreak_root", ConfigManager.CONFIG_MANAGER.isRoot() ? 1 : 2);
        params.put("package_version", ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName() + "_" + ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionCode());
        params.put("package_name", context.getPackageName());
        params.put("gaid", AdIdUtil.getGaid(context));
        params.put("mac", SystemUtil.getAdresseMAC());
        params.put("uid", loadUid(context));

        commonIViewReslut(api.init(ParamsBuilder.buildInit(params)), type);
    }


    /**
     * Re-sends each cached order to the endpoint that matches its paytype, then submits a pending
     * pre-registration if the store holds one. The method returns without doing either when the
     * store has no order array or api is null, and the array check runs first. Each entry must be
     * a JSON object with flow_order_id, sdk_order_id, product_id and paytype, plus purchase_id for
     * "onepay" and "samsung", because those getters run without has() checks.
     */
    public void resendPendingOrders() {

        JsonArray cacheOrder = orderStore.getOrders();
        if (cacheOrder == null) {
            return;
        }

        if (api == null) {
            return;
        }

        for (JsonElement data : cacheOrder) {
            JsonObject jsonObject = data.getAsJsonObject();
            // Entries without a uid skip both the owner check and the expiry check, and they are
            // resent.
            if (jsonObject.has("uid")) {
                // only orders of the current user are resent
                if (!TextUtils.equals(jsonObject.get("uid").getAsString(), SPGameSdk.GAME_SDK.getTokenLogic().getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext())))
                    continue;
                String flowOrderId = jsonObject.get("flow_order_id").getAsString();
                // An orderTime that is absent, zero or negative means the entry never expires
                // here; only a positive time is passed to ExpiryChecker.
                if (jsonObject.has("orderTime")) {
                    long orderTime = jsonObject.get("orderTime").getAsLong();
                    if (orderTime > 0) {
                        // expired orders are dropped from the cache
                        if (ExpiryChecker.isExpired(orderTime)) {
                            orderStore.removeOrder(flowOrderId);
                            continue;
                        }
                    }
                }

            }
            Map<String, Object> orderparams = new HashMap<>();
            orderparams.put("flow_order_id", jsonObject.get("flow_order_id").getAsString());
            orderparams.put("sdk_order_id", jsonObject.get("sdk_order_id").getAsString());
            if (jsonObject.has("token"))
                orderparams.put("token", jsonObject.get("token").getAsString());
            orderparams.put("product_id", jsonObject.get("product_id").getAsString());
            orderparams.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            orderparams.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            orderparams.put("time", System.currentTimeMillis());
            orderparams.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
            Map<String, Object> extra = new HashMap<>();
            // The receipt fields are copied only for entries that stored them, such as orders
            // cached by reportOrderRecord. Such an entry must also hold mSignature. isLost carries
            // the sdk order id and is set only alongside these fields.
            if (jsonObject.has("mOriginalJson")) {
                extra.put("mOriginalJson", jsonObject.get("mOriginalJson").getAsString());
                extra.put("mSignature", jsonObject.get("mSignature").getAsString());
                extra.put("isLost", jsonObject.get("sdk_order_id").getAsString());
            }

            // The paytype picks the endpoint. "onepay" goes to checkOneStore and "samsung" goes to
            // checkSamsung, both with purchase_id added. Any other value, including "googlepay",
            // goes to the Google Play receipt check.
            if (TextUtils.equals("onepay", jsonObject.get("paytype").getAsString())) {
                orderparams.put("purchase_id", jsonObject.get("purchase_id").getAsString());
                commonIViewReslut(api.checkOneStore(ParamsBuilder.buildWithExtra(orderparams, extra)), jsonObject.get("flow_order_id").getAsString());
            } else if (TextUtils.equals("samsung", jsonObject.get("paytype").getAsString())) {
                orderparams.put("purchase_id", jsonObject.get("purchase_id").getAsString());
                commonIViewReslut(api.checkSamsung(ParamsBuilder.buildWithExtra(orderparams, extra)), jsonObject.get("flow_order_id").getAsString());
            } else {
                commonIViewReslut(api.checkGooglePlayReceipt(ParamsBuilder.buildWithExtra(orderparams, extra)), jsonObject.get("flow_order_id").getAsString());
            }


        }

        // This runs only after the loop, so a pending pre-registration is sent only when the order
        // array was non-null and api was set.
        Map<String, Object> order = orderStore.getPendingRegister();
        if (order == null) {
            return;
        }

        reportRegisterData(order);
    }


    public void clearOrderCache() {
        if (orderStore == null) {
            return;
        }
        orderStore.clear();
    }

    /**
     * resendPendingOrders calls removeOrder on the same store with a flow order id when it drops
     * expired entries.
     */
    public void removeOrder(String orderId) {
        if (orderStore == null) {
            return;
        }
        orderStore.removeOrder(orderId);
    }

    /**
     * Requests pay state for the current package version and session, with "payState" as the tag.
     */
    public void reportPayState() {
        if (api == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("package_version", ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName() + "_" + ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionCode());
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        params.put("time", System.currentTimeMillis());
        commonIViewReslut(api.getState(ParamsBuilder.build(params)), "payState");
    }

    public void reportLoginHistory() {
        // The application is checked first because the token lookups below use its context.
        if (SPGameSdk.GAME_SDK.getApplication() == null) {
            return;
        }
        if (api == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        params.put("time", System.currentTimeMillis());

        commonIViewReslut(api.doubleLogin(ParamsBuilder.build(params)), "loginHistory");
    }


    public void onReady(Context context) {

    }

    public void uploadFirebaseToken(Context context) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(context))) {
            return;
        }
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext())))
            return;
        // The token saved for this user's uuid is compared with the current Firebase token, and if
        // they are identical the method ends here.
        if (TextUtils.equals(SPGameSdk.GAME_SDK.getTokenLogic().getSavedFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context)), SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext())))
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context));

        params.put("firebase_token", SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));

        params.put("time", System.currentTimeMillis());
    }


    /**
     * Writes the uid to the key-value store when one exists, and to zaldenia/data/<package>/uid,
     * which loadUid reads as its second source. uid must not be null, since getBytes() would
     * throw. The bytes use the platform default charset, the same one loadUid decodes with.
     */
    public void saveUid(Context context, String uid) {
        if (KeyValueStore.getInstance() != null) {
            KeyValueStore.getInstance().putString(uidFileName, uidKeyName, uid, context);
        }
        FileCache.write(context, uid.getBytes(), "zaldenia/data/" + context.getPackageName(), "uid");
        try {
            // The device cache is saved again from its current value, and a null value skips this
            // step. Any exception here is swallowed, so a uid already written above stays written.
            if (DeviceCacheStore.get() == null)
                return;
            DeviceCacheStore.save(context, DeviceCacheStore.get().toString());
        } catch (Exception e) {
        }

    }

    // Looks up the uid in the key-value store, the file cache, the device id,
    // the device cache and finally the MAC address.
    public String loadUid(Context context) {
        // The first non-empty source wins, so a uid written by saveUid comes back from here or,
        // failing that, from the file below.
        String uid = KeyValueStore.getInstance().getString(uidFileName, uidKeyName, context);
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        }

        if (FileCache.getRootDir() != null) {
            // The absolute path is FileCache's root plus the same relative path saveUid writes to,
            // and the bytes are decoded with the default charset, as saveUid encoded them. A file
            // that exists but is empty returns an empty string instead of falling through to the
            // next source.
            byte[] data = FileCache.read(context, FileCache.getRootDir() + File.separator + "zaldenia/data/" + context.getPackageName() + "/uid");
            if (data != null) {
                return new String(data);
            }
        }
        // getDeviceId is called twice, once to test the value and once to return it.
        if (!TextUtils.isEmpty(DeviceIdUtil.getDeviceId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))) {
            return DeviceIdUtil.getDeviceId(SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        }
        try {
            if (DeviceCacheStore.get() != null && !TextUtils.isEmpty(DeviceCacheStore.get().toString())) {
                return DeviceCacheStore.get().toString();
            }
        } catch (Exception e) {
        }


        // The MAC is used only when it is non-empty and differs from the literal compared here;
        // otherwise the method returns an empty string.
        if (!TextUtils.isEmpty(SystemUtil.getAdresseMAC()) && !TextUtils.equals(SystemUtil.getAdresseMAC(), "02:00:00:00:00:00")) {
            return SystemUtil.getAdresseMAC();
        }

        return "";
    }


    /**
     * Returns true when start-up may continue, and false after opening a blocking screen. A null
     * initBean counts as continue. With status 1, force_update 0 and a notice URL set, the
     * shortcut below is skipped, neither later branch matches, and the result is still true. With
     * status 3 and force_update 0, the result is also true.
     */
    public boolean checkAppStatus(Context context, InitBean initBean) {
        if (initBean == null) {
            return true;
        }
        Logger.debug("notice" + initBean.getNotice_content());
        if (initBean.getStatus() == 1 && initBean.getForce_update() != 1 && TextUtils.isEmpty(initBean.getNotice_url())) {
            return true;
        }

        // Status 2 takes priority over a forced update: status 2 with force_update 1 opens only
        // ForbidDialog.
        if (initBean.getStatus() == 2) {
            IntentTool.setIntent(context, ForbidDialog.class);
            return false;
        }
        if (initBean.getForce_update() == 1) {
            // UpdateActivity receives the force flag and the download link through this bundle.
            Bundle bundle = new Bundle();
            bundle.putInt("force_update", initBean.getForce_update());
            bundle.putString("download_link", initBean.getDownload_link());
            IntentTool.setBundleIntent(context, UpdateActivity.class, bundle);
            return false;
        }

        return true;

    }

    /**
     * Sets up AppsFlyer and registers an uninstall token. userId becomes the customer user id and,
     * when non-empty, is also sent as custom_deviceID additional data. Debug logging is on only
     * when isOpen is exactly "1". init runs before start; after that, a session and an
     * "sdk_install" event with no event values are logged.
     */
    public void initAppsFlyer(String appsFlyerKey, String userId, String isOpen) {
        Logger.debug("initAppsFlyer");
        if (!TextUtils.isEmpty(userId)) {
            HashMap<String, Object> customData = new HashMap<>();
            customData.put("custom_deviceID", userId);
            AppsFlyerLib.getInstance().setAdditionalData(customData);
        }

        if (!TextUtils.isEmpty(ConfigManager.CONFIG_MANAGER.getApkInfo().getAndroidId()))
            AppsFlyerLib.getInstance().setAndroidIdData(ConfigManager.CONFIG_MANAGER.getApkInfo().getAndroidId());
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        AppsFlyerLib.getInstance().setDebugLog(TextUtils.equals("1", isOpen));
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Logger.debug("onConversionDataSuccess=" + conversionData.toString());
            }

            @Override
            public void onConversionDataFail(String error) {

                Logger.debug("onConversionDataFail=" + error);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Logger.debug("onAppOpenAttribution=" + attributionData.toString());
            }

            @Override
            public void onAttributionFailure(String s) {
            }
        };
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionDataListener, SPGameSdk.GAME_SDK.getApplication().getApplicationContext());
        AppsFlyerLib.getInstance().start(SPGameSdk.GAME_SDK.getApplication(), appsFlyerKey);
        AppsFlyerLib.getInstance().logSession(SPGameSdk.GAME_SDK.getApplication());
        AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), "sdk_install", null);


        // Without token logic, the method stops after analytics has started and no uninstall token
        // is registered.
        if (SPGameSdk.GAME_SDK.getTokenLogic() == null)
            return;
        // uninstall token: saved Firebase token, then the push SDK's cached token, then a fresh Firebase token
        if (!TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()))) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
            return;
        }
        // The second source is a token read from the "xg.otherpush.xml" preferences, under a key
        // made of a fixed prefix and the package name.
        SharedPreferences xgShareReference = SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getSharedPreferences("xg.otherpush.xml", Context.MODE_PRIVATE);
        String xgToken = xgShareReference.getString("XG_V2_FCM_APP_TOKEN," + SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName(), "");

        if (!TextUtils.isEmpty(xgToken)) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), xgToken);
            return;
        }
        // The last source asks Firebase for a token asynchronously. A failed task or an empty
        // token leaves nothing registered; a non-empty token is registered and also stored through
        // saveFirebaseToken.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task == null) {
                    return;
                }
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult();
                if (!TextUtils.isEmpty(token)) {
                    // The application is checked again because this callback runs after
                    // initAppsFlyer has returned.
                    if (SPGameSdk.GAME_SDK.getApplication() == null) {
                        return;
                    }
                    AppsFlyerLib.getInstance().updateServerUninstallToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), token);
                    SPGameSdk.GAME_SDK.getTokenLogic().saveFirebaseToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext(), token);
                }

            }

        });


    }

    /**
     * Sends a pre-registration record to checkGooglePreRegister. The caller's map is filled in
     * place with the package name, tokens and time, so a map from orderStore.getPendingRegister
     * gains those keys. Without role info the call is dropped, even when api is ready.
     */
    public void reportRegisterData(Map<String, Object> params) {
        if (SPGameSdk.GAME_SDK.getRoleInfo() == null) {
            return;
        }
        if (api == null) {
            return;
        }
        params.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("time", System.currentTimeMillis());

        commonIViewReslut(api.checkGooglePreRegister(ParamsBuilder.build(params)), "googleRegister");
    }

    public void reportGooglePurchase(final Purchase purchase, boolean isReported) {

        if (api == null) {
            return;
        }
        Map<String, Object> orderparams = new HashMap<>();
        orderparams.put("flow_order_id", purchase.getOrderId());
        orderparams.put("sdk_order_id", purchase.getAccountIdentifiers().getObfuscatedProfileId());
        orderparams.put("token", purchase.getPurchaseToken());
        orderparams.put("product_id", purchase.getSkus().get(0));

        if (!isReported) {
            orderStore.saveOrder(orderparams, "googlepay", purchase.getOriginalJson(), purchase.getSignature());
        }

        // These keys are added only after orderparams has been handed to saveOrder.
        orderparams.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        orderparams.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        orderparams.put("time", System.currentTimeMillis());
        orderparams.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());


        Map<String, Object> receipt = new HashMap<>();
        receipt.put("mOriginalJson", purchase.getOriginalJson());
        receipt.put("mSignature", purchase.getSignature());

        commonIViewReslut(api.checkGooglePlayReceipt(ParamsBuilder.buildWithExtra(orderparams, receipt)),
                purchase.getOrderId());


    }


    /**
     * Fills the caller's map in place with tokens and time, and reports it as role info with the
     * tag "reportRoleInfoResult".
     */
    public void reportExtra(Context context, Map<String, Object> params) {
        if (api == null) {
            return;
        }
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("time", System.currentTimeMillis());
        commonIViewReslut(api.reportRole(ParamsBuilder.build(params)), "reportRoleInfoResult");
    }

    /**
     * Sends the given code together with the current user's uuid and session tokens to bindCode.
     */
    public void reportBindCode(Context context, String code) {
        if (api == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context));
        params.put("code", code);

        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("time", System.currentTimeMillis());

        commonIViewReslut(api.bindCode(ParamsBuilder.build(params)), "bindCode");
    }


    public void notifyWindowFocus(boolean hasFocus) {
        // Any exception is swallowed, so the host activity's callback continues.
        try {
            Log.e("onResume", "onWindowChage");

            if (SPGameSdk.GAME_SDK.getmUnityPlayer() != null) {
                Log.e("onResume", "onWindowChage");
                SPGameSdk.GAME_SDK.getmUnityPlayer().windowFocusChanged(true);
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Pauses the Unity player when one is set. Exceptions are swallowed silently here, while
     * resumeUnity logs them.
     */
    public void pauseUnity(Context context) {
        try {
            Logger.debug("unity --- onpuase");
            if (SPGameSdk.GAME_SDK.getmUnityPlayer() != null) {
                Logger.debug("unity --- onpuasessss");
                SPGameSdk.GAME_SDK.getmUnityPlayer().pause();
            }

        } catch (Exception ex) {
        }
    }

    public void resumeUnity(Context context) {
        Logger.debug("unity --- onResume");
        try {

            if (SPGameSdk.GAME_SDK.getmUnityPlayer() != null) {
                Logger.debug("unity --- onResumesss");
                SPGameSdk.GAME_SDK.getmUnityPlayer().resume();
            }

        } catch (Exception ex) {
            Log.e("onResume", "Exception" + ex.getMessage());
        }

    }


    /**
     * Calls kakaoShare with only the session tokens and time, using "shareId" as the tag. Nothing
     * is sent when the application is not yet set.
     */
    public void reportShareId() {
        if (SPGameSdk.GAME_SDK.getApplication() == null) {
            return;
        }
        if (api == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("time", System.currentTimeMillis());
        commonIViewReslut(api.kakaoShare(ParamsBuilder.build(params)), "shareId");
    }

    public void reportLogout(Context context) {
        if (api == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("time", System.currentTimeMillis());
        commonIViewReslut(api.logout(ParamsBuilder.build(params)), "logOutResult");
    }

    /**
     * Shares a Kakao custom template whose id is shareId parsed as a long, so a non-numeric id
     * throws NumberFormatException. Role info must be set, and the uuid, app id, game id, role id,
     * server id and game key must all be Strings for the casts in the signature line to succeed.
     */
    public void shareKakao(Context context, String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            Logger.error("kakao share id is empty");
            return;
        }
        Map params = new HashMap<>();
        params.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(context));
        params.put("app_id", ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID());
        params.put("game_id", ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId());
        params.put("game_key", ConfigManager.CONFIG_MANAGER.getSdkParam().getAppKey());
        params.put("role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        params.put("server_id", SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
        // The sign is the MD5 of six values joined without separators in this order. For example,
        // uuid "u1", app id "a", game id "g", role "r", server "s" and key "k" hash the string
        // "u1agrsk".
        String signSource = (String) params.get("uuid") + (String) params.get("app_id") + (String) params.get("game_id") + (String) params.get("role_id") + (String) params.get("server_id") + (String) params.get("game_key");
        params.put("sign", Md5Utils.getMD5Str(signSource));
        params.remove("game_key"); // the key only signs; it is not shared
        // When KakaoTalk sharing is available, the share goes through the app, with the params
        // map, minus the game key, as template arguments.
        if (ShareClient.getInstance().isKakaoTalkSharingAvailable(context)) {
            // The error and the result are handled independently: an error is logged, and any
            // returned intent is still started. The lambda returns null because the callback is a
            // Kotlin function type that returns Unit.
            ShareClient.getInstance().shareCustom(context, Long.parseLong(shareId), null, params, (sharingResult, error) -> {
                if (error != null) {
                    Logger.error("Kakao Talk sharing failed :" + error.getMessage());
                }
                if (sharingResult != null) {
                    context.startActivity(sharingResult.getIntent());
                }

                return null;
            });
        } else {
            // KakaoTalk is not available: share through the web sharer
            Uri shareUrl = WebSharerClient.getInstance().makeCustomUrl(Long.parseLong(shareId));

            try {
                // Opening the custom tab can throw UnsupportedOperationException; that case is
                // only logged and nothing else is tried.
                KakaoCustomTabsClient.INSTANCE.openWithDefault(context, shareUrl);
            } catch (UnsupportedOperationException e) {
                Logger.error("Kakao Talk sharing failed :" + e.getMessage());
            }


        }
    }

    /**
     * Reports a pre-registration purchase with the role id, role name, server id and server name,
     * plus the first SKU and the purchase token; nothing is sent without role info. The parameters
     * match reportGoogleReward, which differs only in its endpoint and tag.
     */
    public void reportGoogleRegister(Purchase purchase) {

        if (SPGameSdk.GAME_SDK.getRoleInfo() == null) {
            return;
        }
        if (api == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        params.put("product_id", purchase.getSkus().get(0));
        params.put("token", purchase.getPurchaseToken());
        params.put("role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        params.put("role_name", SPGameSdk.GAME_SDK.getRoleInfo().getRole_name());
        params.put("server_id", SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
        params.put("server_name", SPGameSdk.GAME_SDK.getRoleInfo().getServer_name());


        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("time", System.currentTimeMillis());

        commonIViewReslut(api.checkGooglePreRegister(ParamsBuilder.build(params)), "googleRegister");
    }

    /**
     * Works like reportGoogleRegister, but sends to checkGoogleActivity with the tag
     * "googlePointReward".
     */
    public void reportGoogleReward(Purchase purchase) {

        if (SPGameSdk.GAME_SDK.getRoleInfo() == null) {
            return;
        }
        if (api == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("package_name", SPGameSdk.GAME_SDK.getApplication().getApplicationContext().getPackageName());
        params.put("product_id", purchase.getSkus().get(0));
        params.put("token", purchase.getPurchaseToken());
        params.put("role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
        params.put("role_name", SPGameSdk.GAME_SDK.getRoleInfo().getRole_name());
        params.put("server_id", SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
        params.put("server_name", SPGameSdk.GAME_SDK.getRoleInfo().getServer_name());


        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("time", System.currentTimeMillis());

        commonIViewReslut(api.checkGoogleActivity(ParamsBuilder.build(params)), "googlePointReward");
    }
}
