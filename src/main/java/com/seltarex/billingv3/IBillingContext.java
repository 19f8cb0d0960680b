/*
 * Gives the billing components their configuration and the registry of owned purchases.
 */
package com.seltarex.billingv3;

public interface IBillingContext<T extends BillingProduct> {

    IBillingConfiguration<T> getConfiguration();

    IBillingRegistry<T> getRegistry();
}
