// Stand-in for the result class of the store's in-app billing helper (Google Play billing v3).
package com.seltarex.billingv3.util;

public class IabResult {

    private final int response;
    private final String message;

    /**
     * The message is kept as given, while the real class appends a description of the response.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
