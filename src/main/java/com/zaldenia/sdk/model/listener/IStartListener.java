/*
 * UserPolicyAct calls onStartGame when the user agrees, and startGameFail on decline or back.
 */
package com.zaldenia.sdk.model.listener;

/** The user-policy gate: accepted, or not. */
public interface IStartListener {
    void onStartGame();

    void startGameFail();
}
