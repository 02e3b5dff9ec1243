/*
 * Builds every account, points-mall and receipt request the SDK's screens send, and routes each
 * reply to the view. The constructor fixes an application context and a CommonApi bound to the API
 * server URL. Each public method passes its params through body, which copies them in withTokens,
 * adds the stored tokens and the current time, and turns the map into JSON with ParamsBuilder. The
 * resulting call then goes to commonIViewReslut with a type string, and that string is how the
 * view tells one reply from another.
 */
package com.zaldenia.sdk.model;

import android.content.Context;
import android.text.TextUtils;

import app.network.core.params.ParamsBuilder;
import gamesdk.core.logic.model.token.TokenLogic;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens' requests. Each carries the device's access_token, the login_token of a logged-in
 * user and the time; the reply reaches the view under the type named here or passed in.
 */
public class CommonPresenter extends CommonIViewPersenter {
    public CommonApi api;
    public Context context;

    public CommonPresenter(IView iView, Context context) {
        super(iView);
        // The presenter keeps only the application context, so it holds no reference to the
        // activity or fragment passed in. A null context falls back to the SDK's application.
        this.context = context != null ? context.getApplicationContext() : SPGameSdk.GAME_SDK.getApplication();
        api = HttpClientTools.HTTP_CLIENT_TOOLS.createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), CommonApi.class);
    }

    /**
     * Copies params, or starts an empty map for null, so the caller's map is never written to. The
     * token fields are then laid over the copy, replacing any keys of the same name in params.
     * login_token goes in only when one is stored, so a guest or logged-out request is sent
     * without it. access_token and time, in epoch milliseconds, are always put.
     */
    private Map<String, Object> withTokens(Map<String, Object> params) {
        Map<String, Object> all = params == null ? new HashMap<>() : new HashMap<>(params);
        TokenLogic tokens = SPGameSdk.GAME_SDK.getTokenLogic();
        if (!TextUtils.isEmpty(tokens.getLoginToken(context))) {
            all.put("login_token", tokens.getLoginToken(context));
        }
        all.put("access_token", tokens.getAccessToken(context));
        all.put("time", System.currentTimeMillis());
        return all;
    }

    /**
     * Tokens and time are read afresh for every request, so a login completed between two calls
     * shows up in the next body.
     */
    private JsonObject body(Map<String, Object> params) {
        return ParamsBuilder.build(withTokens(params));
    }

    /** receipt goes in unsigned, as the receipt checks expect. */
    private JsonObject body(Map<String, Object> params, Map<String, Object> receipt) {
        return ParamsBuilder.buildWithExtra(withTokens(params), receipt);
    }

    /** login_type in params: login, facebook, tourist, google or kakao. */
    public void login(Map<String, Object> params, String type) {
        // The caller picks type, so each kind of login can be told apart when its reply arrives.
        commonIViewReslut(api.login(body(params)), type);
    }

    public void register(Map<String, Object> params) {
        commonIViewReslut(api.register(body(params)), "registerResult");
    }

    /** Mails a code: params email, type "1" to reset the password or "2" to bind, uuid. */
    public void findPassword(Map<String, Object> params) {
        commonIViewReslut(api.sendCode(body(params)), "findPasswordResult");
    }

    public void resetPassword(Map<String, Object> params) {
        commonIViewReslut(api.resetPassword(body(params)), "resetPasswordResult");
    }

    public void bindEmail(Map<String, Object> params) {
        commonIViewReslut(api.bindEmail(body(params)), "bindEmailResult");
    }

    public void changePassword(Map<String, Object> params) {
        commonIViewReslut(api.changePassword(body(params)), "changePasswordResult");
    }

    public void deleteUser(Map<String, Object> params) {
        commonIViewReslut(api.deleteUser(body(params)), "deleteUserResult");
    }

    public void logOut() {
        // body(null) sends nothing but the tokens and the time.
        commonIViewReslut(api.logout(body(null)), "logOutResult");
    }

    public void scoreList(Map<String, Object> params) {
        commonIViewReslut(api.scoreList(body(params)), "scoreListResult");
    }

    public void shopList(Map<String, Object> params) {
        commonIViewReslut(api.shopList(body(params)), "shopListResult");
    }

    public void exchange(Map<String, Object> params) {
        commonIViewReslut(api.exchange(body(params)), "exchangeResult");
    }

    public void createOrder(Map<String, Object> params) {
        commonIViewReslut(api.createOrder(body(params)), "createOrderResult");
    }

    public void checkOneStore(Map<String, Object> params, String type, Map<String, Object> receipt) {
        // Each receipt check takes its reply type from the caller rather than a fixed name, so one
        // screen can route several checks.
        commonIViewReslut(api.checkOneStore(body(params, receipt)), type);
    }

    public void checkOneStoreSub(Map<String, Object> params, String type, Map<String, Object> receipt) {
        commonIViewReslut(api.checkOneStoreSub(body(params, receipt)), type);
    }

    public void checkSamsung(Map<String, Object> params, String type, Map<String, Object> receipt) {
        commonIViewReslut(api.checkSamsung(body(params, receipt)), type);
    }

    public void checkGoogle(Map<String, Object> params, String type, Map<String, Object> receipt) {
        commonIViewReslut(api.checkGoogle(body(params, receipt)), type);
    }
}
