package com.seltarex.lettersforfriends.api;

import com.seltarex.remote.RequestListener;
import com.seltarex.remote.Result;

/**
 * A {@link RequestListener} with empty implementations of {@link #onCompleted()} and
 * {@link #onStarted()}.
 * 
 * 
 * @param <ResultT>
 *            The result type for which this listener listens.
 */
public abstract class RequestResultListener<ResultT extends Result> implements
	RequestListener<ResultT> {

    /**
     * These are left empty so that subclasses only need to implement onSuccess, onException and
     * onRemoteException.
     */
    @Override
    public void onStarted() {
    }

    @Override
    public void onCompleted() {
    }
}
