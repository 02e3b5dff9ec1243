// Stand-in for Samsung In-App Purchase (not served by any registry): only the calls this SDK makes.
package com.samsung.android.sdk.iap.lib.vo;

/** What every item record has: item id and name, whether it is consumable, and its JSON form. */
public class BaseVo {
    private final String itemId;
    private final String itemName;
    private final boolean consumable;
    private final String jsonString;

    public BaseVo(String itemId, String itemName, boolean consumable, String jsonString) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.consumable = consumable;
        this.jsonString = jsonString;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean getIsConsumable() {
        return consumable;
    }

    public String getJsonString() {
        return jsonString;
    }
}
