/*
 * Adds one app to the CpsResult status and texts; getApp returns null when none is set.
 */
package com.seltarex.cps.internal.request;

import com.seltarex.cps.internal.AppDto;

/**
 * The app of the day; none when there is nothing to show.
 */
public class CpsAppOfTheDayResult extends CpsResult {

    private AppDto app;

    public AppDto getApp() {
        return app;
    }
}
