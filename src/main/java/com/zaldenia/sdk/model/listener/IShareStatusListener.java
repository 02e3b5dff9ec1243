/*
 * Receives a share status as a plain string; there is no failure callback.
 */
package com.zaldenia.sdk.model.listener;

public interface IShareStatusListener {
    void onGetStatusSuccess(String status);
}
