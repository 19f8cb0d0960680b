// Stand-in for the product details class of the store's in-app billing helper (Google Play billing v3).
package com.seltarex.billingv3.util;

public class SkuDetails {

    private final String price;

    /**
     * Holds only a price, while the real class parses its details from JSON.
     */
    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
