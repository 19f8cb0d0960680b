/*
 * Gives each caller a fresh HurlStack, Volley's HttpURLConnection-based stack, whatever context is
 * passed.
 */
package com.seltarex.remotevolley;

import android.content.Context;

import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

/**
 * Creates the HTTP stack for the request queues.
 */
public class HttpStackBuilder {

    public static HttpStack createHttpStack(Context context) {
        return new HurlStack();
    }
}
