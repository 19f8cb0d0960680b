package com.seltarex.lettersforfriends.api;

import com.seltarex.remote.Result;

/**
 * A request listener which only handles successful results.
 * 
 * 
 * @param <ResultT>
 *            The result type of the success result.
 */
public interface RequestSuccessListener<ResultT extends Result> {
    /**
     * Invoked when the request succeeded.
     * 
     * @param result
     *            The request result instance.
     */
    void onSuccess(ResultT result);
}
