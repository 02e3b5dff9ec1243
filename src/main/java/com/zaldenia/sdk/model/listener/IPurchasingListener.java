/*
 * Only the outcome is passed: neither callback carries order or error details.
 */
package com.zaldenia.sdk.model.listener;

/** The game's purchase callbacks. */
public interface IPurchasingListener {
    void success();

    void fail();
}
