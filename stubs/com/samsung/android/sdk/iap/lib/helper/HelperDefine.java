// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.helper;

/** Result codes and modes of the store. */
public final class HelperDefine {
    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    public static final int IAP_ERROR_COMMON = -1002;

    /**
     * The real enum also has OPERATION_MODE_TEST_FAILURE.
     */
    public enum OperationMode { OPERATION_MODE_PRODUCTION, OPERATION_MODE_TEST }

    private HelperDefine() {
    }
}
