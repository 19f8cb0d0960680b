/*
 * Shows the app of the day in two steps. loadIntoCache fetches the server's pick into the
 * process-wide CpsCache. A later showIfCached opens it once, clears the cache and records today's
 * date, so neither method acts again until the date changes.
 */
package com.seltarex.cps;

import android.app.Activity;

import com.seltarex.cps.internal.AppDto;
import com.seltarex.cps.internal.CpsCache;
import com.seltarex.cps.internal.Preferences;
import com.seltarex.cps.internal.request.CpsAppOfTheDayResult;
import com.seltarex.cps.internal.request.CpsRequestListener;

/**
 * Shows the server's app of the day at most once a day: one call loads it into the cache, a later
 * call shows it.
 */
public class CpsAppOfTheDay {

	private final Activity activity;

	private final Preferences preferences;

	public CpsAppOfTheDay(Activity activity) {
		this.activity = activity;
		this.preferences = new Preferences(activity);
	}

	/**
	 * Asks the server unless an app is cached or one was shown today.
	 */
	public void loadIntoCache() {
		CpsUserInfo user = CpsController.getInstance().getUserInfo();
		if (CpsCache.getInstance().getAppOfTheDay() != null || preferences.isAppOfTheDayShownToday()) {
			return;
		}
		CpsController.getInstance().getRequestFactory().createAppOfTheDayRequest(user.getEmail(),
				user.isPaid(), new CpsRequestListener<CpsAppOfTheDayResult>() {

					@Override
					public void onSuccess(CpsAppOfTheDayResult result) {
						// A result without an app stores null, which leaves nothing to show.
						CpsCache.getInstance().setAppOfTheDay(result.getApp());
					}

					@Override
					public void onFail() {
					}
				}).execute();
	}

	public void showIfCached() {
		AppDto app = CpsCache.getInstance().getAppOfTheDay();
		if (app != null && !preferences.isAppOfTheDayShownToday()) {
			// The cache is cleared and the date stored before the screen starts, so a second call
			// right away shows nothing.
			CpsCache.getInstance().setAppOfTheDay(null);
			preferences.setAppOfTheDayShownToday();
			CpsController.getInstance().startAppOfTheDay(activity, app);
		}
	}
}
