/*
 * Declares the Retrofit endpoint that posts an event report as a JSON body and emits the wrapped,
 * untyped server reply as an Rx Observable.
 */
package app.network;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.common.http.Bean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface EventReportApi {
    /**
     * 事件数据上报
     *
     * @param body request body
     * @return Observable
     */
    @POST("user/event-report")
    Observable<Bean<Object>> reportEvent(@Body JsonObject body);
}
