/*
 * Collects string request parameters in an insertion-ordered map, with adds that chain.
 */
package com.seltarex.remotevolley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were added. Adding a key again replaces its value.
 */
public class Parameters {

    /**
     * On replacement a LinkedHashMap keeps a key's first position. add("a","1"), add("b","2"),
     * add("a","3") iterates a=3, then b=2.
     */
    private final Map<String, String> params;

    public Parameters() {
        params = new LinkedHashMap<String, String>();
    }

    public Parameters(int initialCapacity) {
        params = new LinkedHashMap<String, String>(initialCapacity);
    }

    public Parameters add(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Parameters add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    /**
     * Returns the live map.
     */
    public Map<String, String> asMap() {
        return params;
    }
}
