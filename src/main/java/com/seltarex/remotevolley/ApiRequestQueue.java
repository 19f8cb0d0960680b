/*
 * Builds a started Volley queue with no response cache, on a network from HttpStackBuilder, and
 * passes ApiRequest objects into it. A positive maxPoolSize sets the number of network threads;
 * any other value keeps Volley's default.
 */
package com.seltarex.remotevolley;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.NoCache;

public class ApiRequestQueue {

    private final RequestQueue queue;

    ApiRequestQueue(Context context) {
        this(context, -1);
    }

    ApiRequestQueue(Context context, int maxPoolSize) {
        final HttpStack stack = HttpStackBuilder.createHttpStack(context);
        final Network network = new BasicNetwork(stack);

        if(maxPoolSize>0)
            queue = new RequestQueue(new NoCache(), network, maxPoolSize);
        else
            queue = new RequestQueue(new NoCache(), network);

        // Because the queue starts here, requests added later are dispatched without a separate
        // start call.
        queue.start();
    }

    public <T> ApiRequest<T> add(ApiRequest<T> request) {
        queue.add(request);
        return request;
    }

}
