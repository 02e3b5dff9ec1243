// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.vo;

/** What every item record has: its item id; every item here is consumable. */
public class BaseVo {
    private final String itemId;

    public BaseVo(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Fixed here; the library reads the item's record.
     */
    public boolean getIsConsumable() {
        return true;
    }
}
