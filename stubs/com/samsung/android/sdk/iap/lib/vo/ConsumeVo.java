// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.vo;

/** One consumed purchase. */
public class ConsumeVo {
}
