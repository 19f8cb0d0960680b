// Stand-in for the video ad SDK: prefetching completes at once; playing shows the ad and hides it again.
package com.video.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VideoAdSDK {

	private static VideoAdSDKListener listener;

	public static void registerWithPublisherID(Context context, String publisherId, VideoAdSDKListener sdkListener) {
		listener = sdkListener;
	}

	public static void startPrefetching() {
		post(() -> listener.onAdvertisingPrefetchingDidComplete());
	}

	public static void playAdvertising() {
		post(() -> listener.onAdvertisingIsReadyToPlay());
	}

	public static void startAdvertising() {
		post(() -> {
			listener.onAdvertisingWillShow();
			listener.onAdvertisingEventTracked("impression");
			listener.onAdvertisingDidHide();
		});
	}

	public static void clearCache() {
	}

	private static void post(Runnable call) {
		new Handler(Looper.getMainLooper()).post(call);
	}
}
