// Stand-in for the MoPub banner view: an empty frame, no ad is fetched.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	private String adUnitId;

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Ignored, while MoPub marks the view's ad requests as test requests.
	 */
	public void setTesting(boolean testing) {
	}

	public void loadAd() {
		Log.d("MoPubView", "loadAd " + adUnitId);
	}

	public void destroy() {
	}
}
