/*
 * Ordered list of sellable products with lookup by sku; add is protected, so entries come from
 * subclasses or this package.
 */
package com.seltarex.billingv3;

import java.util.ArrayList;
import java.util.List;

/**
 * The products an app sells, in the order they were added.
 */
public class AvailableBillingProducts<T extends BillingProduct> {

    private final List<T> products = new ArrayList<T>();

    protected void add(T product) {
        products.add(product);
    }

    public List<T> asList() {
        // Returns the field itself, so changes the caller makes affect later lookups.
        return products;
    }

    /**
     * Returns the product with the given sku, or null when there is none.
     */
    public T findBy(String sku) {
        // Linear scan; when two products share a sku, the first one added wins.
        for (T product : products) {
            if (product.getSku().equals(sku)) {
                return product;
            }
        }
        return null;
    }
}
