/*
 * Appends name/value pairs to the inherited list and turns numbers into their decimal text.
 */
package com.seltarex.remote.parameters;

import org.apache.http.message.BasicNameValuePair;

/**
 * Parameters of one API request. A null value is sent as an empty one.
 */
public class ApiParameters extends Parameters {

    /**
     * Returns this so calls chain; add("n", 2).add("t", 5L) sends n=2, then t=5.
     */
    public ApiParameters add(String name, String value) {
        pairs.add(new BasicNameValuePair(name, value));
        return this;
    }

    public ApiParameters add(String name, int value) {
        return add(name, String.valueOf(value));
    }

    public ApiParameters add(String name, long value) {
        return add(name, String.valueOf(value));
    }
}
