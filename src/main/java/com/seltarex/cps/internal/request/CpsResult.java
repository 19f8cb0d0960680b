/*
 * Fields shared by every CPS answer: an ok flag that is false unless set, and a map of texts that
 * is null unless set.
 */
package com.seltarex.cps.internal.request;

import java.util.Map;

/**
 * Base of every CPS server answer: a status and the texts for the CPS views.
 */
public class CpsResult {

    private boolean ok;

    private Map<String, String> strings;

    public boolean isOk() {
        return ok;
    }

    public Map<String, String> getStrings() {
        return strings;
    }
}
