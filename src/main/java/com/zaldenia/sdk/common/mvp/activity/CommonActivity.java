/*
 * Base class for the SDK's screens. onCreate sets the layout, creates the presenter, registers
 * with AppManager, then calls baseInit, and onDestroy unregisters. Because the activity is an
 * IView, it receives the callbacks of its own requests from the presenter.
 */
package com.zaldenia.sdk.common.mvp.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.network.core.common.util.AppManager;

import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

public abstract class CommonActivity<P extends CommonIViewPersenter> extends FragmentActivity
        implements IView, View.OnClickListener {
    public P presenter;

    public abstract Object getLayoutViewId();

    /** A plain CommonIViewPersenter unless the screen makes its own. */
    @SuppressWarnings("unchecked")
    public P createPresenter() {
        // An unchecked cast: a screen whose P is a subclass must override this, or using presenter
        // as that subclass throws ClassCastException.
        return (P) new CommonIViewPersenter(this);
    }

    public abstract void baseInit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An Integer is a layout resource and a View is used directly; any other value, including
        // null, sets no content.
        Object layout = getLayoutViewId();
        if (layout instanceof Integer) setContentView((Integer) layout);
        else if (layout instanceof View) setContentView((View) layout);
        // Created after the content is set and before baseInit, so baseInit can both find views
        // and start requests.
        presenter = createPresenter();
        AppManager.getInstance().addActivity(this);
        baseInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }

    public void subscribeEvent(Object event) {
    }

    public void setListener(View... views) {
        // Null views are skipped, and every click goes to onClick, which does nothing unless
        // overridden.
        for (View v : views) if (v != null) v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    /** Activity's lifecycle onStart, also IView's (which must be public). */
    @Override
    public void onStart() {
        super.onStart();
    }
}
