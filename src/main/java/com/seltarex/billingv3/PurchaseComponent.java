/*
 * Runs a purchase for one sku. The helper's purchase flow is launched, and its purchase is then
 * registered through processPurchase; when the store answers that the item is already owned, the
 * existing purchase is looked up in the inventory and registered as a restore. Every outcome
 * reaches the IBillingListener, which must be set before onStart because setup results are
 * reported to it too. Sku details for the configured products are queried through the same helper.
 */
package com.seltarex.billingv3;

import android.app.Activity;

import com.seltarex.billingv3.util.IabHelper;
import com.seltarex.billingv3.util.IabResult;
import com.seltarex.billingv3.util.Inventory;
import com.seltarex.billingv3.util.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys products: the store's purchase flow, then registration and consumption of the purchase.
 * The flow's answer arrives through the bound activity's onActivityResult.
 */
public class PurchaseComponent<T extends BillingProduct> extends AbstractBillingComponent<T> {

    /**
     * Never checked for null, so it must be set before setup finishes or any purchase starts.
     */
    private IBillingListener<T> billingListener;

    public PurchaseComponent(Activity activity, IBillingContext<T> billingContext) {
        super(activity, billingContext);
    }

    public void setBillingListener(IBillingListener<T> billingListener) {
        this.billingListener = billingListener;
    }

    @Override
    protected void onSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            billingListener.onBillingSetupSuccess();
        } else {
            billingListener.onBillingSetupFailed(result);
        }
    }

    /**
     * Starts the store's purchase flow. A product the store already owns is registered again as a
     * restore.
     */
    public void launchPurchase(final String sku, int requestCode) {
        // Uses the helper created in onStart; the flow's answer arrives only when the activity
        // forwards onActivityResult to this component.
        helper.launchPurchaseFlow(activity, sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(final IabResult result, Purchase purchase) {
                if (result.isSuccess()) {
                    register(purchase, false);
                } else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                    helper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult queryResult, Inventory inv) {
                            // A failed query can leave inv null; then the original flow result is
                            // reported as the failure, not the query's result.
                            Purchase owned = inv == null ? null : inv.getPurchase(sku);
                            if (owned != null) {
                                register(owned, true);
                            } else {
                                billingListener.onPurchaseFailed(result);
                            }
                        }
                    });
                } else {
                    billingListener.onPurchaseFailed(result);
                }
            }
        });
    }

    /**
     * Asks the store for the details (prices) of all available products.
     */
    public void querySkuDetails(IabHelper.QueryInventoryFinishedListener listener) {
        // Collects every configured sku in list order; the true flag asks the helper for the
        // details of these skus.
        List<String> skus = new ArrayList<String>();
        for (T product : getProducts().asList()) {
            skus.add(product.getSku());
        }
        helper.queryInventoryAsync(true, skus, listener);
    }

    private void register(final Purchase purchase, final boolean isRestore) {
        // Looks the product up by the purchase's sku, so the listener receives the configured
        // product object.
        final T product = getProducts().findBy(purchase.getSku());
        // forceRegistration is true for both new and restored purchases in this flow.
        processPurchase(purchase, product, true, new RegistrationCallback() {
            @Override
            public void onSuccess() {
                billingListener.onPurchaseSuccess(purchase, product, isRestore);
            }

            @Override
            public void onFailure() {
                // A registration failure has no store result, so a generic error result naming the
                // sku is built.
                billingListener.onPurchaseFailed(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ERROR,
                        "Registration of " + purchase.getSku() + " failed"));
            }
        });
    }
}
