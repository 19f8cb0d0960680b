/*
 * Checked exception holding the server's failure code and text, with the text kept as the
 * exception message.
 */
package com.seltarex.remote.exception;

/**
 * A failure the server reported with its code and text.
 */
public class RemoteException extends Exception {

    private final int responseCode;

    public RemoteException(int responseCode, String responseString) {
        super(responseString);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Returns the same value as getMessage.
     */
    public String getResponseString() {
        return getMessage();
    }
}
