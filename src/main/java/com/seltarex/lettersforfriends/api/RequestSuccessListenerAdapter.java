/*
 * Splits a request's outcome between two collaborators. A successful result goes to the
 * RequestSuccessListener, while both local exceptions and RemoteExceptions go to the same
 * RequestErrorHandler. Callers therefore write only success logic and share error handling, and
 * start and completion events stay empty as inherited.
 */
package com.seltarex.lettersforfriends.api;

import com.seltarex.remote.Request;
import com.seltarex.remote.Result;
import com.seltarex.remote.exception.RemoteException;

/**
 * An adapter for {@link RequestSuccessListener}s.
 * 
 * 
 * @param <ResultT>
 *            The type of the result to be returned.
 */
public class RequestSuccessListenerAdapter<ResultT extends Result> extends
	RequestResultListener<ResultT> {

    private RequestErrorHandler errorHandler;
    private RequestSuccessListener<ResultT> successListener;

    public RequestSuccessListenerAdapter(RequestErrorHandler errorHandler,
    	RequestSuccessListener<ResultT> successListener) {
	this.errorHandler = errorHandler;
	this.successListener = successListener;
    }

    @Override
    public void onSuccess(ResultT result) {
	successListener.onSuccess(result);
    }

    @Override
    public void onException(Request<ResultT> request, Exception ex) {
	// The failed Request object is dropped; only the exception reaches the handler.
	errorHandler.handleException(ex);
    }

    @Override
    public void onRemoteException(RemoteException ex) {
	errorHandler.handleException(ex);
    }
}
