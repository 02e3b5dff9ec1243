/*
 * Shows the game's side of the SDK contract. onCreate sets the application, then calls init with
 * an icon and a listener. Login starts only from that listener's successInit, so it never runs
 * before init has succeeded. The other lifecycle callbacks and activity results go to
 * SPGameSdk.GAME_SDK after the platform's own handling, and every SDK callback is only printed.
 */
package com.zaldenia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.listener.ILoginListener;
import com.zaldenia.sdk.model.listener.ISPGameListener;

/** The game's part only: set the application, init, log in, and hand the lifecycle on. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before init because two things wait on the application: ParamsBuilder adds
        // package_name, and FileCache.getRootDir returns a dir, only once getApplication is
        // non-null.
        SPGameSdk.GAME_SDK.setApplication(getApplication());
        SPGameSdk.GAME_SDK.init(this, android.R.drawable.sym_def_app_icon, new ISPGameListener() {
            @Override
            public void successInit() {
                System.out.println("game: successInit");
                // Passes the activity itself; inside the anonymous listener, plain this would be
                // the listener.
                SPGameSdk.GAME_SDK.login(GameActivity.this, new ILoginListener() {
                    @Override
                    public void loginSuccess(String loginToken, String uuid) {
                        System.out.println("game: loginSuccess " + loginToken + " " + uuid);
                    }

                    @Override
                    public void loginFail() {
                        System.out.println("game: loginFail");
                    }

                    @Override
                    public void logOut() {
                        System.out.println("game: logOut");
                    }
                });
            }

            @Override
            public void failInit() {
                System.out.println("game: failInit");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SPGameSdk.GAME_SDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SPGameSdk.GAME_SDK.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SPGameSdk.GAME_SDK.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SPGameSdk.GAME_SDK.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SPGameSdk.GAME_SDK.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unchanged, whatever its request code.
        SPGameSdk.GAME_SDK.onActivityResult(requestCode, resultCode, data);
    }
}
