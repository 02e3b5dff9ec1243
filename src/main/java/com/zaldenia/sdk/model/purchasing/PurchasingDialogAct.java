/*
 * Shows a notice that purchasing is closed and reports fail to the game when it is dismissed.
 * baseInit reads the pay state extra, fills the text from noticeText() and wires the close button.
 * Both that button and back go through close(), which reports once and finishes, and subclasses
 * change the message by overriding noticeText().
 */
package com.zaldenia.sdk.model.purchasing;

import android.view.View;
import android.widget.TextView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.presenter.CommonIViewPersenter;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.listener.IPurchasingListener;

/**
 * Pay state 10: purchases are closed for now. A notice; closing it tells the game the purchase
 * failed.
 */
public class PurchasingDialogAct extends CommonActivity<CommonIViewPersenter> {
    /**
     * Read from the intent, 0 when absent; this class only stores it for noticeText overrides.
     */
    public int state;
    /**
     * Keeps close() from reporting fail twice, for example a tap on close followed by back before
     * the screen is gone.
     */
    public boolean reported;

    @Override
    public Object getLayoutViewId() {
        return R.layout.sp_purchasing_notice;
    }

    @Override
    public void baseInit() {
        setFinishOnTouchOutside(false);
        state = getIntent().getIntExtra(IntentTool.EXTRA_STRING, 0);
        ((TextView) findViewById(R.id.purchasing_notice_text)).setText(noticeText());
        setListener(findViewById(R.id.purchasing_notice_close));
    }

    /** The notice for this pay state. */
    public String noticeText() {
        return getString(R.string.sp_more_pay_closed);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.purchasing_notice_close) {
            close();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (!reported) {
            reported = true;
            IPurchasingListener listener = SPGameSdk.GAME_SDK.getiPurchasingListener();
            if (listener != null) {
                listener.fail();
            }
        }
        finish();
    }
}
