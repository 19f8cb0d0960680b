/*
 * Wraps a Volley request that turns the response body into an object of the caller's class with
 * Gson and hands it to one listener, which also receives errors. Callers set parameters and
 * headers on the instance, then call execute to give it to the shared queue. Volley later calls
 * getUrl, getHeaders and getParams, runs parseNetworkResponse on a worker thread, and passes the
 * result to deliverResponse. GET parameters go into the query string; for other methods Volley
 * encodes them from getParams.
 */
package com.seltarex.remotevolley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest<T> extends Request<T> {

    private static final String TAG = "ApiRequest";
    protected final Gson gson = new Gson();
    protected final Class<T> clazz;
    /**
     * Starts empty. addParam adds to whichever Parameters object is current, so calling setParams
     * afterwards drops values added earlier.
     */
    private Parameters params = new Parameters(0);
    private Map<String, String> headers = new HashMap<String, String>(1);
    private final ApiRequestQueue queue;
    private final RequestListener<T> responseListener;

    public ApiRequest(int method, String url, Class<T> responseClazz, ApiRequestQueue queue,
                      RequestListener<T> listener) {
        // The listener is also Volley's error listener, so failures reach the same object as
        // successes.
        super(method, url, listener);
        this.clazz = responseClazz;
        this.queue = queue;
        this.responseListener = listener;
    }

    public ApiRequest<T> setParams(Parameters parameters) {
        this.params = parameters;
        return this;
    }

    public ApiRequest<T> addParam(String key, String value) {
        this.params.add(key, value);
        return this;
    }

    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json;
        Response<T> result;
        try {
            json = responseToString(response);
            T parsed = gson.fromJson(json, clazz);

            // Gson returns null for an empty or blank body, which is reported as an error rather
            // than as a null success.
            if (parsed == null) {
                result = Response.error(new VolleyError("empty server response"));
            } else {
                result = Response.success(parsed,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;

    }

    /**
     * Decodes with the charset from the Content-Type header; Volley's parser falls back to
     * ISO-8859-1 when none is given. It is protected so subclasses can decode differently.
     */
    protected String responseToString(NetworkResponse response)
            throws UnsupportedEncodingException {
        return new String(response.data,
                HttpHeaderParser.parseCharset(response.headers));
    }

    @Override
    protected void deliverResponse(T response) {
        this.responseListener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams() {
        return params.asMap();
    }

    @Override
    public String getUrl() {
        // Volley reads the URL through this method, so a GET query string is rebuilt from the
        // current parameters each time.
        return getMethod() == Method.GET ? buildUrlWithGetParams(super.getUrl())
                : super.getUrl();
    }

    public String getUrlWithoutParams() {
        return super.getUrl();
    }

    private String buildUrlWithGetParams(String url) {
        final String encoding = getParamsEncoding();
        // Example: a base URL ending in /items with the single parameter q = "a b" becomes
        // /items?q=a+b& because each pair is followed by an ampersand. With no parameters the URL
        // ends in a bare question mark.
        final StringBuilder builder = new StringBuilder(url).append("?");
        final Map<String, String> params = getParams();
        try {
            for (String key : params.keySet()) {
                builder.append(URLEncoder.encode(key, encoding)).append("=")
                        .append(URLEncoder.encode(params.get(key), encoding))
                        .append("&");
            }
        } catch (UnsupportedEncodingException e) {
            // An unsupported name from getParamsEncoding comes out of getUrl as an unchecked
            // exception.
            throw new RuntimeException("could not encode params", e);
        }
        return builder.toString();
    }

    /**
     * Logs at debug level the method, the final URL, and each header and parameter on its own
     * line.
     */
    public void writeToLog() {
        Log.d(TAG, getMethodAsString() + ": " + getUrl());
        try {
            final Map<String, String> headers = getHeaders();
            for (String key : headers.keySet()) {
                Log.d(TAG, "header " + key + ": " + headers.get(key));
            }
        } catch (AuthFailureError authFailureError) {
            Log.d(TAG, "could not get header", authFailureError);
        }
        final Map<String, String> params = getParams();
        for (String key : params.keySet()) {
            Log.d(TAG, "param " + key + ": " + params.get(key));
        }
    }

    public String getMethodAsString() {
        String method;
        // Only these four methods get a name; any other Volley method logs as unknown.
        switch (getMethod()) {
            case Method.GET:
                method = "GET";
                break;
            case Method.POST:
                method = "POST";
                break;
            case Method.PUT:
                method = "PUT";
                break;
            case Method.DELETE:
                method = "DELETE";
                break;
            default:
                method = "unknown";
        }
        return method;
    }

    /**
     * Nothing is sent until the request is added to the queue here.
     */
    public void execute() {
        queue.add(this);
    }
}
