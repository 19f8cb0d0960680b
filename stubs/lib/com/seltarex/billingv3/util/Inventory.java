// Stand-in for the inventory class of the store's in-app billing helper (Google Play billing v3).
package com.seltarex.billingv3.util;

import java.util.Map;

/**
 * Lacks the real class's hasPurchase, hasDetails and getAllPurchases.
 */
public class Inventory {

    private final Map<String, Purchase> purchases;
    private final Map<String, SkuDetails> skuDetails;

    Inventory(Map<String, Purchase> purchases, Map<String, SkuDetails> skuDetails) {
        this.purchases = purchases;
        this.skuDetails = skuDetails;
    }

    /** Returns null for an unknown sku. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /** Returns the owned purchase of the sku, or null. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
