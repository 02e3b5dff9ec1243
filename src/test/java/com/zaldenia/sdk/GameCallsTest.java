/*
 * Tests the calls a game makes after init and login: role reporting, event reporting, the
 * open-registered flag, the clipboard bind code, Kakao sharing and the Play in-app review request.
 * Tests log in through loginAsGuest or loginAsEmail and then read what the fake server received
 * through its requests, roles, events and inviter lists. All calls go through the shared static
 * SPGameSdk.GAME_SDK, so resetHooks turns Kakao sharing and the registered flag back off after
 * each test to keep them from reaching the next one.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.kakao.sdk.share.ShareClient;
import com.zaldenia.sdk.bean.RoleInfo;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;
import com.zaldenia.sdk.model.listener.IPlayReviews;
import com.zaldenia.sdk.model.listener.IRoleInfo;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import gamesdk.core.logic.common.util.ClipboardUtil;

public class GameCallsTest extends SdkTestSupport {
    private final SPGameSdk sdk = SPGameSdk.GAME_SDK;

    @After
    public void resetHooks() {
        ShareClient.sharingAvailableForTest(false);
        sdk.setOpenRegistered(false);
    }

    /**
     * Only the id varies; the other fields are fixed values the assertions check.
     */
    private RoleInfo role(String id) {
        RoleInfo role = new RoleInfo();
        role.setRole_id(id);
        role.setRole_name("Hero");
        role.setRole_level("12");
        role.setServer_id("s1");
        role.setServer_name("One");
        return role;
    }

    private IRoleInfo roleListener() {
        return new IRoleInfo() {
            public void roleInfoSuccessResult() { heard.add("role"); }
            public void roleinfoFailResult() { heard.add("roleFail"); }
        };
    }

    /**
     * The uuid the token logic saved at login, which the event and share checks compare against.
     */
    private String uuid() {
        return sdk.getTokenLogic().getUuid(app);
    }

    @Test
    public void reportRoleDataSendsTheRoleAndKeepsIt() {
        loginAsGuest();
        RoleInfo role = role("r1");
        sdk.reportRoleData(role, roleListener());
        await(() -> heard.contains("role"));
        // The first role the server stored must carry the fields of the reported role.
        JsonObject sent = server.roles().get(0);
        assertEquals("r1", sent.get("role_id").getAsString());
        assertEquals("12", sent.get("role_level").getAsString());
        assertEquals("One", sent.get("server_name").getAsString());
        // The SDK keeps the very object passed in, not a copy.
        assertSame(role, sdk.getRoleInfo());
    }

    @Test
    public void aRefusedRoleFailsAndAnUnknownLoginOpensTheTokenDialog() {
        initSdk();
        // With no login the server refuses report-role, and the SDK opens LoginTokenDialog on the
        // game.
        sdk.reportRoleData(role("r1"), roleListener());
        await(() -> server.requests().contains("user/report-role"));
        Intent[] opened = new Intent[1];
        // The dialog starts only after the reply arrives, so the test polls; the array holds the
        // intent because a lambda can only assign through an effectively final reference.
        await(() -> (opened[0] = nextStarted(game)) != null);
        assertEquals(LoginTokenDialog.class.getName(), opened[0].getComponent().getClassName());
        loginAsGuest();
        // Even after a login, a role with an empty id ends in roleFail and nothing is stored.
        sdk.reportRoleData(role(""), roleListener());
        await(() -> heard.contains("roleFail"));
        assertFalse(heard.contains("role"));
        assertTrue(server.roles().isEmpty());
    }

    @Test
    public void loginHistoryReportsTheLoginEvent() {
        loginAsGuest();
        await(() -> server.events().size() == 1); // the login's own
        // loginHistroy sends user/double-login and adds an event whose login_type is
        // "loginhistory", checked as the last event.
        sdk.loginHistroy();
        await(() -> server.events().size() == 2);
        assertTrue(server.requests().contains("user/double-login"));
        List<JsonObject> events = server.events();
        assertEquals("{\"login_type\":\"loginhistory\"}", events.get(events.size() - 1).get("event_value").getAsString());
    }

    @Test
    public void aLoginReportsItsEventAndRegistrationFollowsTheFlag() {
        loginAsGuest();
        await(() -> server.events().size() == 1);
        JsonObject event = server.events().get(0);
        assertEquals("af_login", event.get("event_name").getAsString());
        // A guest login reports af_login with login_type "tourist" and the account's uuid.
        assertEquals("{\"login_type\":\"tourist\"}", event.get("event_value").getAsString());
        assertEquals(uuid(), event.get("uuid").getAsString());
        sdk.setOpenRegistered(true);
        assertTrue(sdk.isOpenRegistered());
    }

    @Test
    public void withLoggingOffNoEventIsReportedAndRegistrationIsClosed() {
        // With event_status 0 events are off: double-login is still sent but event-report never
        // is.
        server.setInitOverrides(Collections.singletonMap("event_status", 0));
        loginAsGuest();
        sdk.loginHistroy();
        await(() -> server.requests().contains("user/double-login"));
        assertFalse(server.requests().contains("user/event-report"));
        sdk.setOpenRegistered(true);
        // The registered flag does not stick while events are off, in the getter or the field.
        assertFalse(sdk.isOpenRegistered());
        assertFalse(sdk.isOpenRegistered);
    }

    @Test
    public void bindCodeSendsTheCopiedCodeAndClearsTheClipboard() {
        String inviter = server.addEmailAccount("inv@x.test", "secret1");
        loginAsEmail("a@x.test", "secret1");
        assertTrue(sdk.isEmailBind());
        // A text with another prefix or with only two &-separated parts sends nothing.
        for (String other : new String[]{"hello&" + inviter + "&x", "SPGame&" + inviter}) {
            ClipboardUtil.setText(other, app);
            sdk.bindCode();
        }
        ClipboardUtil.setText("SPxGame&" + inviter + "&x", app);
        sdk.bindCode();
        // The clipboard is emptied once the code is taken, so waiting for empty means the request
        // has gone; exactly one bind-code request is counted.
        await(() -> ClipboardUtil.getText(app).isEmpty());
        assertEquals(1, server.requests().stream().filter("commission/bind-code"::equals).count());
        // The server ties the inviter to the logged-in email account.
        assertEquals(inviter, server.inviter("a@x.test"));
    }

    @Test
    public void aGuestWithoutEmailSendsNoBindCodeAndIsNotEmailBound() {
        String inviter = server.addEmailAccount("inv@x.test", "secret1");
        loginAsGuest();
        // A guest has no saved email, so isEmailBind is false and the bind code is never sent.
        assertFalse(sdk.isEmailBind());
        ClipboardUtil.setText("SPGame&" + inviter + "&x", app);
        sdk.bindCode();
        sdk.loginHistroy(); // a later request: the bind code would have gone before it
        await(() -> server.requests().contains("user/double-login"));
        assertFalse(server.requests().contains("commission/bind-code"));
        // Saving an email through the token logic is enough to make isEmailBind true.
        sdk.getTokenLogic().saveEmail(app, "g@x.test"); // as email binding stores it
        assertTrue(sdk.isEmailBind());
    }

    @Test
    public void kakaoShareGoesThroughKakaoTalkOrElseItsWebSharer() {
        loginAsGuest();
        String[] status = new String[1];
        sdk.getKakaoShareStatus(game, s -> status[0] = s);
        await(() -> status[0] != null);
        // "0" is reported while KakaoTalk sharing is unavailable, the state resetHooks restores.
        assertEquals("0", status[0]);
        // The role is stored first because the share link carries its id.
        sdk.setRoleInfo(role("r1"));
        sdk.kakaoShare(game);
        // Without KakaoTalk the share opens the web sharer with template 90001.
        Uri web = nextStarted(game).getData();
        assertEquals("sharer.kakao.com", web.getHost());
        assertEquals("90001", web.getQueryParameter("template_id"));
        ShareClient.sharingAvailableForTest(true);
        sdk.kakaoShare(game);
        // With sharing available the intent targets the KakaoTalk package and carries uuid, role
        // id and a sign in its extras, but no game_key.
        Intent talk = nextStarted(game);
        assertEquals("com.kakao.talk", talk.getPackage());
        assertEquals("90001", talk.getData().getQueryParameter("template_id"));
        assertEquals(uuid(), talk.getData().getQueryParameter("extras.uuid"));
        assertEquals("r1", talk.getData().getQueryParameter("extras.role_id"));
        assertNotNull(talk.getData().getQueryParameter("extras.sign"));
        assertNull(talk.getData().getQueryParameter("extras.game_key"));
    }

    @Test
    public void playReviewsAsksPlayOnlyWithListenerAndActivity() {
        IPlayReviews listener = new IPlayReviews() {
            public void reviewSuccess() { heard.add("reviewSuccess"); }
            public void reviewFail() { heard.add("reviewFail"); }
        };
        // A null listener or a null activity asks for nothing; only the third call binds a
        // service.
        sdk.playReviews(game, null);
        sdk.playReviews(null, listener);
        sdk.playReviews(game, listener);
        await(() -> shadowOf(app).peekNextStartedService() != null); // bound from Play's own thread
        // Gives any further binding time to show up before counting.
        later(100);
        List<Intent> asked = shadowOf(app).getAllStartedServices();
        assertEquals(1, asked.size());
        assertEquals("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE", asked.get(0).getAction());
        assertEquals("com.android.vending", asked.get(0).getPackage());
        // No review result reaches the listener in this test.
        assertTrue(heard.isEmpty());
    }
}
