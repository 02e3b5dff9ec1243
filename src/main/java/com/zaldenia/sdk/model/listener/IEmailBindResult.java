package com.zaldenia.sdk.model.listener;

/** The game's listener for openEmailBind (no callback is made on it). */
public interface IEmailBindResult {
}
