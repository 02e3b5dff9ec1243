/*
 * Declares the listener that a billing manager drives with setup success or failure, payment and
 * consume results, failures with a code and message, and empty purchase updates.
 */
package billing;

import com.android.billingclient.api.Purchase;

public interface BillingCallback {
    /** 初始化回调 */
    void onInitBillingSuccess();

    /** 结束回调 */
    void onFinish();

    /** 成功回调 */
    void onSuccess(int code, String result);

    /** 支付成功回调 */
    void onResultSuccessData(Purchase purchase);

    /** 支付失败需要通知用户回调参数 */
    void onFail(int code, String result);

    /** 支付成功回调 */
    void onResultPaySuccessData(Purchase purchase);

    /** 购买更新结果为空时回调 */
    void onUpdateCheckDone();
}
