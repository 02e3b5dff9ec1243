// Stand-in for Unity's player (the host engine, not served by any registry): only the calls this SDK makes.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

/** The game engine's view. It only keeps whether it is paused and whether it has focus. */
public class UnityPlayer extends FrameLayout {
    private boolean paused;
    private boolean gameFocus;

    public UnityPlayer(Context context) {
        super(context);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void windowFocusChanged(boolean hasFocus) {
        gameFocus = hasFocus;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean hasGameFocus() {
        return gameFocus;
    }
}
