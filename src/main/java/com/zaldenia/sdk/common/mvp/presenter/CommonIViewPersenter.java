/*
 * Runs a Retrofit request on behalf of one view and sends each outcome to that view's IView
 * callbacks, tagged with a type string that lets the view tell its requests apart.
 */
package com.zaldenia.sdk.common.mvp.presenter;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.Bean;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.view.IView;

import retrofit2.HttpException;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommonIViewPersenter {
    public IView iView;

    public CommonIViewPersenter(IView iView) {
        this.iView = iView;
    }

    /** Runs the request off the main thread and hands its outcome to iView on the main thread. */
    public <T> void commonIViewReslut(Observable<Bean<T>> observable, final String type) {
        // When offline, the view gets noNetwork and dismissDialog, and the Observable is never
        // subscribed, so nothing is sent.
        if (!ConfigManager.CONFIG_MANAGER.isConnected(SPGameSdk.GAME_SDK.getApplication())) {
            iView.noNetwork(type);
            iView.dismissDialog();
            return;
        }
        // activities and fragments have a lifecycle onStart of the same name: not called here
        if (!(iView instanceof Activity) && !(iView instanceof Fragment)) iView.onStart();
        // The work runs on the io scheduler, and every callback arrives on the main thread, so
        // views can update widgets.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bean<T>>() {
                    @Override
                    public void onCompleted() {
                        iView.onCompleted(type);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An HTTP error status keeps its code, such as 404; a timeout or a parse
                        // failure gives -1. Rx does not call onCompleted after an error.
                        int code = e instanceof HttpException ? ((HttpException) e).code() : -1;
                        iView.failData(code, e.getMessage(), type);
                    }

                    @Override
                    public void onNext(Bean<T> bean) {
                        if (bean == null) {
                            iView.failData(-1, "empty reply", type);
                            return;
                        }
                        // Every server code, success or not, arrives here; the view decides by
                        // code, and IView's default handles the deleted-account code.
                        iView.onSuccueesData(bean.code, bean.msg, bean.data, type);
                    }
                });
    }
}
