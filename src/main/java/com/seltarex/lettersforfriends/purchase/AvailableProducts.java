/*
 * Builds the fixed product catalogue of premium, coins doubler and six coin tiers, and offers
 * lookups that return the first matching product or null.
 */
package com.seltarex.lettersforfriends.purchase;

import android.content.Context;

import com.seltarex.billingv3.AvailableBillingProducts;

public class AvailableProducts extends AvailableBillingProducts<Product> {

    public AvailableProducts(Context context) {
        add(Product.createPremium(context));
        add(Product.createCoinsDoubler(context));
        // Tiers 1 through 6 are exactly the indexes Product.createCoins accepts; any other index
        // would throw.
        for (int i = 1; i <= 6; i++) {
            add(Product.createCoins(context, i));
        }
    }

    public Product findPremiumProduct() {
        for (Product product : asList()) {
            if (product.isPremium()) {
                return product;
            }
        }
        return null;
    }

    public Product findCoinsDoubler() {
        for (Product product : asList()) {
            if (product.isCoinsDoubler()) {
                return product;
            }
        }
        return null;
    }
}
