package com.seltarex.lettersforfriends.ads;

import android.content.Context;
import android.os.Handler;

import com.seltarex.logging.GLog;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.video.adsdk.VideoAdSDK;
import com.video.adsdk.VideoAdSDKListener;

import java.util.Map;

/**
 * MoPub custom event backed by the video SDK. MoPub calls loadInterstitial, then showInterstitial
 * after onInterstitialLoaded, then onInvalidate.
 */
public class XaxisAdapter extends CustomEventInterstitial {
	private static final String TAG = "XaxisAdapter";
	private static final String EVENT_IMPRESSION = "impression";

	private static final String SERVER_PARAM = "publisherId";

	
	public void loadInterstitial(Context context, final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		

		 // Bound to the calling thread's looper, so the no-fill failure is posted back to that
		 // thread.
		 final Handler handler = new Handler();
		 GLog.d(TAG,"requestion Xaxis interstitial");
		// A missing or empty publisherId fails at once as a configuration error, before the SDK is
		// touched.
		if (serverExtras.get(SERVER_PARAM) == null || "".equals(serverExtras.get(SERVER_PARAM))) {
            customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
		final String publisherId = serverExtras.get(SERVER_PARAM);
		
		VideoAdSDK.registerWithPublisherID(context, publisherId, new VideoAdSDKListener() {
			
			@Override
			public void onPrefetcherProgress(double progress) {
				
			}
			
			@Override
			public void onAdvertisingWillShow() {
				GLog.d(TAG,"onAdvertisingWillShow");
				
			}
			
			@Override
			public void onAdvertisingTimedOut() {
				GLog.d(TAG,"onAdvertisingTimedOut");
				customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_TIMEOUT);
			}

			
			@Override
			public void onAdvertisingPrefetchingDidComplete() {
				GLog.d(TAG,"onAdvertisingPrefetchingDidComplete");
				// Finished prefetching counts as loaded. Playback waits for showInterstitial.
				customEventInterstitialListener.onInterstitialLoaded();
			}
			
			@Override
			public void onAdvertisingNotAvailable() {
				GLog.d(TAG,"onAdvertisingNotAvailable");
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {

						customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
						
					}
				});
				
				
			}
			
			// The SDK's ready callback starts playback immediately.
			public void onAdvertisingIsReadyToPlay() {
				GLog.d(TAG,"onAdvertisingIsReadyToPlay");
				VideoAdSDK.startAdvertising();
				
				
			};
			
			@Override
			public void onAdvertisingFailedToLoad(Exception exception) {
				GLog.d(TAG,"onAdvertisingFailedToLoad");
				customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
				
			}
			
			@Override
			public void onAdvertisingEventTracked(String event) {
				GLog.d(TAG,"onAdvertisingEventTracked "+event);
				// Only the impression event reports the ad as shown to MoPub. Other events are
				// just logged.
				if(event.equals(EVENT_IMPRESSION)) {
					customEventInterstitialListener.onInterstitialShown();
					GLog.d(TAG,"Mopub - onInterstitialShown");
				}

				
			}
			
			@Override
			public void onAdvertisingDidHide() {
				GLog.d(TAG,"onAdvertisingDidHide");
				customEventInterstitialListener.onInterstitialDismissed();
			}
			
			@Override
			public void onAdvertisingClicked() {
				GLog.d(TAG,"onAdvertisingClicked");
				// A click is reported to MoPub as leaving the application.
				customEventInterstitialListener.onLeaveApplication();
			}
		});
		VideoAdSDK.startPrefetching();
		
	}

	@Override
	public void showInterstitial() {
		VideoAdSDK.playAdvertising();
		
	}

	@Override
	public void onInvalidate() {
		VideoAdSDK.clearCache();
		
	}

	
}
