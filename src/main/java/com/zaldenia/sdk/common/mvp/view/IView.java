package com.zaldenia.sdk.common.mvp.view;

/** Callbacks of a request made through CommonIViewPersenter; type names the request. */
public interface IView {
    void onStart();

    void onCompleted(String msg);

    void dismissDialog();

    void noNetwork(String msg);

    void failData(int code, String msg, String type);

    void onSuccueesData(int code, String msg, Object data, String type);
}
