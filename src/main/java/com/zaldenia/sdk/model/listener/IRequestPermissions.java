package com.zaldenia.sdk.model.listener;

/** Held by SPGameSdk for the game (no callback is made on it). */
public interface IRequestPermissions {
}
