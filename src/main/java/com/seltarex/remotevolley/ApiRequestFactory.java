package com.seltarex.remotevolley;

import android.content.Context;

import com.android.volley.Request.Method;

/**
 * Builds ApiRequests against one base URL. They all share a single request queue owned by this
 * factory.
 */
public class ApiRequestFactory {

    private final ApiRequestQueue requestQueue;
    private final String baseUrl;

    /**
     * -1 selects Volley's default network thread count.
     */
    public ApiRequestFactory(Context context, String baseUrl) {
        this(context, baseUrl, -1);
    }

    /**
     * Each factory creates and starts its own queue with its own dispatcher threads, so one
     * factory per base URL is enough. A maxPoolSize of zero or less uses Volley's default.
     */
    public ApiRequestFactory(Context context, String baseUrl, int maxPoolSize) {
        this.baseUrl = baseUrl;
        if(maxPoolSize > 0)
            requestQueue = new ApiRequestQueue(context, maxPoolSize);
        else
            requestQueue = new ApiRequestQueue(context);
    }

    /**
     * Creates a request using the specified parameters. Sets the request callback listener
     * and any additional parameters the request might need.
     */
    protected <T> ApiRequest<T> createRequest(int method, Class<T> responseClass,
            String urlPostfix, RequestListener<T> listener, Parameters paramters) {

        final ApiRequest<T> request = new ApiRequest<T>(method, buildUrl(urlPostfix),
                responseClass, requestQueue, listener);
        // Null keeps the request's own empty parameter set.
        if (paramters != null) {
            request.setParams(paramters);
        }
        // Runs after URL and parameters are set, so an override sees the final request and can add
        // headers to it.
        onRequestCreated(request);

        return request;
    }

    /**
     * Creates a request using the specified parameters. Sets the request callback listener
     * and any additional parameters the request might need.
     */
    protected <T> ApiRequest<T> createRequest(int method, Class<T> responseClass,
                                              String urlPostfix, RequestListener<T> listener) {

        return createRequest(method, responseClass, urlPostfix, listener, null);
    }

    /**
     * Users of the {@link ApiRequestFactory} can adapt requests by overriding this method. This
     * is useful whenever a request requires some special behavior.
     *
     * @param request an instance of {@link ApiRequest}
     * @param <T>     the type of the response specified in the callback
     */
    protected <T> void onRequestCreated(ApiRequest<T> request) {
        // may be overriden by clients
    }

    protected <T> ApiRequest<T> createGetRequest(Class<T> responseClass, String urlPostfix,
            RequestListener<T> listener) {
        return createRequest(Method.GET, responseClass, urlPostfix, listener);
    }

    protected <T> ApiRequest<T> createPostRequest(Class<T> responseClass, String urlPostfix,
            RequestListener<T> listener) {
        return createRequest(Method.POST, responseClass, urlPostfix, listener);
    }

    protected <T> ApiRequest<T> createGetRequest(Class<T> responseClass, String urlPostfix,
            RequestListener<T> listener, Parameters parameters) {
        return createRequest(Method.GET, responseClass, urlPostfix, listener, parameters);
    }

    protected <T> ApiRequest<T> createPostRequest(Class<T> responseClass, String urlPostfix,
            RequestListener<T> listener, Parameters parameters) {
        return createRequest(Method.POST, responseClass, urlPostfix, listener, parameters);
    }

    /**
     * Plain concatenation with no separator added: base "/v1" and postfix "/users" give
     * "/v1/users".
     */
    private String buildUrl(String urlPostfix) {
        return baseUrl + urlPostfix;
    }
}
