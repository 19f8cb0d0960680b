/*
 * load calls onReady when an app arrived, and onFailed on a failed request or an empty answer.
 */
package com.seltarex.cps;

/**
 * Tells whether a {@link CpsInterstitial} could be loaded.
 */
public interface CpsOnReadyListener {

	void onReady();

	void onFailed();
}
