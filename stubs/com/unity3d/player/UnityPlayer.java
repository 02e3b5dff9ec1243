// Stand-in for Unity's player (the host engine, not served by any registry): only the calls this SDK makes.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

/** The game engine's view; the SDK only hands it pause, resume and focus. */
public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Empty here; Unity's player pauses its engine.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
