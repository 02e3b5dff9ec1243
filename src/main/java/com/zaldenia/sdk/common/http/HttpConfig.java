/*
 * Provides the server base url and the one Gson instance that every request shares.
 */
package com.zaldenia.sdk.common.http;

import com.google.gson.Gson;
import com.jalnolio.gp.BuildConfig;

public enum HttpConfig {
    HttpConfig;

    private final Gson gson = new Gson();

    /** System property "sdk.server.url" (tests, runs against a local server) else the build's url. */
    public String getApiServerUrl() {
        String url = System.getProperty("sdk.server.url");
        if (url == null || url.trim().isEmpty()) url = BuildConfig.BASE_SERVER_URL;
        return url.endsWith("/") ? url : url + "/";
    }

    public Gson getGson() {
        return gson;
    }
}
