/*
 * Runs one end-to-end pass. It starts a PlatformServer, publishes its url as the sdk.server.url
 * system property, and initializes the Facebook and Firebase libraries by hand. It then builds
 * GameActivity through its full setup and polls the main looper until the SDK starts another
 * activity or the wait runs out. Finally it prints that activity's class name, or "none", and
 * stops the server.
 */
package com.zaldenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.server.PlatformServer;

/**
 * The start: runs the example game on Robolectric (this machine's Android host) against the
 * platform server stand-in on 127.0.0.1, and prints the SDK's callbacks and the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer().start(0);
        System.setProperty("sdk.server.url", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // What the libraries' content providers do on a phone.
        FacebookSdk.sdkInitialize(app);
        FirebaseApp.initializeApp(app);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent opened = null;
        // Waits at most 400 turns × 25 ms, about 10 seconds. Each turn runs the queued main-thread
        // work, then checks whether an activity was started.
        for (int i = 0; i < 400 && opened == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(game).getNextStartedActivity();
            Thread.sleep(25);
        }
        System.out.println("sdk screen opened: " + (opened == null ? "none" : opened.getComponent().getClassName()));
        server.stop();
    }
}
