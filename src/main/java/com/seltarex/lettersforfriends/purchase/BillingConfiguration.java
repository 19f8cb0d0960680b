/*
 * Gives the billing library the public key read from string resources and a product catalogue
 * built once at construction, and always answers false for registering after consumption.
 */
package com.seltarex.lettersforfriends.purchase;

import android.content.Context;

import com.seltarex.billingv3.IBillingConfiguration;
import com.seltarex.lettersforfriends.R;

public class BillingConfiguration implements IBillingConfiguration<Product> {
    private final String licenseKey;
    private AvailableProducts availableProducts;

    public BillingConfiguration(Context context) {
        licenseKey = context.getString(R.string.licenseKey);
        availableProducts = new AvailableProducts(context);
    }

    @Override
    public String getPublicKey() {
        return licenseKey;
    }

    @Override
    public boolean isRegisterAfterConsumption() {
        // Constant answer, independent of product or state.
        return false;
    }

    @Override
    public AvailableProducts getAvailableProducts() {
        return availableProducts;
    }
}
