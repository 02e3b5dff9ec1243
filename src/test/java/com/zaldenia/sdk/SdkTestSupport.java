/*
 * Base for the SDK tests. Before each test it clears the SDK singleton's state, starts a
 * PlatformServer, publishes its URL in a system property, and builds a bare game activity. Helpers
 * run init and login through the real login screen and pump the main looper until a listener has
 * been heard. Order in startSdk matters: the server must be started before its URL is read, and
 * the event reporter is cleared so it is rebuilt with the new URL.
 */
package com.zaldenia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.listener.ISPGameListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gamesdk.core.logic.common.util.KeyValueStore;
import platform.server.PlatformServer;

/** Each test gets a fresh server stand-in on 127.0.0.1, the SDK pointed at it, and a game activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    /**
     * One server per test, stopped in stopServer.
     */
    protected PlatformServer server;
    protected Application app;
    protected Activity game;
    /** What the game's listeners heard, in order. */
    protected final List<String> heard = new ArrayList<>();

    @Before
    public void startSdk() {
        app = RuntimeEnvironment.getApplication();
        FacebookSdk.sdkInitialize(app);
        // Firebase refuses to initialize its default app twice in a process, so it is only
        // initialized while none exists.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        // url() is read after start, so it carries the port the server actually listens on.
        server = new PlatformServer().start(0);
        System.setProperty("sdk.server.url", server.url());
        SPGameSdk sdk = SPGameSdk.GAME_SDK;
        // GAME_SDK is a static singleton that outlives each test. Nulling its logic objects and
        // login state makes them rebuild against this test's server and application, and stops a
        // login from leaking into the next test.
        sdk.spGameSdkLogic = null;
        sdk.tokenLogic = null;
        sdk.autoLoginLogic = null;
        sdk.purchasingLogic = null;
        sdk.billingClientUtils = null;
        sdk.mapLoginData = null;
        sdk.roleInfo = null;
        sdk.iLoginListener = null;
        sdk.ispGameListener = null;
        sdk.isLogin = false;
        sdk.initLoad = 0;
        SPGameEvent.SPEVENT.reporter = null; // it holds the server url it was built with
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.setApplication(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ISPGameListener initListener() {
        return new ISPGameListener() {
            public void successInit() { heard.add("successInit"); }
            public void failInit() { heard.add("failInit"); }
        };
    }

    protected ILoginListener loginListener() {
        return new ILoginListener() {
            public void loginSuccess(String token, String uuid) { heard.add("loginSuccess"); }
            public void loginFail() { heard.add("loginFail"); }
            public void logOut() { heard.add("logOut"); }
        };
    }

    /** Runs the main looper (replies arrive on it from the network thread) until cond holds. */
    protected void await(BooleanSupplier cond) {
        // Each round runs the main-looper tasks that are due now, then sleeps 10 ms so the network
        // thread can post. After 1000 rounds, about 10 s, one final check fails with the heard
        // list and the server's requests.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out; heard " + heard + ", requests " + server.requests(), cond.getAsBoolean());
    }

    /** Lets delayed main-thread messages (the SDK's timed steps) run. */
    protected void later(long millis) {
        // Advances Robolectric's main-looper clock by millis and runs the delayed tasks that fall
        // due. No real time passes, so server replies still need await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity started from the given activity, or null. */
    protected Intent nextStarted(Activity from) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk the started
        // activities in order.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Inits the SDK against the stand-in and waits for successInit. */
    protected void initSdk() {
        SPGameSdk.GAME_SDK.init(game, 0, initListener());
        await(() -> heard.contains("successInit"));
    }

    /** Inits, then logs in as a guest through the login screen (user policy accepted). */
    protected void loginAsGuest() {
        initSdk();
        // Written before login so the login screen already finds the policy accepted.
        KeyValueStore.getInstance().putString("prstart_file_init", "prstart_key", "Y", app);
        SPGameSdk.GAME_SDK.login(game, loginListener());
        Robolectric.buildActivity(LoginActivity.class, nextStarted(game)).setup().get()
                .findViewById(R.id.tv_freePlay).performClick();
        // The clock is moved past a delayed step that follows the click, and only then is the
        // reply awaited.
        later(1000);
        await(() -> heard.contains("loginSuccess"));
    }

    /** Inits, then logs in with a new email account through the login screen (user policy accepted). */
    protected void loginAsEmail(String email, String password) {
        // The account is created on the server first, so the sign-in below can succeed.
        server.addEmailAccount(email, password);
        initSdk();
        KeyValueStore.getInstance().putString("prstart_file_init", "prstart_key", "Y", app);
        SPGameSdk.GAME_SDK.login(game, loginListener());
        emailSignIn(nextStarted(game), email, password);
    }

    /** Signs in by email on the login screen the intent opens and waits for one more loginSuccess. */
    protected void emailSignIn(Intent loginScreen, String email, String password) {
        Activity screen = Robolectric.buildActivity(LoginActivity.class, loginScreen).setup().get();
        ((android.widget.EditText) screen.findViewById(R.id.et_email)).setText(email);
        ((android.widget.EditText) screen.findViewById(R.id.et_password)).setText(password);
        // Counting earlier successes lets a second sign-in in the same test wait for a new
        // loginSuccess, rather than pass at once on an old one.
        long before = heard.stream().filter("loginSuccess"::equals).count();
        screen.findViewById(R.id.tv_login).performClick();
        later(1000);
        await(() -> heard.stream().filter("loginSuccess"::equals).count() > before);
    }
}
