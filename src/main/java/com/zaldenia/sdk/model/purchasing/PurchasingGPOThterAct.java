/*
 * Same notice as PurchasingDialogAct, but the message is formatted with the pay state number, for
 * example 7.
 */
package com.zaldenia.sdk.model.purchasing;

import com.zaldenia.sdk.R;

/** Any pay state without a store of its own: this pay channel is not available here. */
public class PurchasingGPOThterAct extends PurchasingDialogAct {
    @Override
    public String noticeText() {
        return getString(R.string.sp_more_pay_unavailable, state);
    }
}
