package com.norrovex.pullups.helpers.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for Google Play in-app billing (see IabHelper): the purchases the user
 * owns, by SKU. It is empty unless a test recorded a purchase.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
