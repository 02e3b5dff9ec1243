/*
 * Init ends in one of two calls, and neither of them gives a reason.
 */
package com.zaldenia.sdk.model.listener;

/** The game's init callbacks. */
public interface ISPGameListener {
    void successInit();

    void failInit();
}
