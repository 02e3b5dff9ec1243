/*
 * Implemented by LoginActivity, which pushes a step for each open type and returns to login for
 * either close type.
 */
package com.zaldenia.sdk.model.listener;

/**
 * Switches the login screen's steps. type: "openRegister", "openForget", "openAgreement",
 * "openReset" (data: the email), "closeRegister" or "closeForget".
 */
public interface IFragmentListener {
    void openFragment(String type, String data);

    void closeFragment(String type);
}
