// Stand-in for the Facebook SDK 3 FacebookException.
package com.facebook;

/**
 * Only the no-argument constructor exists here, while the SDK's exception can also take a message
 * or a cause.
 */
public class FacebookException extends RuntimeException {
}
