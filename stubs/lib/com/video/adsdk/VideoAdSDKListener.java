// Stand-in for the video ad SDK's listener interface.
package com.video.adsdk;

public interface VideoAdSDKListener {
	void onPrefetcherProgress(double progress);

	void onAdvertisingPrefetchingDidComplete();

	void onAdvertisingIsReadyToPlay();

	void onAdvertisingWillShow();

	void onAdvertisingEventTracked(String event);

	void onAdvertisingDidHide();

	void onAdvertisingClicked();

	void onAdvertisingTimedOut();

	void onAdvertisingNotAvailable();

	void onAdvertisingFailedToLoad(Exception exception);
}
