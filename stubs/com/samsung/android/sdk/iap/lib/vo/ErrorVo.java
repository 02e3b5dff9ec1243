// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.vo;

/** The outcome of a store call: code 0 (HelperDefine.IAP_ERROR_NONE) is success. */
public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    /**
     * The library's ErrorVo is filled by setError instead.
     */
    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
