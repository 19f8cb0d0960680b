/*
 * Builds Request objects for one fixed host, each sending an endpoint's own parameters, normally
 * followed by default parameters. Subclasses supply the creator of those defaults and call
 * createRequest with a result class and a path. The factory merges the pairs into a new list and
 * hands the URL and the list to Request.
 */
package com.seltarex.remote;

import android.content.Context;

import com.seltarex.remote.parameters.ApiParameters;
import com.seltarex.remote.parameters.Parameters;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates requests that post their parameters to host + path.
 */
public abstract class RequestFactory {

    /**
     * Prefix of every URL. The path is appended with no separator, so host "H" and path "/login"
     * give "H/login".
     */
    private final String host;

    public RequestFactory(Context context, String host) {
        this.host = host;
    }

    /**
     * Asked once for every request that is created with the default parameters.
     */
    protected abstract Parameters.DefaultParameterCreator getDefaultParameterCreator();

    protected <T extends Result> Request<T> createRequest(Class<T> resultClass, String path,
            ApiParameters params) {
        return createRequest(resultClass, path, params, true);
    }

    /**
     * @param withDefaultParameters false sends only the given parameters
     */
    protected <T extends Result> Request<T> createRequest(Class<T> resultClass, String path,
            ApiParameters params, boolean withDefaultParameters) {
        // Copies the list because asList returns the live list, and appending the defaults must
        // not change the caller's ApiParameters. The given pairs come first and the defaults
        // follow them.
        List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(params.asList());
        if (withDefaultParameters) {
            // The creator is fetched again for every request, so each request gets freshly made
            // defaults.
            pairs.addAll(getDefaultParameterCreator().createDefaultParameters());
        }
        return new Request<T>(resultClass, host + path, pairs);
    }
}
