/*
 * Callback contract for a single Request. Put setup in onStarted and cleanup in onCompleted, which
 * wrap whichever outcome callback fires, and branch on server-reported failures versus transport
 * or parsing failures.
 */
package com.seltarex.remote;

import com.seltarex.remote.exception.RemoteException;

/**
 * Called on the main thread: onStarted, then one of onSuccess, onRemoteException or onException,
 * then onCompleted.
 */
public interface RequestListener<T extends Result> {

    void onStarted();

    void onSuccess(T result);

    /**
     * The server answered with a failure object.
     */
    void onRemoteException(RemoteException e);

    /**
     * No connection, no proper answer
     * ({@link com.seltarex.remote.exception.HttpNotAvailableException}) or an answer that does not
     * fit the result class.
     */
    void onException(Request<T> request, Exception e);

    void onCompleted();
}
