package com.zaldenia.sdk.bean;

/** What the game asks to buy: its store product, price and its own order id and extra data. */
public class PurchasingParam {
    private String product_id;
    private String product_name;
    private String amount;
    private String cp_order_id;
    private String extra;

    public String getProduct_id() { return product_id; }
    public void setProduct_id(String product_id) { this.product_id = product_id; }
    public String getProduct_name() { return product_name; }
    public void setProduct_name(String product_name) { this.product_name = product_name; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCp_order_id() { return cp_order_id; }
    public void setCp_order_id(String cp_order_id) { this.cp_order_id = cp_order_id; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
