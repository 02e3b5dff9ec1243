/*
 * Tests SDK init: storing the reply as the init bean and uid, reusing stored data within a run,
 * failing offline, retrying failed replies, and the reply flags that open ForbidDialog or
 * UpdateActivity instead of reporting success. Results come through initListener into heard, and
 * initRequests counts the init calls the fake server saw.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.login.UserPolicyAct;
import com.zaldenia.sdk.model.update.UpdateActivity;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InitTest extends SdkTestSupport {

    private long initRequests() {
        // Counts only paths ending in init/init so other requests are not included.
        return server.requests().stream().filter(p -> p.endsWith("init/init")).count();
    }

    @Test
    public void initReportsSuccessAndStoresTheInitData() {
        initSdk();
        assertNotNull(SPGameSdk.GAME_SDK.getInitBean());
        assertFalse(SPGameSdk.GAME_SDK.getTokenLogic().getUid(app).isEmpty());
        assertEquals(1, initRequests());
    }

    @Test
    public void storedInitDataAnswersInTheSameRunAndARestartAsksAgain() {
        initSdk();
        heard.clear();
        // Stored data answers at once: success is checked without await and the request count
        // stays at 1.
        SPGameSdk.GAME_SDK.init(game, 0, initListener());
        assertEquals(Collections.singletonList("successInit"), heard);
        assertEquals(1, initRequests());

        heard.clear();
        SPGameSdk.GAME_SDK.tokenLogic = null; // the game starts again; the saved data stays
        server.setInitOverrides(Collections.singletonMap("status", 2));
        SPGameSdk.GAME_SDK.init(game, 0, initListener());
        // The fresh request gets status 2, so the game sees ForbidDialog and no success.
        await(() -> initRequests() == 2 && SPGameSdk.GAME_SDK.getInitBean().getStatus() == 2);
        assertEquals(ForbidDialog.class.getName(), nextStarted(game).getComponent().getClassName());
        assertFalse(heard.contains("successInit"));
    }

    @Test
    public void offlineInitFailsWithoutARequest() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, init fails at once and sends nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        SPGameSdk.GAME_SDK.init(game, 0, initListener());
        assertEquals(Collections.singletonList("failInit"), heard);
        assertEquals(0, initRequests());
    }

    @Test
    public void failingRepliesAreRetriedThreeTimesThenFailInit() {
        // Four failures: the first try plus three retries all fail, giving four requests and then
        // failInit.
        server.failNext(4);
        SPGameSdk.GAME_SDK.init(game, 0, initListener());
        await(() -> heard.contains("failInit"));
        assertEquals(4, initRequests());
        assertFalse(heard.contains("successInit"));
    }

    @Test
    public void aRetryThatSucceedsReportsSuccess() {
        // Two failures, then the third request succeeds.
        server.failNext(2);
        initSdk();
        assertEquals(3, initRequests());
        assertFalse(heard.contains("failInit"));
    }

    @Test
    public void loginWithoutInitDataRetriesItsInitAndGoesOn() {
        // Login with no init data runs its own init; the first try fails, the retry succeeds and
        // login goes on to the policy screen.
        server.failNext(1);
        SPGameSdk.GAME_SDK.login(game, loginListener());
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(2, initRequests());
        assertEquals(UserPolicyAct.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void forbiddenAppOpensForbidDialogAndNoSuccess() {
        server.setInitOverrides(Collections.singletonMap("status", 2));
        SPGameSdk.GAME_SDK.init(game, 0, initListener());
        await(() -> initRequests() == 1 && SPGameSdk.GAME_SDK.getInitBean() != null);
        Intent opened = nextStarted(game);
        assertEquals(ForbidDialog.class.getName(), opened.getComponent().getClassName());
        assertFalse(heard.contains("successInit"));
    }

    @Test
    public void forcedUpdateOpensUpdateWithItsLink() {
        Map<String, Object> reply = new HashMap<>();
        // force_update 1 opens UpdateActivity with the download link in its "bundle" extra and
        // reports neither success nor failure.
        reply.put("force_update", 1);
        reply.put("download_link", "http://127.0.0.1/app.apk");
        server.setInitOverrides(reply);
        SPGameSdk.GAME_SDK.init(game, 0, initListener());
        await(() -> SPGameSdk.GAME_SDK.getInitBean() != null);
        Intent opened = nextStarted(game);
        assertEquals(UpdateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/app.apk", opened.getBundleExtra("bundle").getString("download_link"));
        assertTrue(heard.isEmpty());
    }
}
