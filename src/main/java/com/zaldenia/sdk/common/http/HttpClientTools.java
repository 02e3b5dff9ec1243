/*
 * Builds Retrofit services over one shared OkHttpClient. It uses HttpConfig's Gson and the RxJava
 * adapter, so service methods return Observables.
 */
package com.zaldenia.sdk.common.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public enum HttpClientTools {
    HTTP_CLIENT_TOOLS;

    /**
     * Shared by every service, so connections are pooled once; a request fails after 15 s trying
     * to connect or 20 s without reading or writing.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Builds a new Retrofit on each call; url must end in "/", which Retrofit requires of a base
     * url and getApiServerUrl ensures.
     */
    public <T> T createJsonApi(String url, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(HttpConfig.HttpConfig.getGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }
}
