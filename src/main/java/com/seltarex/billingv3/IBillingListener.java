/*
 * Receives the outcomes of PurchaseComponent: whether helper setup worked and how each purchase
 * flow ended.
 */
package com.seltarex.billingv3;

import com.seltarex.billingv3.util.IabResult;
import com.seltarex.billingv3.util.Purchase;

public interface IBillingListener<T extends BillingProduct> {

    void onBillingSetupSuccess();

    void onBillingSetupFailed(IabResult result);

    /**
     * Called once the purchase is registered (and consumed if consumable). isRestore is true when
     * the store already owned the product.
     */
    void onPurchaseSuccess(Purchase purchase, T product, boolean isRestore);

    /**
     * Also called with a built error result when registration fails.
     */
    void onPurchaseFailed(IabResult result);
}
