/*
 * Request calls show before the network work starts and hide before any listener hears the
 * outcome.
 */
package com.seltarex.remote;

/**
 * Shown on the main thread while a request runs and hidden when its answer arrives.
 */
public interface Indicator {

    void show();

    void hide();

    boolean isShown();
}
