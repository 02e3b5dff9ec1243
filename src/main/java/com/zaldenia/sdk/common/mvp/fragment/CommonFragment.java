/*
 * Base class for the SDK's fragments, working like CommonActivity. onCreateView inflates the
 * layout into rootView, creates the presenter, then calls baseInit. The fragment is the IView for
 * its own requests.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.mvp.view.IView;

public abstract class CommonFragment<P extends CommonIViewPersenter> extends Fragment
        implements IView, View.OnClickListener {
    public View rootView;
    public P presenter;
    public Activity mActivity;

    public abstract int getLayoutViewId();

    public abstract P createPresenter();

    public abstract void baseInit();

    public abstract void openNetUpdateData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept from onAttach so subclasses have the host activity; nothing here clears it on
        // detach.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutViewId(), container, false);
        presenter = createPresenter();
        // Runs before the view is returned and attached, so baseInit must look up views through
        // rootView; getView is still null at this point.
        baseInit();
        return rootView;
    }

    public void setListener(View... views) {
        for (View v : views) if (v != null) v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
}
