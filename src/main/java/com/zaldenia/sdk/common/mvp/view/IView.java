package com.zaldenia.sdk.common.mvp.view;

/** Callbacks of a request made through CommonIViewPersenter; type names the request. Each does nothing unless overridden. */
public interface IView {
    default void onStart() {
    }

    default void onCompleted(String msg) {
    }

    default void dismissDialog() {
    }

    default void noNetwork(String msg) {
    }

    default void failData(int code, String msg, String type) {
    }

    default void onSuccueesData(int code, String msg, Object data, String type) {
    }
}
