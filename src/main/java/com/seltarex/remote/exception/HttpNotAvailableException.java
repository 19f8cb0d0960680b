/*
 * Checked exception that carries only a message, for answers unusable at HTTP level.
 */
package com.seltarex.remote.exception;

/**
 * The server answered, but not with HTTP 200 and a JSON object.
 */
public class HttpNotAvailableException extends Exception {

    public HttpNotAvailableException(String message) {
        super(message);
    }
}
