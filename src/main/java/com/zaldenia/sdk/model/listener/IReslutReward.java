/*
 * A single callback with no data and no matching failure call.
 */
package com.zaldenia.sdk.model.listener;

/** Pre-registration reward granted. */
public interface IReslutReward {
    void reslutSuccess();
}
