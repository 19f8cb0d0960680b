// Stand-in for the purchase class of the store's in-app billing helper (Google Play billing v3).
// Its purchase data has the store's JSON form; the stand-in signs nothing, so the signature is empty.
package com.seltarex.billingv3.util;

import java.util.UUID;

/**
 * Has no getters for order id, token or purchase time, unlike the real class.
 */
public class Purchase {

    private final String sku;
    private final String originalJson;

    Purchase(String sku) {
        this.sku = sku;
        String token = UUID.randomUUID().toString();
        originalJson = "{\"orderId\":\"test." + token + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return "";
    }
}
