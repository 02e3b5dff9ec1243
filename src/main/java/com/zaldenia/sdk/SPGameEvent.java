/*
 * Reports logins. Every afLogin sends an AppsFlyer LOGIN event carrying the login type. When the
 * init reply's event_status is 1, it also sends "af_login" with the same values through
 * EventReportPresenter and adds the current role's server and role fields if a role is set.
 * Nothing is sent until SPGameSdk's application is set.
 */
package com.zaldenia.sdk;

import app.network.EventReportPresenter;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * Event tracking: AppsFlyer always, the platform's event report when the init info turns it on.
 * The event report's replies need no handling, so this is its own (silent) view.
 */
public enum SPGameEvent implements IView {
    SPEVENT;

    /**
     * Created on the first reported login and then reused; the enum's single constant makes it one
     * per process.
     */
    EventReportPresenter reporter;

    /** Whether the init info asks for event reports (event_status 1). */
    public boolean isLog() {
        if (SPGameSdk.GAME_SDK.getApplication() == null) {
            return false;
        }
        InitBean initBean = SPGameSdk.GAME_SDK.getInitBean();
        return initBean != null && initBean.getEvent_status() == 1;
    }

    /** A login; type says how (login, facebook, google, kakao, register, auto, ...). */
    public void afLogin(String type) {
        if (SPGameSdk.GAME_SDK.getApplication() == null) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("login_type", type);
        AppsFlyerLib.getInstance().logEvent(SPGameSdk.GAME_SDK.getApplication(), AFInAppEventType.LOGIN, values);
        // Checked after the AppsFlyer call, so that event goes out even when reporting is off.
        if (!isLog()) {
            return;
        }
        if (reporter == null) {
            reporter = new EventReportPresenter(this);
        }
        RoleInfo role = SPGameSdk.GAME_SDK.getRoleInfo();
        if (role == null) {
            // Without a role, all five role fields are sent as null.
            reporter.commitEvent("af_login", values, null, null, null, null, null);
        } else {
            reporter.commitEvent("af_login", values, role.getServer_id(), role.getServer_name(),
                    role.getRole_name(), role.getRole_level(), role.getRole_id());
        }
    }
}
