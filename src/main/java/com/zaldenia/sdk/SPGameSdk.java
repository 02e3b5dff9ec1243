/*
 * Holds the SDK's state in one enum instance and drives its flows: init, login, purchase dispatch,
 * role reporting, sharing, notices and recovery of unfinished Google Play orders. Public entry
 * points store the caller's context and listener in fields, then ask GamePresenter to send a
 * request tagged with a type string. The presenter answers through onSuccueesData or failData,
 * which branch on that tag and call back the game's listeners. setApplication must run before
 * init. Login without a stored uid re-runs init tagged InitDataLogin, whose success continues into
 * loginAuto. Lost-order recovery starts from onResume and reportRoleData and runs on two Handler
 * timers that start the billing client, whose results come back through the BillingCallback
 * methods.
 */
package com.zaldenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.room.Room;

import app.network.GamePresenter;
import app.network.PlayReviewHelper;
import billing.BillingCallback;
import billing.BillingManagerV5;
import gamesdk.core.logic.common.constant.PurchaseTypes;
import gamesdk.core.logic.common.http.HttpUploadFileTool;
import gamesdk.core.logic.common.http.ParamsEncryptionUtils;
import gamesdk.core.logic.common.util.ClipboardUtil;
import gamesdk.core.logic.common.util.ExpiryChecker;
import gamesdk.core.logic.common.util.KeyValueStore;
import gamesdk.core.logic.common.util.Logger;
import gamesdk.core.logic.common.util.RoleDataMapper;
import gamesdk.core.logic.common.util.ToastUtils;
import gamesdk.core.logic.common.util.cache.DeviceCacheStore;
import gamesdk.core.logic.model.autologin.AutoLoginLogic;
import app.sdk.core.feature.onestore.OneStoreInitializer;
import gamesdk.core.logic.model.purchase.OrderCache;
import gamesdk.core.logic.model.token.TokenLogic;

import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.kakao.sdk.common.KakaoSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.db.AppDatabase;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;
import com.zaldenia.sdk.model.fb.FBMainAcitivty;
import com.zaldenia.sdk.model.fb.FBPortActivity;
import com.zaldenia.sdk.model.fb.FBTools;
import com.zaldenia.sdk.model.fb.IFBMainReslut;
import com.zaldenia.sdk.model.fb.RoleBean;
import com.zaldenia.sdk.model.listener.IEmailBindResult;
import com.zaldenia.sdk.model.listener.IFragmentListener;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.IPurchasingListener;
import com.zaldenia.sdk.model.listener.IRequestPermissions;
import com.zaldenia.sdk.model.listener.IReslutReward;
import com.zaldenia.sdk.model.listener.IRoleInfo;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.zaldenia.sdk.model.listener.ISPLife;
import com.zaldenia.sdk.model.listener.IShareStatusListener;
import com.zaldenia.sdk.model.listener.IStartListener;
import com.zaldenia.sdk.model.listener.LifeCycle;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.login.UserPolicyAct;
import com.zaldenia.sdk.model.pointsmall.PointsMallActivity;
import com.zaldenia.sdk.model.pointsmall.PointsMallProtActivity;
import com.zaldenia.sdk.model.purchasing.PurchasingActivity;
import com.zaldenia.sdk.model.purchasing.PurchasingDialogAct;
import com.zaldenia.sdk.model.purchasing.PurchasingGPOThterAct;
import com.zaldenia.sdk.model.user.UserActivity;
import com.zaldenia.sdk.model.web.CafeWebActivity;
import com.zaldenia.sdk.model.web.SWebActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IView to receive presenter results, LifeCycle to follow the host activity, and
 * BillingCallback to receive purchases from BillingManagerV5, so all three feed the same shared
 * fields.
 */
public enum SPGameSdk implements IView, LifeCycle, BillingCallback {
    /**
     * The only constant, so every caller shares one set of fields for the life of the process.
     */
    GAME_SDK;

    /**
     * Overwritten by init, login, onResume and openFacebookActivity. loadData, loadBillingClient
     * and registeredReward cast it to Activity, so it must hold an Activity when they run.
     */
    public Context mContext;
    public Application application;
    public Activity activity;

    public ILoginListener iLoginListener;
    public IPurchasingListener iPurchasingListener;
    /**
     * loginAuto reports success at once from the stored token only while this is true. initData
     * and both logout paths reset it to false.
     */
    public boolean isLogin = false;
    public GamePresenter spGameSdkLogic;
    public TokenLogic tokenLogic;
    public IStartListener iStartListener;

    public AutoLoginLogic autoLoginLogic;
    /**
     * Saved credentials from AutoLoginLogic. A null value means none are stored, and loginAuto
     * then opens the login screen.
     */
    public Map<String, Object> mapLoginData;
    public PurchasingParam payParam;
    public IRoleInfo iRoleInfo;
    public RoleInfo roleInfo;
    /**
     * Updated from the optional sm_state field of a successful payState response.
     */
    public int sm_state;
    public ISPLife ispLife;
    public AppDatabase db;
    public RoleBean roleBean;
    public int appIcon;
    public UnityPlayer mUnityPlayer;
    public FrameLayout rootView;

    /**
     * Reset to 0 by init and by login before their first init request, and incremented by failData
     * after each failed init.
     */
    public int initLoad = 0;//标记初始化接口重试次数

    public HttpUploadFileTool httpUploadFileTool;

    public Typeface font;
    public PlayReviewHelper playReviewsTools;
    public OrderCache purchasingLogic;
    public BillingManagerV5 billingClientUtils;
    public IShareStatusListener shareStatusListener;
    public ISPGameListener ispGameListener;
    public ParamsEncryptionUtils paramsEncryptionUtils;
    public IReslutReward iReslutReward;
    public IEmailBindResult iEmailBindResult;
    public IFragmentListener iFragmentListener;
    public IFBMainReslut ifbMainReslut;
    public IRequestPermissions iRequestPermissions;

    public String AppsFlyerKey = "YOUR_APPSFLYER_DEV_KEY";
    public boolean isPay = true;
    // 1012: re-check lost orders after resume; any other message: periodic billing check
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1012 arrives 8 seconds after getLoadPayData. Pending orders are resent before
            // billing is tried, and the billing result is ignored, so this path never schedules
            // 1025.
            if (msg.what == 1012) {
                if (spGameSdkLogic != null) {
                    Logger.log("getLoadPayData=检测丢单3");
                    spGameSdkLogic.resendPendingOrders();
                }
                loadBillingClient();
            } else {
                Logger.log("loadBillingClient=定时1");
                // The follow-up runs only when Google Play billing actually started, 120000 ms
                // (two minutes) later.
                if (loadBillingClient()) {
                    handler1.sendEmptyMessageDelayed(1025, 120000L);
                }
            }
        }
    };
    /**
     * Handles the 1025 follow-up: it tries billing once more, drops any other queued 1025, and
     * stores pay flag "N" through OrderCache.
     */
    public Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.log("loadBillingClient=定时2");
            loadBillingClient();
            handler1.removeMessages(1025);
            SPGameSdk.GAME_SDK.getPurchasingLogic().savePayFlag(mContext, "N");
        }
    };

    /**
     * Needs a context, a stored token and a uid, otherwise nothing is scheduled. It is called from
     * every onResume and every reportRoleData, so the remove-then-send steps merge repeated calls.
     * Example: two resumes 3 s apart fire a single 1012, 8 s after the second one.
     */
    private void getLoadPayData(Context context) {
        if (context == null) {
            return;
        }
        Logger.log("getLoadPayData=检测丢单1");

        if (TextUtils.isEmpty(this.getTokenLogic().getToken(context))) {
            return;
        }
        if (TextUtils.isEmpty(this.getTokenLogic().getUid(context))) {
            return;
        }

        // Removing first keeps at most one 1012 queued.
        handler.removeMessages(1012);
        handler.sendEmptyMessageDelayed(1012, 8 * 1000);

        String flag = SPGameSdk.GAME_SDK.getPurchasingLogic().getPendingFlag(mContext);
        Logger.log("getLoadPayData=检测丢单bill" + flag);
        // Both two-minute timers are cancelled on each call. The 1023 chain is restarted only
        // while the pending flag is "Y", so a chain from an earlier resume cannot run when the
        // flag is gone.
        handler.removeMessages(1023);
        handler1.removeMessages(1025);
        if (TextUtils.equals(flag, "Y")) {//代表启动了支付流程
            Logger.log("getLoadPayData=检测丢单bill");
            handler.sendEmptyMessageDelayed(1023, 120000L);
        }
    }

    //启动支付相关功能
    private boolean loadBillingClient() {
        // Returns true only when Google Play billing was started. default_pay 2 starts OneStore
        // when its flag is set but still returns false. default_pay 1 needs the Google flag and a
        // role. Any other value returns false.
        Logger.log("loadBillingClient=检测丢单bill");
        InitBean initBean = getInitBean();
        if (initBean == null) {
            return false;
        }
        if (initBean.getDefault_pay() == 2) {
            if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getPurchasingLogic().getOneStoreFlag(mContext))) {
                return false;
            }
            OneStoreInitializer oneStoreBilling = new OneStoreInitializer();
            // Casts mContext, so the last stored context must be an Activity.
            oneStoreBilling.initialize((Activity) mContext);
            return false;
        }
        if (initBean.getDefault_pay() != 1) {
            return false;
        }
        if (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getPurchasingLogic().getGoogleFlag(mContext))) {
            return false;
        }
        if (roleInfo == null) {
            return false;
        }
        // level stays 0 when role_level is null or not a number, because the parse exception is
        // swallowed. Example: "15" starts billing, while "abc" starts it only if the reward flag
        // is "Y".
        int level = 0;
        try {
            level = Integer.parseInt(roleInfo.getRole_level());
        } catch (Exception e) {

        }
        // registeredReward writes "Y" to this key, after which billing starts at any role level.
        String rewardFlag = KeyValueStore.getInstance().getString("registerRewardfile", "rewardfile_key", mContext);
        if (level >= 12 || TextUtils.equals("Y", rewardFlag)) {
            Logger.log("loadBillingClient=启动gp");
            if (billingClientUtils == null) {
                billingClientUtils = new BillingManagerV5();
            }
            // The third argument is true here, while registeredReward passes false.
            billingClientUtils.initializeWithVerify((Activity) mContext, this, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Enum constructors are private; fields keep their declared initial values.
     */
    SPGameSdk() {
    }

    public void setIspGameListener(ISPGameListener ispGameListener) {
        this.ispGameListener = ispGameListener;
    }

    public void setSm_state(int sm_state) {
        this.sm_state = sm_state;
    }

    public ISPLife getIspLife() {
        return ispLife;
    }

    public void setIspLife(ISPLife ispLife) {
        this.ispLife = ispLife;
    }


    public Context getmContext() {
        return mContext;
    }

    public RoleBean getRoleBean() {
        return roleBean;
    }

    /**
     * Also forwards the bean to FBTools, including null when logging out.
     */
    public void setRoleBean(RoleBean roleBean) {
        this.roleBean = roleBean;
        FBTools.FB_TOOLS.setRoleOldBean(roleBean);

    }

    public void setiFragmentListener(IFragmentListener iFragmentListener) {
        this.iFragmentListener = iFragmentListener;
    }

    public IFragmentListener getiFragmentListener() {
        return iFragmentListener;
    }

    /**
     * The load is posted to the UI thread, so mapLoginData may still hold its previous value when
     * this returns. loginAuto reloads synchronously only when the field is null.
     */
    public void loadData() {
        Logger.log("loadData");
        if (mContext == null) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mapLoginData = getAutoLoginLogic().loadLoginData(mContext);
            }
        });
    }

    /**
     * Builds a RoleBean holding only role id and server id for FBTools. Passing null leaves
     * roleBean unchanged; logout clears it separately with setRoleBean(null).
     */
    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
        if(roleInfo == null) {
            Logger.log("角色信息未设置");
        }
        if (roleInfo != null) {
            Logger.log("设置角色信息：\n" + roleInfo.toString());

            roleBean = new RoleBean();
            roleBean.setRole_id(roleInfo.getRole_id());
            roleBean.setServer_id(roleInfo.getServer_id());
            FBTools.FB_TOOLS.setRoleOldBean(roleBean);//구 데이터 업로드
        }


    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public PurchasingParam getPayParam() {
        return payParam;
    }


    public void setLogin(boolean login) {
        isLogin = login;
    }

    public void setPayParam(PurchasingParam payParam) {
        this.payParam = payParam;
    }


    public Typeface getFont() {
        return font;
    }

    /**
     * Every call reloads the font asset and builds a new Room database named sdk-db that allows
     * main-thread queries. isStartGame calls this again with the stored application.
     */
    public void setApplication(Application application) {
        font = Typeface.createFromAsset(application.getAssets(), "fonts/ADOBEHEITISTD-REGULAR.OTF");
        this.application = application;
        db = Room.databaseBuilder(application.getApplicationContext(),
                AppDatabase.class, "sdk-db").allowMainThreadQueries().build();
    }

    public int getSm_state() {
        return sm_state;
    }

    public AppDatabase getDb() {
        return db;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Uses the current AppsFlyerKey field, which is the default value unless setAppsFlyerKey or
     * the four-argument init replaced it.
     */
    public void init(Context context, int iconId, ISPGameListener ispGameListener) {
        init(context, iconId, getAppsFlyerKey(), ispGameListener);
    }

    /**
     * Order matters: the application must already be set, the network check must pass, and the
     * fields are stored before isInit runs. The listener is called without a null check on the
     * network-failure path, so it must not be null. When isInit returns false it has already
     * reported successInit.
     */
    public void init(Context context, int iconId, String AppsFlyerKey, ISPGameListener ispGameListener) {
        if (getApplication() == null) {
            ToastUtils.show(context, "no application");
            return;
        }
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            ispGameListener.failInit();
            return;
        }
        this.AppsFlyerKey = AppsFlyerKey;
        this.appIcon = iconId;
        new DeviceCacheStore(context);
        Logger.log("init");
        mContext = context;
        // Casting here means init must be given an Activity.
        this.activity = (Activity) mContext;
        this.ispGameListener = ispGameListener;
        if (isInit(mContext)) {
            getTokenLogic().resetInitState(mContext);
            initLoad = 0;
            initData(context, "InitData");
        }

    }

    /**
     * Returns silently, with no callback, when the network check fails. The type string comes back
     * in onSuccueesData or failData and selects the branch: InitData ends init, InitDataLogin
     * continues into loginAuto.
     */
    public void initData(Context context, String type) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            return;
        }
        Logger.log("initData");
        if (spGameSdkLogic == null) {
            spGameSdkLogic = new GamePresenter(this);
        }
        isLogin = false;
        spGameSdkLogic.reportDevice(context, type);
    }

    public GamePresenter getSpGameSdkLogic() {
        if (spGameSdkLogic == null) {
            spGameSdkLogic = new GamePresenter(this);
        }
        return spGameSdkLogic;
    }

    /**
     * A failed network check reports loginFail. With no stored uid, init is re-run tagged
     * InitDataLogin and its success calls loginAuto. With a uid, loginAuto runs directly.
     */
    public void login(Context context, ILoginListener iLoginListener) {
        this.iLoginListener = iLoginListener;
        mContext = context;
        this.activity = (Activity) mContext;
        Logger.log("login");

        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            if (iLoginListener != null) {
                iLoginListener.loginFail();
            }
            return;
        }

        // Starts the asynchronous refresh of saved credentials before loginAuto may read them.
        loadData();
        isPay = true;
        if (TextUtils.isEmpty(this.getTokenLogic().getUid(context))) {
            initLoad = 0;
            isLogin = false;

            initData(context, "InitDataLogin");
        } else {
            loginAuto(context);
        }
    }

    public void loginAuto(Context context) {
        // Uses the tokenLogic field directly. Every caller in this class has already gone through
        // getTokenLogic, and the && skips the field entirely while isLogin is false.
        if (isLogin && !TextUtils.isEmpty(tokenLogic.getToken(context))) {
            if (iLoginListener == null) {
                return;
            }
            iLoginListener.loginSuccess(tokenLogic.getLoginToken(context), tokenLogic.getUuid(context));
            return;
        }
        // When the policy is not yet accepted, isStartGame opens the policy screen and returns
        // false. Login resumes through IStartListener.onStartGame.
        if (!isStartGame(context))
            return;
        // Kakao is initialised on every attempt that passes the policy gate, using the key held by
        // TokenLogic.
        KakaoSdk.init(GAME_SDK.getApplication(), this.getTokenLogic().getKakaoKey(context));
        if (mapLoginData == null) {
            mapLoginData = getAutoLoginLogic().loadLoginData(context);
        }
        if (mapLoginData == null) {
            IntentTool.setIntent(context, LoginActivity.class);
        } else {
            // The current login is cleared before the stored credentials are handed to
            // AutoActivity.
            GAME_SDK.getTokenLogic().clearLogin(context);
            Bundle bundle = new Bundle();
            // username, password and login_type are read with toString, so the saved map must
            // contain them. username_key is cast and may be null.
            bundle.putString("username", mapLoginData.get("username").toString());
            bundle.putString("password", mapLoginData.get("password").toString());
            bundle.putString("username_key", (String) mapLoginData.get("username_key"));
            bundle.putString("login_type", mapLoginData.get("login_type").toString());
            // An empty stored password always sends the user to the login screen, whatever the
            // login type.
            if (TextUtils.isEmpty(mapLoginData.get("password").toString())) {
                IntentTool.setIntent(context, LoginActivity.class);
            } else {
                // For the login type LOGIN_TYPES[1], auto login proceeds only while the Facebook
                // SDK holds a current, unexpired access token. Otherwise the user gets the login
                // screen.
                if (TextUtils.equals(mapLoginData.get(AutoLoginLogic.LOGIN_TYPE_KEY).toString(), AutoLoginLogic.LOGIN_TYPES[1])) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                    if (isLoggedIn) {
                        IntentTool.setBundleIntent(context, AutoActivity.class, bundle);
                    } else {
                        IntentTool.setIntent(context, LoginActivity.class);
                    }
                } else {
                    IntentTool.setBundleIntent(context, AutoActivity.class, bundle);
                }
            }
        }
    }

    public AutoLoginLogic getAutoLoginLogic() {
        if (autoLoginLogic == null) {
            autoLoginLogic = new AutoLoginLogic();
        }
        return autoLoginLogic;
    }

    /**
     * Returns true when an init request is needed: the run's init state is 1, there is no cached
     * InitBean, or it has no access token. The false path also starts AppsFlyer and reports
     * successInit.
     */
    public boolean isInit(Context context) {
        if (this.getTokenLogic().getInitState(context) == 1) {
            Logger.log("isInit需要进行初始化的状态==" + this.getTokenLogic().getInitState(context));
            return true;
        } else {
            Logger.log("isInit不需要进行初始化的状态==" + this.getTokenLogic().getInitState(context));
        }
        InitBean initBean = getInitBean();
        if (initBean == null) {
            return true;
        }
        if (TextUtils.isEmpty(initBean.getAccess_token())) {
            return true;
        }
        // When the cached init can be reused, AppsFlyer starts with the cached uid and event
        // status "0".
        getSpGameSdkLogic().initAppsFlyer(getAppsFlyerKey(), initBean.getUid(), "0");
        if (ispGameListener != null) {
            ispGameListener.successInit();
        }
        return false;
    }

    /**
     * Reads the bean saved by saveInitInfo through the application context, so setApplication must
     * have run.
     */
    public InitBean getInitBean() {
        return this.getTokenLogic().getInitBean(GAME_SDK.getApplication().getApplicationContext());
    }

    /**
     * Returns with no callback when the network check fails. The server's answer arrives as
     * payState, which calls openPurchasing with the returned state on the stored activity.
     */
    public void purchasing(Activity context, PurchasingParam purchasingParam, IPurchasingListener iPurchasingListener) {
        if (!ConfigManager.CONFIG_MANAGER.isNetWorkDialog(context)) {
            return;
        }
        isPay = true;
        Logger.log("purchasing");
        this.iPurchasingListener = iPurchasingListener;
        payParam = purchasingParam;
        this.activity = context;
        getSpGameSdkLogic().reportPayState();
    }

    public TokenLogic getTokenLogic() {
        if (tokenLogic == null) {
            tokenLogic = new TokenLogic();
        }
        return tokenLogic;
    }


    public String getAppsFlyerKey() {
        return AppsFlyerKey;
    }

    /**
     * Returns true once the user policy has been accepted; otherwise opens the policy screen
     * and continues with auto login after the user starts the game.
     */
    public boolean isStartGame(Context context) {
        // Re-applies the stored application.
        setApplication(getApplication());
        if (context == null) {
            Logger.log("isStartGamecontext=null");
            return false;
        }

        // "Y" under this key means the user policy was accepted. Any other value, including
        // absent, opens the policy screen.
        String flag = KeyValueStore.getInstance().getString("prstart_file_init", "prstart_key", context);
        if (TextUtils.equals(flag, "Y")) {
            return true;
        }

        // Each call replaces the previous listener. It captures this context, so the login resumed
        // after the policy screen uses it.
        iStartListener = new IStartListener() {
            @Override
            public void onStartGame() {
                loginAuto(context);
            }

            @Override
            public void startGameFail() {

            }
        };
        IntentTool.setIntent(context, UserPolicyAct.class);
        return false;
    }


    /**
     * The IView callbacks below are left empty; results are handled in onSuccueesData and
     * failData.
     */
    @Override
    public void onSuccess(int state, String msg) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onCompleted(String msg) {

    }


    /**
     * Init retries: initLoad goes 0, 1, 2 while retrying and gives up at 3, so there are at most
     * four requests in total. Retries keep the failed request's type.
     */
    @Override
    public void failData(int code, String msg, String type) {
        if (TextUtils.equals(type, "InitDataLogin") || TextUtils.equals(type, "InitData")) {
            if (initLoad >= 3) {
                // Even when giving up, AppsFlyer is started with the locally stored uid and event
                // status "0" before failInit is reported.
                getSpGameSdkLogic().initAppsFlyer(AppsFlyerKey, getSpGameSdkLogic().loadUid(mContext), "0");
                if (ispGameListener != null) {
                    ispGameListener.failInit();
                }
            } else {
                initData(mContext, type);
            }
            initLoad++;
        } else if (TextUtils.equals(type, "logOutResult")) {
            if (iLoginListener != null) {
                getAutoLoginLogic().clearAutoLogin(mContext);
                SPGameSdk.GAME_SDK.getTokenLogic().clearLogin(mContext);
                setLogin(false);
                closeFloatView();
                loadData();
                iLoginListener.logOut();
            }
        }
    }

    @Override
    public void onSuccueesData(int code, String msg, Object object, String type) {
        // 10008 is checked before the type, so for any request it opens LoginTokenDialog on the
        // last stored activity and skips the branch handling.
        if (code == 10008) {
            IntentTool.setIntent(activity, LoginTokenDialog.class);
            return;
        }
        switch (type) {
            // Continues a login that found no uid. Success stores the init data and uid and then
            // runs loginAuto; other codes report loginFail.
            case "InitDataLogin": {
                if (code == 200) {
                    InitBean initBean = (InitBean) object;
                    getTokenLogic().saveInitInfo(mContext, initBean.getAccess_token(), initBean);
                    if (!TextUtils.isEmpty(initBean.getUid())) {
                        spGameSdkLogic.saveUid(mContext, initBean.getUid());
                    }
                    loginAuto(mContext);
                } else {
                    Logger.error(CodeType.COMMON_TYPE.getCodeType(code));
                    if (iLoginListener != null) {
                        iLoginListener.loginFail();
                    }
                }
                break;
            }
            // A 200 stores init data and starts AppsFlyer with the server's event status.
            // successInit is reported only when checkAppStatus returns true. A non-200 code
            // reports failInit at once; retries happen only in failData.
            case "InitData": {
                if (code == 200) {
                    InitBean initBean = (InitBean) object;
                    if (initBean != null) {
                        getTokenLogic().saveInitInfo(mContext, initBean.getAccess_token(), initBean);
                        if (!TextUtils.isEmpty(initBean.getUid())) {
                            spGameSdkLogic.saveUid(mContext, initBean.getUid());
                        }

                        Logger.log("'initBean" + initBean.getUser_level_status());

                        getSpGameSdkLogic().initAppsFlyer(AppsFlyerKey, initBean.getUid(), initBean.getEvent_status() + "");

                        if (spGameSdkLogic.checkAppStatus(mContext, initBean)) {
                            if (ispGameListener != null) {
                                ispGameListener.successInit();
                            }
                        }
                    }
                } else {
                    getSpGameSdkLogic().initAppsFlyer(AppsFlyerKey, getSpGameSdkLogic().loadUid(mContext), "0");
                    Logger.error(CodeType.COMMON_TYPE.getCodeType(code));
                    if (ispGameListener != null) {
                        ispGameListener.failInit();
                    }
                }
            }
            break;
            // Success also clears roleInfo and roleBean before logOut is reported. Nothing happens
            // when no login listener was registered.
            case "logOutResult":
                if (iLoginListener != null) {
                    getAutoLoginLogic().clearAutoLogin(mContext);
                    GAME_SDK.getTokenLogic().clearLogin(mContext);
                    setRoleInfo(null);
                    setRoleBean(null);
                    setLogin(false);
                    closeFloatView();
                    loadData();
                    iLoginListener.logOut();
                }
                break;
            // iRoleInfo is the listener stored by reportRoleData, which must have run before this
            // response arrives.
            case "reportRoleInfoResult": {
                if (code == 200) {
                    iRoleInfo.roleInfoSuccessResult();
                    Logger.log("上报用户角色成功");
                } else {
                    Logger.error(CodeType.COMMON_TYPE.getCodeType(code));
                    Logger.log("上报用户角色失败");
                    iRoleInfo.roleinfoFailResult();
                }
            }
            break;
            // The message id is kept on the presenter for kakaoShare and becomes "" when absent. A
            // missing status is reported as "0". Non-200 codes give no callback.
            case "shareId":
                if (code == 200) {
                    JsonObject jsonObject = (JsonObject) object;

                    spGameSdkLogic.shareId = jsonObject.get("message_id") != null ? jsonObject.get("message_id").getAsString() : "";
                    String status = jsonObject.get("status") != null ? jsonObject.get("status").getAsString() : "0";
                    shareStatusListener.onGetStatusSuccess(status);
                }
                break;
            // sm_state is optional, but state is read unconditionally and chooses the purchase
            // screen.
            case "payState":
                if (code == 200) {
                    JsonObject jsonObject = (JsonObject) object;
                    if (jsonObject.has("sm_state")) {
                        setSm_state(jsonObject.get("sm_state").getAsInt());
                    }

                    openPurchasing(activity, jsonObject.get("state").getAsInt());
                } else {
                    Logger.error(CodeType.COMMON_TYPE.getCodeType(code));
                }
                break;
            case "loginHistory":
                SPGameEvent.SPEVENT.afLogin("loginhistory");
                break;
            // Clearing the clipboard makes the next bindCode call find empty text and stop, so the
            // same code is not reported twice.
            case "bindCode":
                ClipboardUtil.setText("", mContext);
                break;
            // Stores the Firebase token paired with the current login token.
            case "FCMToken":
                GAME_SDK.getTokenLogic().saveFcmToken(mContext, GAME_SDK.getTokenLogic().getFirebaseToken(mContext), GAME_SDK.getTokenLogic().getLoginToken(mContext));
                break;

            // Codes 200 and 40019 both clear the order cache and report reward success. The
            // billing connection is closed and dropped for every code, so the next start builds a
            // new manager.
            case "googleRegister":
                if (code == 200||code==40019) {
                    spGameSdkLogic.clearOrderCache();
                    if (iReslutReward != null) {
                        iReslutReward.reslutSuccess();
                    }
                }
                if (billingClientUtils != null) {
                    billingClientUtils.disconnect();
                    billingClientUtils = null;
                }
                break;
            // Covers every other type. A flow_order_id in the response removes that order from the
            // presenter, and the order id comes from onResultPaySuccessData.
            default:
                if (object == null) {
                    return;
                }
                JsonObject jsonObject = (JsonObject) object;
                if (jsonObject.has("flow_order_id")) {
                    spGameSdkLogic.removeOrder(jsonObject.get("flow_order_id").getAsString());
                }
                if (ispGameListener == null) {
                    return;
                }

                if (code != 200) {
                    Logger.error(CodeType.COMMON_TYPE.getCodeType(code));
                }
                break;
        }
    }


    //open purchasing
    private void openPurchasing(Context context, int state) {
        if (state == PurchaseTypes.OPEN_DEFAULT) {
            InitBean initBean = this.getInitBean();
            if (initBean != null) {
                if (initBean.getDefault_pay() == 1) {
                    IntentTool.setStringIntent(context, PurchasingActivity.class, PurchasingActivity.PAY_GOOGLE);
                } else if (initBean.getDefault_pay() == 2) {
                    IntentTool.setStringIntent(context, PurchasingActivity.class, PurchasingActivity.PAY_ONE_STORE);
                } else if (initBean.getDefault_pay() == 3) {
                    IntentTool.setStringIntent(context, PurchasingActivity.class, PurchasingActivity.PAY_SAMSUNG);
                } else {
                    IntentTool.setStringIntent(context, PurchasingActivity.class, PurchasingActivity.PAY_GOOGLE);
                }
            } else {
                IntentTool.setStringIntent(context, PurchasingActivity.class, PurchasingActivity.PAY_GOOGLE);
            }
        } else if (state == 8) {
            IntentTool.setStringIntent(context, PurchasingActivity.class, PurchasingActivity.PAY_ONE_STORE);
        } else if (state == 10) {
            IntentTool.setStringIntent(context, PurchasingDialogAct.class, state);
        } else {
            IntentTool.setStringIntent(context, PurchasingGPOThterAct.class, state);
        }
    }

    /**
     * Runs only with a context, token, uid and bind state 1. The clipboard must contain both "SP"
     * and "Game" anywhere, in any order. The text is split on '&' and needs at least three parts.
     * Example: "x&ABC&SPGame" reports "ABC", while "SPGame&ABC" has two parts and sends nothing.
     */
    public void bindCode() {
        if (mContext == null) {
            return;
        }
        Logger.log("bindCode");
        if (TextUtils.isEmpty(this.getTokenLogic().getToken(mContext))) {
            return;
        }

        if (TextUtils.isEmpty(this.getTokenLogic().getUid(mContext))) {
            return;
        }
        // Reads the tokenLogic field directly; getTokenLogic has already created it a few lines
        // above.
        if (GAME_SDK.tokenLogic.getBindState(mContext) != 1) {
            return;
        }
        String copyContent = ClipboardUtil.getText(mContext);
        if (TextUtils.isEmpty(copyContent)) {
            return;
        }
        Logger.log("copyContent=" + copyContent);
        // Only presence is tested; the positions of the two markers are not compared.
        int indexStart = copyContent.indexOf("SP");
        int indexEnd = copyContent.indexOf("Game");
        if (indexStart >= 0 && indexEnd >= 0) {
            String[] parts = copyContent.split("&");
            if (parts.length > 2) {
                this.getSpGameSdkLogic().reportBindCode(mContext, parts[1]);
            }
        }
    }


    @Override
    public void onPause() {
        Logger.log("GameSdk=onPause");
    }

    @Override
    public void onResume(Context context) {
        // Clearing isPay and storing the resumed context come before the lost-order check, which
        // uses mContext.
        isPay = false;
        mContext = context;
        getLoadPayData(mContext);
    }


    @Override
    public void onDestroy() {
        // Nulling the field makes loadBillingClient or registeredReward build a fresh
        // BillingManagerV5 next time.
        if (billingClientUtils != null) {
            billingClientUtils.disconnect();
            billingClientUtils = null;
        }
    }

    /**
     * Also fires after the billing manager's check finishes, so each started check ends with the
     * connection released.
     */
    @Override
    public void onUpdateCheckDone() {
        if (billingClientUtils != null) {
            billingClientUtils.disconnect();
            billingClientUtils = null;
        }
    }

    /**
     * Any billing failure resets the pay flag to "N".
     */
    @Override
    public void onFail(int code, String msg) {
        GAME_SDK.getPurchasingLogic().savePayFlag(mContext, "N");
    }

    /**
     * Sets the role before the lost-order check so loadBillingClient can pass its role and level
     * test. The report goes through the presenter created during init.
     */
    public void reportRoleData(RoleInfo roleInfo, IRoleInfo iRoleInfo) {
        this.iRoleInfo = iRoleInfo;
        setRoleInfo(roleInfo);
        Logger.log("reportRoleData");

        getLoadPayData(mContext);
        spGameSdkLogic.reportExtra(mContext, RoleDataMapper.toMap(roleInfo));
        uploadFile();
    }

    /**
     * Re-reports the role already stored; setRoleInfo with the same value rebuilds and re-forwards
     * the RoleBean.
     */
    public void reportRoleData(IRoleInfo iRoleInfo) {
        this.iRoleInfo = iRoleInfo;
        setRoleInfo(roleInfo);
        Logger.log("reportRoleData");

        getLoadPayData(mContext);
        spGameSdkLogic.reportExtra(mContext, RoleDataMapper.toMap(roleInfo));
        uploadFile();

    }

    private void uploadFile() {
    }

    /**
     * Whenever SPGameEvent logging is off, the field itself is overwritten to false, so it stays
     * false until setOpenRegistered is called again.
     */
    public boolean isOpenRegistered() {
        if (!SPGameEvent.SPEVENT.isLog()) {
            isOpenRegistered = false;
        }
        return isOpenRegistered;
    }

    /**
     * @param activity
     * @describe 로그아웃 데이터 처리
     */
    public void logOut(Context activity) {
        Logger.log("logOut");
        if (spGameSdkLogic != null) {
            spGameSdkLogic.reportLogout(activity);
        }
    }

    public void loginHistroy() {
        Logger.log("loginHistroy =====");
        getSpGameSdkLogic().reportLoginHistory();
    }


    public void openFacebookActivity(Context activity) {
        mContext = activity;
        // Every orientation other than landscape opens the portrait screen.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            IntentTool.setIntent(activity, FBMainAcitivty.class);
        } else {
            IntentTool.setIntent(activity, FBPortActivity.class);
        }
    }

    /**
     * Same orientation split as openFacebookActivity: only landscape opens the landscape mall.
     */
    public void openMall(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            IntentTool.setIntent(activity, PointsMallActivity.class);
        } else {
            IntentTool.setIntent(activity, PointsMallProtActivity.class);
        }
    }

    /**
     * Not logged in with no uid shows a toast. Not logged in with a uid runs loginAuto instead of
     * opening the user screen. Logged in opens UserActivity.
     */
    public void openUser(Activity context) {
        Logger.log("openUser");
        if (!isLogin) {
            if (TextUtils.isEmpty(this.getTokenLogic().getUid(context))) {
                ToastUtils.show(context, R.string.login_init_fail_tips);
                return;
            }
            loginAuto(context);
            return;
        }
        IntentTool.setIntent(context, UserActivity.class);
    }

    public void showFloatView() {

    }

    public void closeFloatView() {
        Logger.log("closeFloatView");
    }


    @Override
    public void onInitBillingSuccess() {
    }

    /**
     * The listener may be told of success immediately when isOpenRegistered is true. The reward
     * flag is still written "Y", which lets loadBillingClient skip the level test, and billing
     * starts with verify set to false.
     */
    public void registeredReward(IReslutReward iReslutReward) {
        this.iReslutReward = iReslutReward;
        Logger.log("预注册奖励接入成功");
        if (isOpenRegistered()) {
            Logger.log("预注册奖励直接返回cp成功");
            this.iReslutReward.reslutSuccess();
        }
        KeyValueStore.getInstance().putString("registerRewardfile", "rewardfile_key", "Y", mContext);
        if (billingClientUtils == null) {
            billingClientUtils = new BillingManagerV5();
        }
        billingClientUtils.initializeWithVerify((Activity) mContext, this, false);
    }

    @Override
    public void dismissDialog() {
        if (ispGameListener == null) {
            return;
        }
        ispGameListener.failInit();
    }

    @Override
    public void noNetwork(String msg) {

    }

    /**
     * Ignored until the presenter exists. A purchase with an empty order id goes to
     * reportGoogleRegister. Otherwise the pay flag is set to "N" and the purchase is reported with
     * false.
     */
    @Override
    public void onResultSuccessData(Purchase purchase) {
        if (purchase != null) {
            if (spGameSdkLogic == null) {
                return;
            }
            if (TextUtils.isEmpty(purchase.getOrderId())) {
                spGameSdkLogic.reportGoogleRegister(purchase);
            } else {
                SPGameSdk.GAME_SDK.getPurchasingLogic().savePayFlag(mContext, "N");
                spGameSdkLogic.reportGooglePurchase(purchase, false);
            }
        }
    }

    /**
     * The review helper is created once and reused.
     */
    public void playReviews(Activity context, IPlayReviews iPlayReviews) {
        if (playReviewsTools == null) {
            playReviewsTools = new PlayReviewHelper();
        }
        playReviewsTools.requestReview(context, iPlayReviews);
    }

    public OrderCache getPurchasingLogic() {
        if (purchasingLogic == null) {
            purchasingLogic = new OrderCache();
        }
        return purchasingLogic;
    }

    /**
     * Uses the id from the latest successful shareId response, which is "" when none carried
     * message_id.
     */
    public void kakaoShare(Context context) {
        spGameSdkLogic.shareKakao(context, spGameSdkLogic.shareId);
    }

    /**
     * The answer arrives in the shareId branch of onSuccueesData, and only for code 200.
     */
    public void getKakaoShareStatus(Context context, IShareStatusListener iShareStatusListener) {
        this.shareStatusListener = iShareStatusListener;
        spGameSdkLogic.reportShareId();
    }

    /**
     * Does nothing until getPurchasingLogic has created the cache. With an empty order id, the
     * first SKU, token and current role and server fields are submitted; getRoleInfo is read
     * there, so a role must have been set first.
     */
    @Override
    public void onResultPaySuccessData(Purchase purchase) {
        if (purchasingLogic == null) {
            return;
        }
        if (TextUtils.isEmpty(purchase.getOrderId())) {
            Map<String, String> maps = new HashMap<>();
            maps.put("product_id", purchase.getSkus().get(0));
            maps.put("token", purchase.getPurchaseToken());
            maps.put("role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
            maps.put("role_name", SPGameSdk.GAME_SDK.getRoleInfo().getRole_name());
            maps.put("server_id", SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
            maps.put("server_name", SPGameSdk.GAME_SDK.getRoleInfo().getServer_name());
            purchasingLogic.submitOrder(maps);
        } else {
            Map<String, String> maps = new HashMap<>();
            if (!TextUtils.isEmpty(purchase.getAccountIdentifiers().getObfuscatedProfileId()))
                maps.put("sdk_order_id", purchase.getAccountIdentifiers().getObfuscatedProfileId());
            if (!TextUtils.isEmpty(purchase.getSkus().get(0)))
                maps.put("product_id", purchase.getSkus().get(0));
            // The same flow_order_id later removes the order in the default branch of
            // onSuccueesData.
            maps.put("flow_order_id", purchase.getOrderId());
            maps.put("token", purchase.getPurchaseToken());
            maps.put("mOriginalJson", purchase.getOriginalJson());
            maps.put("mSignature", purchase.getSignature());
            purchasingLogic.submitOrder(maps, "googlepay");
        }

    }

    public IPurchasingListener getiPurchasingListener() {
        return iPurchasingListener;
    }

    public ILoginListener getiLoginListener() {
        return iLoginListener;
    }

    public IStartListener getiStartListener() {
        return iStartListener;
    }

    @Override
    public void onConfigurationChanged(Activity context) {
        Logger.log("GameSdk=onConfigurationChanged 屏幕旋转");
    }


    @Override
    public void onRestart(Context context) {

        ToastUtils.cancel();

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }


    public void setmUnityPlayer(UnityPlayer player) {
        mUnityPlayer = player;
    }

    public UnityPlayer getmUnityPlayer() {
        try {
            return mUnityPlayer;
        } catch (Exception e) {
        }
        return null;
    }

    public void openService(Context context) {
        IntentTool.setIntent(context, SWebActivity.class);
    }

    /**
     * Status 0 disables the notice. The count resets when the stored time is on an earlier day,
     * and a stored time of 0 skips that check. Counts are read through context but written through
     * mContext.
     */
    public void openNotice(Context context) {

        int status = GAME_SDK.getTokenLogic().getNoticeEnabled(context);
        int maxLimite = GAME_SDK.getTokenLogic().getNoticeLimit(context);
        int count = GAME_SDK.getTokenLogic().getNoticeCount(context);
        long time = GAME_SDK.getTokenLogic().getNoticeTime(context);
        if (status == 0) {
            return;
        }

        // a new day resets the display count
        if (time > 0) {
            int days = ExpiryChecker.compareDays(time, System.currentTimeMillis());
            if (days > 0) {
                count = 0;
            }
        }

        // Incrementing makes the stored limit allow one extra show per day. Example: limit 2 gives
        // maxLimite 3, so count 2 shows and saves 3, and count 3 returns.
        maxLimite++;

        if (count >= maxLimite) {
            return;
        }
        count++;
        GAME_SDK.getTokenLogic().saveNoticeCount(mContext, count);
        SPGameSdk.GAME_SDK.getTokenLogic().saveNoticeTime(mContext, System.currentTimeMillis());
        IntentTool.setIntent(mContext, CafeWebActivity.class);

    }


    public void setCloseBar(boolean closeBar) {
        isCloseBar = closeBar;
    }

    public boolean isCloseBar() {
        return isCloseBar;
    }

    public void openEmailBind(Context context, IEmailBindResult iEmailBindResult) {
        this.iEmailBindResult = iEmailBindResult;
        IntentTool.setIntent(context, UserbindEmailActivity.class);

    }

    public IEmailBindResult getiEmailBindResult() {
        return iEmailBindResult;
    }

    public void setiEmailBindResult(IEmailBindResult iEmailBindResult) {
        this.iEmailBindResult = iEmailBindResult;
    }

    public ParamsEncryptionUtils getParamsEncryptionUtils() {
        if (paramsEncryptionUtils == null) {
            paramsEncryptionUtils = new ParamsEncryptionUtils();
        }
        return paramsEncryptionUtils;
    }


    /**
     * Account type 1 always counts as bound. For any other type, including 2 and 3, the answer is
     * whether a login token is stored. It reads the tokenLogic field directly, so getTokenLogic
     * must have run already.
     */
    public boolean isEmailBind() {

        if (GAME_SDK.tokenLogic.getAccountType(application.getApplicationContext()) == 1) {
            return true;
        }

        if (GAME_SDK.tokenLogic.getAccountType(application.getApplicationContext()) == 2) {
            if (!TextUtils.isEmpty(GAME_SDK.tokenLogic.getToken(application.getApplicationContext()))) {
                return true;
            }
        } else if (GAME_SDK.tokenLogic.getAccountType(application.getApplicationContext()) == 3) {
            if (!TextUtils.isEmpty(GAME_SDK.tokenLogic.getToken(application.getApplicationContext()))) {
                return true;
            }
        }


        return !TextUtils.isEmpty(GAME_SDK.tokenLogic.getToken(application.getApplicationContext()));
    }


    /**
     * isOpenRegistered can force this back to false, and registeredReward reports success
     * immediately only while it stays true.
     */
    public boolean isOpenRegistered = false;//默认关闭预注册

    public boolean isCloseBar = true;


    public IFBMainReslut getIfbMainReslut() {
        return ifbMainReslut;
    }

    public void setIfbMainReslut(IFBMainReslut ifbMainReslut) {
        this.ifbMainReslut = ifbMainReslut;
    }

    /**
     * Affects later three-argument init calls and AppsFlyer starts in isInit and failData. It does
     * not restart AppsFlyer.
     */
    public void setAppsFlyerKey(String appsFlyerKey) {
        AppsFlyerKey = appsFlyerKey;
    }

    public int getAppIcon() {
        return appIcon;
    }

    /**
     * May still be overridden to false by isOpenRegistered when SPGameEvent logging is off.
     */
    public void setOpenRegistered(boolean openRegistered) {
        isOpenRegistered = openRegistered;
    }
}
