/*
 * Adds the list of apps for the bar and list views to the CpsResult status and texts; the list is
 * null when unset.
 */
package com.seltarex.cps.internal.request;

import com.seltarex.cps.internal.AppDto;

import java.util.ArrayList;

/**
 * The apps for the CPS bar and list.
 */
public class CpsListResult extends CpsResult {

    private ArrayList<AppDto> apps;

    public ArrayList<AppDto> getApps() {
        return apps;
    }
}
