/*
 * Supplies the billing setup: the key the helper is built with, the order of consumption and
 * registration, and the product list.
 */
package com.seltarex.billingv3;

public interface IBillingConfiguration<T extends BillingProduct> {

    /** The store's public key for purchase signatures. */
    String getPublicKey();

    /** True to consume a consumable purchase before it is registered, false to register first. */
    boolean isRegisterAfterConsumption();

    AvailableBillingProducts<T> getAvailableProducts();
}
