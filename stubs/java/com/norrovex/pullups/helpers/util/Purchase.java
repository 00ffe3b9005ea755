package com.norrovex.pullups.helpers.util;

/**
 * Part of the stand-in for Google Play in-app billing (see IabHelper): one owned product.
 */
public class Purchase {

    private final String sku;

    /**
     * Only a SKU; no signed order data.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
