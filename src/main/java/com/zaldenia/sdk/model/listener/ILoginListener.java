/*
 * loginSuccess passes the user's uuid and a code; loginFail and logOut carry no data.
 */
package com.zaldenia.sdk.model.listener;

/** The game's login callbacks. */
public interface ILoginListener {
    void loginSuccess(String uuid, String code);

    void loginFail();

    void logOut();
}
