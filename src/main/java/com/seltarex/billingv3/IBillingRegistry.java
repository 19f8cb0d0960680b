/*
 * Store of the user's purchases that the billing components consult and update.
 */
package com.seltarex.billingv3;

import com.seltarex.billingv3.util.Purchase;

/**
 * Keeps what the user owns, e.g. on the app's server.
 */
public interface IBillingRegistry<T extends BillingProduct> {

    /**
     * Registers a purchase and tells the callback whether it was accepted. forceRegistration is
     * true in the purchase flow, false when owned purchases are restored.
     */
    void register(Purchase purchase, T product, boolean forceRegistration,
            AbstractBillingComponent.RegistrationCallback callback);

    /**
     * UpdateInventoryComponent skips restoring a product when this returns true.
     */
    boolean isOwningProduct(T product);
}
