/*
 * Carries the game's chosen store product id in one mutable field.
 */
package com.zaldenia.sdk.bean;

/** What the game asks to buy: its store product. */
public class PurchasingParam {
    private String product_id;

    public String getProduct_id() { return product_id; }
    public void setProduct_id(String product_id) { this.product_id = product_id; }
}
