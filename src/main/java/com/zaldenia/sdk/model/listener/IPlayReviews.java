/*
 * Reports how a review request ended, with no further detail either way.
 */
package com.zaldenia.sdk.model.listener;

public interface IPlayReviews {
    void reviewSuccess();

    void reviewFail();
}
