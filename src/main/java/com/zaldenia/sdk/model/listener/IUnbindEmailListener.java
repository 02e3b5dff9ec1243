/*
 * Implemented by UserbindEmailActivity, which ignores any other type string.
 */
package com.zaldenia.sdk.model.listener;

/** Switches the email-binding steps: "openInputEmail", "openBindEmail" (data: the email), "closeInputEmail". */
public interface IUnbindEmailListener {
    void open(String type, String data);

    void close(String type);
}
