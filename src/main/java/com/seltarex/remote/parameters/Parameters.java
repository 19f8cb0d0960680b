/*
 * Keeps an ordered list of pairs shared with subclasses and callers, plus the hook interface that
 * default parameters come from.
 */
package com.seltarex.remote.parameters;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Name/value pairs in the order they were added; a name may occur more than once.
 */
public class Parameters {

    protected final List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

    /**
     * Returns the live list, not a copy, so RequestFactory copies it before appending defaults.
     */
    public List<BasicNameValuePair> asList() {
        return pairs;
    }

    /**
     * Makes the parameters added to every request that asks for the defaults.
     */
    public interface DefaultParameterCreator {
        List<BasicNameValuePair> createDefaultParameters();
    }
}
