// Stand-in for the store's in-app billing helper (Google Play billing v3). It answers unpaid: setup
// reports billing unavailable. Only a test's own call of setTestStore makes it answer paid.
package com.seltarex.billingv3.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /** Action of the store screen that the purchase flow starts for a result; its extra "sku". */
    public static final String ACTION_BUY = "com.seltarex.billingv3.util.BUY";

    private static Map<String, String> prices;
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private boolean setupDone;
    private int purchaseRequestCode;
    private Purchase pendingPurchase;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * context and base64PublicKey are ignored, so no signature is ever checked, while the real
     * helper verifies each purchase against the key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only. With skuPrices (sku to price) billing is available, the store sells every sku
     * and owns ownedSkus; null makes it unpaid again and forgets what it owns.
     */
    public static void setTestStore(Map<String, String> skuPrices, String... ownedSkus) {
        prices = skuPrices;
        owned.clear();
        for (String sku : ownedSkus) {
            owned.put(sku, new Purchase(sku));
        }
    }

    private boolean paid() {
        return setupDone && prices != null;
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    /**
     * The listener runs before startSetup returns, while the real helper answers only once it has
     * bound to the billing service.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = prices != null;
        listener.onIabSetupFinished(setupDone ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                : unavailable());
    }

    /**
     * Starts the store screen for a result; Activity.RESULT_OK as its answer completes the purchase,
     * anything else cancels it.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        // Before setup, or after dispose, this reports billing unavailable, while the real helper
        // throws IllegalStateException instead.
        if (!paid()) {
            listener.onIabPurchaseFinished(unavailable(), null);
        } else if (owned.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
                    "Item already owned: " + sku), null);
        } else {
            purchaseRequestCode = requestCode;
            pendingPurchase = new Purchase(sku);
            purchaseListener = listener;
            act.startActivityForResult(new Intent(ACTION_BUY).putExtra("sku", sku), requestCode);
        }
    }

    /**
     * data is never read, while the real helper takes the purchase and its signature from the
     * extras of the result intent.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_OK && paid()) {
            owned.put(pendingPurchase.getSku(), pendingPurchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), pendingPurchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        }
        return true;
    }

    /**
     * Answers the owned purchases and, if querySkuDetails, the prices of those of moreSkus that the
     * store knows.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        if (!paid()) {
            listener.onQueryInventoryFinished(unavailable(), null);
            return;
        }
        Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                if (prices.containsKey(sku)) {
                    details.put(sku, new SkuDetails(prices.get(sku)));
                }
            }
        }
        // Answered before the call returns, as consumeAsync is too, while the real helper works on
        // another thread and answers later on the main thread.
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(new HashMap<String, Purchase>(owned), details));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed = paid() && owned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, consumed
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming sku " + purchase.getSku()));
    }

    public void dispose() {
        setupDone = false;
        purchaseListener = null;
    }
}
