/*
 * Builds an event report from an event name, a JSON-serialized value map, server and role details
 * and the current session's identifiers, then posts it through EventReportApi. The Retrofit
 * service is created once per presenter when the field initializes, and each report's Observable
 * goes to the inherited commonIViewReslut under the tag "commitData".
 */
package app.network;

import android.text.TextUtils;

import app.network.core.params.ParamsBuilder;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpClientTools;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

public class EventReportPresenter extends CommonIViewPersenter {

    public EventReportApi eventApi = HttpClientTools.HTTP_CLIENT_TOOLS
            .createJsonApi(HttpConfig.HttpConfig.getApiServerUrl(), EventReportApi.class);

    public EventReportPresenter(IView iView) {
        super(iView);
    }

    /**
     * 上报事件数据
     *
     * @param eventName  事件名字
     * @param eventValue 事件值
     */
    public void commitEvent(String eventName, Map<String, Object> eventValue, String serverId, String serverName,
                            String roleName, String roleLevel, String roleId) {
        // If the service could not be created, nothing is sent and the inherited result handler is
        // never called.
        if (eventApi == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("event_name", eventName);
        // The value map travels as a JSON string, not a nested object, so a map of level to 5
        // becomes the string {"level":5}.
        params.put("event_value", HttpConfig.HttpConfig.getGson().toJson(eventValue));
        // Null or empty server and role fields become the literal "no", so all five keys are
        // always present in the body.
        params.put("server_id", TextUtils.isEmpty(serverId) ? "no" : serverId);
        params.put("server_name", TextUtils.isEmpty(serverName) ? "no" : serverName);
        params.put("role_name", TextUtils.isEmpty(roleName) ? "no" : roleName);
        params.put("role_level", TextUtils.isEmpty(roleLevel) ? "no" : roleLevel);
        params.put("role_id", TextUtils.isEmpty(roleId) ? "no" : roleId);
        params.put("uuid", SPGameSdk.GAME_SDK.getTokenLogic()
                .getUuid(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("username", SPGameSdk.GAME_SDK.getTokenLogic()
                .getAccountName(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        params.put("access_token", SPGameSdk.GAME_SDK.getTokenLogic()
                .getAccessToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        // Client clock in epoch milliseconds, stored as a long rather than a string.
        params.put("time", System.currentTimeMillis());
        params.put("login_token", SPGameSdk.GAME_SDK.getTokenLogic().
                getLoginToken(SPGameSdk.GAME_SDK.getApplication().getApplicationContext()));
        // ParamsBuilder.build turns the map into the JsonObject body that reportEvent takes.
        commonIViewReslut(eventApi.reportEvent(ParamsBuilder.build(params)), "commitData");
    }
}
