/*
 * Shows a page from the SDK's init info in a WebView with a title and a close button. Subclasses
 * choose the url, title and empty-url message by overriding pageUrl, pageTitle and noPageMessage.
 * baseInit asks for the url first and only reaches the title when a url exists.
 */
package com.zaldenia.sdk.model.web;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import gamesdk.core.logic.common.util.ToastUtils;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;

/** The customer-service page (service_url of the init info) in a WebView. */
public class SWebActivity extends CommonActivity<CommonIViewPersenter> {
    public WebView webView;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_web_activity;
    }

    /** The page to show; empty when the init info has none. */
    public String pageUrl(InitBean initBean) {
        return initBean == null ? null : initBean.getService_url();
    }

    public int pageTitle() {
        return R.string.sp_more_service_title;
    }

    public int noPageMessage() {
        return R.string.sp_more_no_page;
    }

    @Override
    public void baseInit() {
        // With no Application the init info is not read and pageUrl gets null. An empty url toasts
        // and finishes before any view is set up, which leaves webView null.
        String url = pageUrl(SPGameSdk.GAME_SDK.getApplication() == null ? null : SPGameSdk.GAME_SDK.getInitBean());
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(this, noPageMessage());
            finish();
            return;
        }
        ((TextView) findViewById(R.id.web_title)).setText(pageTitle());
        webView = findViewById(R.id.web_view);
        setListener(findViewById(R.id.web_close));
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for the page, and the plain WebViewClient keeps
        // link taps inside this WebView instead of passing them to another app.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_close) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes only when there is none; webView is still
        // null here when baseInit ended early.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
