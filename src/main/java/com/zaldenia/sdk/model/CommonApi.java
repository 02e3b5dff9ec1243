/*
 * Declares the request paths, each relative to HttpConfig's base url, and HttpClientTools turns
 * the interface into a service. Each call returns a cold Observable, so nothing is sent until
 * CommonIViewPersenter subscribes.
 */
package com.zaldenia.sdk.model;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.LoginBean;
import com.zaldenia.sdk.bean.PointsDetailBean;
import com.zaldenia.sdk.bean.PurchasingBean;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.http.Bean;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/** The screens' requests: each a POST with a JSON body, answered in the Bean envelope. */
public interface CommonApi {
    /**
     * The only user call with a typed reply; the other user calls leave data untyped as Object.
     */
    @POST("user/login")
    Observable<Bean<LoginBean>> login(@Body JsonObject body);

    @POST("user/register")
    Observable<Bean<Object>> register(@Body JsonObject body);

    @POST("user/send-code")
    Observable<Bean<Object>> sendCode(@Body JsonObject body);

    @POST("user/reset-password")
    Observable<Bean<Object>> resetPassword(@Body JsonObject body);

    @POST("user/bind-email")
    Observable<Bean<Object>> bindEmail(@Body JsonObject body);

    @POST("user/change-password")
    Observable<Bean<Object>> changePassword(@Body JsonObject body);

    @POST("user/delete")
    Observable<Bean<Object>> deleteUser(@Body JsonObject body);

    @POST("user/logout")
    Observable<Bean<Object>> logout(@Body JsonObject body);

    /**
     * The points calls parse into the beans above, except exchange, whose data stays a raw
     * JsonObject.
     */
    @POST("points/score-list")
    Observable<Bean<PointsDetailBean>> scoreList(@Body JsonObject body);

    @POST("points/shop-list")
    Observable<Bean<ShopInfoBean>> shopList(@Body JsonObject body);

    @POST("points/exchange")
    Observable<Bean<JsonObject>> exchange(@Body JsonObject body);

    /**
     * The reply is parsed into PurchasingBean, with the new order id and the goods map.
     */
    @POST("pay/create-order")
    Observable<Bean<PurchasingBean>> createOrder(@Body JsonObject body);

    /**
     * The pnotify calls send purchase data for the server to check, one path per store kind, and
     * keep the reply's data as a raw JsonObject.
     */
    @POST("pnotify/check-one-store")
    Observable<Bean<JsonObject>> checkOneStore(@Body JsonObject body);

    @POST("pnotify/check-one-store-sub")
    Observable<Bean<JsonObject>> checkOneStoreSub(@Body JsonObject body);

    @POST("pnotify/check-samsung")
    Observable<Bean<JsonObject>> checkSamsung(@Body JsonObject body);

    @POST("pnotify/check-google-play-receipt-v3")
    Observable<Bean<JsonObject>> checkGoogle(@Body JsonObject body);
}
