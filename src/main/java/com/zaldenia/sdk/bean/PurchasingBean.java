/*
 * Holds the created order. goods_list stays a raw JsonObject because its keys are store product
 * ids rather than fixed names, and it is read with getAsJsonObject(id).
 */
package com.zaldenia.sdk.bean;

import com.google.gson.JsonObject;

/**
 * Reply of pay/create-order. goods_list is keyed by store product id, each entry holding at least
 * "subscribe" ("1" for a subscription).
 */
public class PurchasingBean {
    private String sdk_order_id;
    private String product_id;
    private JsonObject goods_list;

    public String getSdk_order_id() { return sdk_order_id; }
    public String getProduct_id() { return product_id; }
    public JsonObject getGoods_list() { return goods_list; }
}
