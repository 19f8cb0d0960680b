package com.seltarex.remotevolley;

import com.android.volley.Response;

/**
 * A combination of response and error listeners.
 *
 * @param <T> the type of the response object
 */
public interface RequestListener<T> extends
        Response.Listener<T>, Response.ErrorListener {
}
