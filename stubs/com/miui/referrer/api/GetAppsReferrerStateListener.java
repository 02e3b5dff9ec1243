// Stand-in for Xiaomi's GetApps referrer API (not served by any registry): the one type AppsFlyer's init loads.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {}
