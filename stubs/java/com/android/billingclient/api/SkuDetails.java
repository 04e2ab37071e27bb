// Stand-in for Play Billing's SkuDetails (not the real library).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, type, price;

    /**
     * Built from three fields, not from JSON as the real class is.
     */
    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SkuDetails: {sku:" + sku + ", type:" + type + ", price:" + price + "}";
    }
}
