package com.seltarex.cps.internal.request;

import android.util.Log;

import com.android.volley.VolleyError;
import com.seltarex.cps.CpsController;
import com.seltarex.remotevolley.RequestListener;

/**
 * Listener for CPS server requests.
 */
public abstract class CpsRequestListener<T extends CpsResult>
        implements
            RequestListener<T> {

    private static final String TAG = "CpsRequestListener";

    @Override
    public void onResponse(T result) {
        // A result that is not ok counts as a failure.
        if (result.isOk()) {
            // Server strings are stored on the controller before onSuccess runs.
            CpsController.getInstance().setStrings(result.getStrings());
            onSuccess(result);
        } else {
            onFail();
        }
    }

    /**
     * Delegates to
     * {@link #onFail()}
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.w(TAG, "error reponse " + error.getMessage());
        onFail();
    }

    public abstract void onFail();

    public abstract void onSuccess(T result);

}
