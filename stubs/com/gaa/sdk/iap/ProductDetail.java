// Stand-in for the ONE store IAP SDK (not served by any registry): only the calls this SDK makes.
package com.gaa.sdk.iap;

/** A product of the store: its id, title and type (PurchaseClient.ProductType). */
public class ProductDetail {
    private final String productId;
    private final String title;
    private final String type;

    public ProductDetail(String productId, String title, String type) {
        this.productId = productId;
        this.title = title;
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
