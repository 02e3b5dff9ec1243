package com.zaldenia.sdk.common.mvp.view;

import android.content.Context;

import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.SPGameSdk;

import gamesdk.core.logic.common.util.ToastUtils;

/**
 * Callbacks of a request made through CommonIViewPersenter; type names the request. Each does
 * nothing unless overridden, but for the deleted-account code 300041, which the screens'
 * onSuccueesData leave to this base.
 */
public interface IView {
    /**
     * CommonIViewPersenter calls this before a request, but only for views that are neither
     * activities nor fragments.
     */
    default void onStart() {
    }

    /**
     * Follows a successful reply; it is never called after an error.
     */
    default void onCompleted(String msg) {
    }

    default void dismissDialog() {
    }

    default void noNetwork(String msg) {
    }

    default void failData(int code, String msg, String type) {
    }

    /**
     * Hides the loading view, then puts the services account from the init info into the
     * deleted-account message. An override that does not call IView.super.onSuccueesData loses
     * this handling.
     */
    default void onSuccueesData(int code, String msg, Object data, String type) {
        if (code == CodeType.USER_DELETE.getCode()) {
            dismissDialog();
            Context context = SPGameSdk.GAME_SDK.getApplication();
            ToastUtils.show(context, String.format(context.getString(CodeType.COMMON_TYPE.getStringId(code)),
                    SPGameSdk.GAME_SDK.getInitBean().getServices_account()));
        }
    }
}
