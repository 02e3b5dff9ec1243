package app.network;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.http.Bean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Every call is a POST with a JSON body. Retrofit's RxJava adapter sends nothing until the
 * returned Observable is subscribed.
 */
public interface UserApi {

    /**
     * init
     *
     * @param body json body
     * @return request
     */
    @POST("init/init")
    Observable<Bean<InitBean>> init(@Body JsonObject body);

    /**
     * get user state
     *
     * @param body
     * @return request
     */
    @POST("pnotify/get-state")
    Observable<Bean<JsonObject>> getState(@Body JsonObject body);

    /**
     * logout
     *
     * @param body
     * @return request
     */
    @POST("user/logout")
    Observable<Bean<Object>> logout(@Body JsonObject body);

    /**
     * upload token
     *
     * @param body
     * @return request
     */
    @POST("init/set-token")
    Observable<Bean<Object>> setToken(@Body JsonObject body);

    /**
     * check onestore receipt
     *
     * @param body
     * @return request
     */
    @POST("pnotify/check-one-store")
    Observable<Bean<JsonObject>> checkOneStore(@Body JsonObject body);

    /**
     * onestore subscribe
     *
     * @param body
     * @return request
     */
    @POST("pnotify/check-one-store-sub")
    Observable<Bean<JsonObject>> checkOneStoreSub(@Body JsonObject body);

    /**
     * google activity
     *
     * @param body
     * @return request
     */
    @POST("pnotify/check-google-activity")
    Observable<Bean<Object>> checkGoogleActivity(@Body JsonObject body);

    /**
     * check google pre register
     *
     * @param body
     * @return request
     */
    @POST("pnotify/check-google-pre-register")
    Observable<Bean<Object>> checkGooglePreRegister(@Body JsonObject body);

    /**
     * check google play receipt v3
     *
     * @param body
     * @return request
     */
    @POST("pnotify/check-google-play-receipt-v3")
    Observable<Bean<JsonObject>> checkGooglePlayReceipt(@Body JsonObject body);

    /**
     * samsung Pay receipt
     *
     * @param body
     * @return request
     */
    @POST("pnotify/check-samsung")
    Observable<Bean<JsonObject>> checkSamsung(@Body JsonObject body);


    /**
     * Unlike the other paths, this one starts with "/". Retrofit therefore resolves it from the
     * host root and drops any path segment in the base url.
     */
    @POST("/user/double-login")
    Observable<Bean<Object>> doubleLogin(@Body JsonObject body);

    /**
     * kakao share notify
     *
     * @param body body
     * @return request
     */
    @POST("user/kakao-share")
    Observable<Bean<JsonObject>> kakaoShare(@Body JsonObject body);


    /**
     * bind code
     *
     * @param body
     * @return request
     */
    @POST("commission/bind-code")
    Observable<Bean<Object>>bindCode(@Body JsonObject body);

    /** role report (reportRoleData) */
    @POST("user/report-role")
    Observable<Bean<Object>> reportRole(@Body JsonObject body);


}
