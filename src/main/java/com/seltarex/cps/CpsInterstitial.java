/*
 * Loads one promoted app asynchronously and, when the server named one, lets the caller show it in
 * CpsActivity for a result. Readiness is reported to a listener and can also be polled with
 * isReady.
 */
package com.seltarex.cps;

import android.app.Activity;

import com.seltarex.cps.internal.AppDto;
import com.seltarex.cps.internal.request.CpsInterstitialResult;
import com.seltarex.cps.internal.request.CpsRequestListener;

/**
 * Loads one promoted app from the server and shows it full screen.
 */
public class CpsInterstitial {

	/**
	 * Not checked for null; set it before calling load.
	 */
	private CpsOnReadyListener onReadyListener;

	private AppDto app;

	public void setOnReadyListener(CpsOnReadyListener onReadyListener) {
		this.onReadyListener = onReadyListener;
	}

	/**
	 * Reports ready when the server named an app, else failed.
	 */
	public void load() {
		CpsController controller = CpsController.getInstance();
		CpsUserInfo user = controller.getUserInfo();
		controller.getRequestFactory().createInterstitialRequest(user.getEmail(), user.isPaid(),
				new CpsRequestListener<CpsInterstitialResult>() {

					@Override
					public void onSuccess(CpsInterstitialResult result) {
						// Overwrites any earlier app, so a reload that returns none makes isReady
						// false.
						app = result.getApp();
						if (app != null) {
							onReadyListener.onReady();
						} else {
							onReadyListener.onFailed();
						}
					}

					@Override
					public void onFail() {
						onReadyListener.onFailed();
					}
				}).execute();
	}

	public boolean isReady() {
		return app != null;
	}

	/**
	 * The activity gets requestCode back in onActivityResult when the interstitial closes.
	 */
	public void showForResult(Activity activity, int requestCode) {
		// Passes the current app, which is null before a successful load.
		CpsController.getInstance().startInterstitialActivity(activity, app, requestCode);
	}
}
