// Stand-in for MoPub's MoPubInterstitial: loads at once; showing reports shown and then dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private InterstitialAdListener listener;
	private boolean ready;

	/**
	 * activity and adUnitId are ignored: no ad is requested, and load never fails as MoPub's can.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void setTesting(boolean testing) {
	}

	public void load() {
		post(() -> {
			ready = true;
			listener.onInterstitialLoaded(this);
		});
	}

	public boolean isReady() {
		return ready;
	}

	public boolean show() {
		if (!ready)
			return false;
		ready = false;
		post(() -> listener.onInterstitialShown(this));
		post(() -> listener.onInterstitialDismissed(this));
		return true;
	}

	public void destroy() {
		listener = null;
		ready = false;
	}

	private void post(Runnable call) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				call.run();
		});
	}
}
