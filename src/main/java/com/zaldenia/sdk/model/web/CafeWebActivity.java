/*
 * Same WebView screen as SWebActivity, but it loads the init info's notice url with the notice
 * title and its own no-notice message.
 */
package com.zaldenia.sdk.model.web;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.InitBean;

/** The notice (cafe) page: notice_url of the init info. */
public class CafeWebActivity extends SWebActivity {
    @Override
    public String pageUrl(InitBean initBean) {
        return initBean == null ? null : initBean.getNotice_url();
    }

    @Override
    public int pageTitle() {
        return R.string.sp_more_notice_title;
    }

    @Override
    public int noPageMessage() {
        return R.string.init_no_notice;
    }
}
