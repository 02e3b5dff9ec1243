// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.vo;

/** A product of the store's catalogue. */
public class ProductVo extends BaseVo {
    public ProductVo(String itemId) {
        super(itemId);
    }
}
