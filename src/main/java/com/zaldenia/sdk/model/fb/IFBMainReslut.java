package com.zaldenia.sdk.model.fb;

/** The game's listener for the Facebook page, held by SPGameSdk (no callback is made on it). */
public interface IFBMainReslut {
}
