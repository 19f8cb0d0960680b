/*
 * Base for billing features tied to an activity's lifecycle. onStart builds the helper with the
 * configured public key and starts its asynchronous setup, records whether setup succeeded and
 * hands the result to the subclass's onSetupFinished. The same helper receives forwarded activity
 * results and is disposed on destroy. Subclasses call processPurchase, which chains registry
 * registration and store consumption through RegistrationCallback, so each asynchronous step
 * starts only after the previous one has reported back.
 */
package com.seltarex.billingv3;

import android.app.Activity;
import android.content.Intent;

import com.seltarex.billingv3.util.IabHelper;
import com.seltarex.billingv3.util.IabResult;
import com.seltarex.billingv3.util.Purchase;
import com.seltarex.lifecycle.LifecycleComponent;

/**
 * Sets up the store's billing helper when the activity starts and disposes it when the activity
 * is destroyed.
 */
public abstract class AbstractBillingComponent<T extends BillingProduct> implements LifecycleComponent {

    public interface RegistrationCallback {

        void onSuccess();

        void onFailure();
    }

    protected final Activity activity;
    protected final IBillingContext<T> billingContext;
    /**
     * Null until the first onStart; consume uses it without a check, so processPurchase needs
     * onStart to have run first.
     */
    protected IabHelper helper;
    /**
     * Stays false until the setup listener fires, so a caller asking right after onStart sees
     * false.
     */
    private boolean setupDoneSuccessfully;

    public AbstractBillingComponent(Activity activity, IBillingContext<T> billingContext) {
        this.activity = activity;
        this.billingContext = billingContext;
    }

    @Override
    public void onStart() {
        // Set up once; later starts of the activity keep the helper.
        if (helper != null) {
            return;
        }
        helper = new IabHelper(activity, billingContext.getConfiguration().getPublicKey());
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                setupDoneSuccessfully = result.isSuccess();
                onSetupFinished(result);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper != null) {
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            helper.dispose();
        }
    }

    public boolean isSetupDoneSuccessfully() {
        return setupDoneSuccessfully;
    }

    protected abstract void onSetupFinished(IabResult result);

    protected AvailableBillingProducts<T> getProducts() {
        return billingContext.getConfiguration().getAvailableProducts();
    }

    /**
     * Registers the purchase and, for a consumable product, consumes it, in the order the
     * configuration gives. After a registration a failed consumption does not count as failure.
     */
    protected void processPurchase(final Purchase purchase, final T product, final boolean forceRegistration,
            final RegistrationCallback callback) {
        final IBillingRegistry<T> registry = billingContext.getRegistry();
        // Non-consumable products are only registered and never consumed.
        if (!product.isConsumable()) {
            registry.register(purchase, product, forceRegistration, callback);
        } else if (billingContext.getConfiguration().isRegisterAfterConsumption()) {
            consume(purchase, true, new RegistrationCallback() {
                @Override
                public void onSuccess() {
                    registry.register(purchase, product, forceRegistration, callback);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        } else {
            // Register-first order: consumption follows a successful registration, and its outcome
            // is ignored because mustSucceed is false.
            registry.register(purchase, product, forceRegistration, new RegistrationCallback() {
                @Override
                public void onSuccess() {
                    consume(purchase, false, callback);
                }

                @Override
                public void onFailure() {
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * Reports success when the store consumed the purchase, and also whenever mustSucceed is
     * false; for example, a failed consumption with mustSucceed false still calls onSuccess.
     */
    private void consume(Purchase purchase, final boolean mustSucceed, final RegistrationCallback callback) {
        helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess() || !mustSucceed) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
