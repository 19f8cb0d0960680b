/*
 * Restores owned purchases once setup has succeeded. updateInventory queries the store's
 * inventory, then walks the configured products and registers, through processPurchase, each one
 * the store holds but the registry does not own yet. Registrations run one at a time: each
 * callback resumes the walk, and the listener hears once at the end whether everything worked.
 */
package com.seltarex.billingv3;

import android.app.Activity;

import com.seltarex.billingv3.util.IabHelper;
import com.seltarex.billingv3.util.IabResult;
import com.seltarex.billingv3.util.Inventory;
import com.seltarex.billingv3.util.Purchase;

import java.util.Iterator;

/**
 * Restores purchases: registers the store's owned purchases that the registry does not own yet.
 */
public class UpdateInventoryComponent<T extends BillingProduct> extends AbstractBillingComponent<T> {

    public interface UpdateInventoryListener {

        void onQueryInventoryFinished(boolean success);
    }

    private UpdateInventoryListener updateInventoryListener;

    public UpdateInventoryComponent(Activity activity, IBillingContext<T> billingContext) {
        super(activity, billingContext);
    }

    public void setUpdateInventoryListener(UpdateInventoryListener updateInventoryListener) {
        this.updateInventoryListener = updateInventoryListener;
    }

    /**
     * The setup outcome is read later, through isSetupDoneSuccessfully.
     */
    @Override
    protected void onSetupFinished(IabResult result) {
    }

    /**
     * Queries the owned purchases and registers them one after the other; the listener hears
     * whether the query and all registrations succeeded.
     */
    public void updateInventory() {
        // Before setup has succeeded, including while it is still running, the call fails at once
        // without querying.
        if (!isSetupDoneSuccessfully()) {
            updateInventoryListener.onQueryInventoryFinished(false);
            return;
        }
        helper.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isSuccess()) {
                    restore(getProducts().asList().iterator(), inv, true);
                } else {
                    updateInventoryListener.onQueryInventoryFinished(false);
                }
            }
        });
    }

    /**
     * Resumes from the shared iterator. It returns after starting one registration, and that
     * registration's callback calls it again; with three products to register there are three
     * resumes and one final listener call. success only goes from true to false, so one failed
     * registration makes the overall result false while the remaining products still get
     * registered.
     */
    private void restore(final Iterator<T> products, final Inventory inventory, final boolean success) {
        while (products.hasNext()) {
            T product = products.next();
            Purchase purchase = inventory.getPurchase(product.getSku());
            if (purchase != null && !billingContext.getRegistry().isOwningProduct(product)) {
                processPurchase(purchase, product, false, new RegistrationCallback() {
                    @Override
                    public void onSuccess() {
                        restore(products, inventory, success);
                    }

                    @Override
                    public void onFailure() {
                        restore(products, inventory, false);
                    }
                });
                return;
            }
        }
        updateInventoryListener.onQueryInventoryFinished(success);
    }
}
