/*
 * Immutable pairing of a store sku with a flag that says whether its purchases get consumed, which
 * decides how processPurchase handles them.
 */
package com.seltarex.billingv3;

/**
 * A product sold through in-app billing, known by its store sku.
 */
public class BillingProduct {

    private final String sku;
    private final boolean consumable;

    public BillingProduct(String sku, boolean consumable) {
        this.sku = sku;
        this.consumable = consumable;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Consumable products are consumed in the store once bought, so they can be bought again.
     */
    public boolean isConsumable() {
        return consumable;
    }
}
