/*
 * Process-wide entry point for the CPS feature, created once by init and then reached through
 * getInstance. init builds the request factory, repository and image loader from the
 * configuration. It then loads the installed-app ids saved by Preferences and sends a request that
 * refreshes them against the apps the server lists. It also fetches the advertising id in the
 * background. The instance holds user info, optional display strings, and methods that open CPS
 * screens or a view intent with view counts appended.
 */
package com.seltarex.cps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.VolleyError;
import com.seltarex.cps.internal.AppDto;
import com.seltarex.cps.internal.CpsActivity;
import com.seltarex.cps.internal.CpsCache;
import com.seltarex.cps.internal.CpsImageLoader;
import com.seltarex.cps.internal.CpsRepository;
import com.seltarex.cps.internal.L;
import com.seltarex.cps.internal.Preferences;
import com.seltarex.cps.internal.Util;
import com.seltarex.cps.internal.request.CpsAllAppsResult;
import com.seltarex.cps.internal.request.CpsRequestFactory;
import com.seltarex.remotevolley.ApiRequest;
import com.seltarex.remotevolley.RequestListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CpsController {

	private static final String VERSION = "2.4";

	private static final String[] FEATURES = { "fullScreen", "emptyLink" };

	/**
	 * Static and shared by all callers. Features registered here come after the built-in ones in
	 * getFeatures. A feature equal to a built-in one appears twice, e.g. registering "fullScreen"
	 * gives [fullScreen, emptyLink, fullScreen].
	 */
	private static final Set<String> clientFeatures = new HashSet<String>();

	public static final String STRING_APP_OF_THE_DAY = "app_ot_day";

	public static final String STRING_CLOSE = "close";

	public static final String STRING_BACK = "back";

	public static final String STRING_MORE_INFO = "more_info";

	public static final String STRING_TIPPS = "tipps";

	public static final String STRING_POPULAR = "popular";

	public static final String STRING_MORE_BAR = "more_bar";

	public static final String STRING_RATING_SUM = "cps_rating_sum";

	public static final String STRING_FINDER_TITLE = "finder_title";

	private static CpsController instance;

	/**
	 * Starts as the stored ids and is replaced once the refresh request succeeds. It is read and
	 * written only through the synchronized accessors below.
	 */
	private ArrayList<Integer> installedAppIds;

	private CpsUserInfo userInfo = new CpsUserInfo();

	private CpsConfiguration config;

	private CpsRequestFactory requestFactory;

	private CpsRepository repository;

	private CpsImageLoader cpsImageLoader;

	private String advertiserId;

	/**
	 * May be null, in which case getString returns the key unchanged.
	 */
	private Map<String, String> strings;

	public static String getVersion() {
		return VERSION;
	}

	public static String[] getFeatures() {
		List<String> features = new ArrayList<String>(
				Arrays.asList(FEATURES));
		features.addAll(clientFeatures);
		return features.toArray(new String[features.size()]);
	}

	public static void registerClientFeature(String feature) {
		clientFeatures.add(feature);
	}

	public static CpsController getInstance() {
		// Every caller needs init to have run first. Otherwise this throws instead of returning
		// null.
		if (instance == null) {
			throw new IllegalStateException(
					"CpsController not initialized, "
							+ "please call CpsController.init() in your Application context onCreate()");
		}
		return instance;
	}

	public static void init(CpsConfiguration config) {
		// instance must be assigned before the next two calls, because the background task reads
		// the static field. A second init replaces the instance.
		instance = new CpsController(config);
		instance.initializeInstalledAppIds(config.getApplicationContext());
		loadAdvertiserId();
	}

	private static void loadAdvertiserId() {
		// doInBackground runs off the main thread because the advertising-id lookup blocks.
		// Failures are printed and yield null. onPostExecute stores the id only when it is
		// non-null, so getAdvertiserId stays null until the lookup succeeds.
		Util.execute(new AsyncTask<Void, Object, String>() {
			@Override
			protected String doInBackground(Void... args) {
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(instance.getConfiguration()
									.getApplicationContext());
					if (adInfo != null) {
						return adInfo.getId();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String id) {
				super.onPostExecute(id);
				if (id != null) {
					instance.setAdvertiserId(id);
				}
			}
		});
	}

	public static String getUniqueDeviceId(Context context) {
		return new Preferences(context).getUUID();
	}

	public static int getAndroidApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	private CpsController(CpsConfiguration config) {
		this.config = config;
		this.requestFactory = new CpsRequestFactory(config);
		this.repository = new CpsRepository();
		this.cpsImageLoader = new CpsImageLoader(config.getApplicationContext());
	}

	private void initializeInstalledAppIds(Context context) {
		installedAppIds = new Preferences(context).getStoredInstalledIds();
		// The stored ids are set first, so getInstalledAppIds has a value before the request
		// answers.
		refreshInstalledAppIds(context);
	}

	private void refreshInstalledAppIds(final Context context) {
		ApiRequest<CpsAllAppsResult> request = this.requestFactory
				.createAllAppsRequest(new RequestListener<CpsAllAppsResult>() {

					@Override
					public void onResponse(CpsAllAppsResult response) {
						// A failed or non-ok response leaves the current list untouched.
						if (response.isOk()) {
							ArrayList<CpsAllAppsResult.AppInfoDto> availableApps = response.getApps();
							if (availableApps != null) {
								checkInstalledApps(context, availableApps);
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		request.execute();
	}

	/**
	 * Checks if the available apps in CPS are installed on the device and
	 * stores their respective internal ids as the installed app ids.
	 */
	protected void checkInstalledApps(Context context,
			ArrayList<CpsAllAppsResult.AppInfoDto> availableApps) {
		PackageManager pm = context.getPackageManager();
		ArrayList<Integer> installedAppIds = new ArrayList<Integer>(availableApps.size());
		for (CpsAllAppsResult.AppInfoDto appInfo : availableApps) {
			try {
				String packageName = appInfo.getPackageName();
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// and that app is skipped. Example: three listed apps with only one installed
				// store a one-element list.
				if (packageName != null && !"".equals(packageName)) {
					pm.getPackageInfo(packageName, 0);
					installedAppIds.add(appInfo.getId());
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// This replaces the whole list, even with an empty one.
		setInstalledAppIds(context, installedAppIds);
	}

	public String getAdvertiserId() {
		return advertiserId;
	}

	public void setAdvertiserId(String advertiserId) {
		this.advertiserId = advertiserId;
	}

	public CpsUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(CpsUserInfo userInfo) {
		// The cache is cleared only when the new info differs by equals from the current info.
		// Setting equal info keeps cached data.
		if (this.userInfo != null && !this.userInfo.equals(userInfo)) {
			CpsCache.getInstance().clear();
		}
		this.userInfo = userInfo;
	}

	public CpsRepository getRepository() {
		return repository;
	}

	public CpsRequestFactory getRequestFactory() {
		return requestFactory;
	}

	public CpsConfiguration getConfiguration() {
		return config;
	}

	/**
	 * Starts a view intent with the passed url after adding tracking
	 * parameters to it.
	 */
	public void startCpsIntent(Context context, String androidUrl, int appId) {
		if (androidUrl == null) {
			L.e("androidLink can not be null");
		} else {
			// Without an activity that can handle the intent, the error is only logged.
			String trackingUrl = addTrackingParameters(androidUrl, appId);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(trackingUrl));
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				L.e("activity (browser?) not found", e);
			}
		}
	}

	private String addTrackingParameters(String androidUrl, int appId) {
		Preferences preferences = new Preferences(config.getApplicationContext());
		int interstitialViews = preferences.getInterstitialViews(appId);
		int aotdViews = preferences.getAppOfTheDayViews(appId);
		// Counts are appended with "&", so the url is expected to already carry a query. Example:
		// "x?a=1" with 2 and 0 views becomes "x?a=1&interstitialViews=2&appOfTheDayViews=0".
		return androidUrl + "&interstitialViews=" + interstitialViews
				+ "&appOfTheDayViews=" + aotdViews;
	}

	public String getString(String key) {
		// A missing map or key returns the key itself, e.g. getString("close") with no map gives
		// "close".
		return strings != null && strings.containsKey(key) ? strings.get(key)
				: key;
	}

	public void setStrings(Map<String, String> strings) {
		this.strings = strings;
	}

	/**
	 * The list is persisted before the field is swapped, under the same lock as the getter. The
	 * getter returns this same list object.
	 */
	private synchronized void setInstalledAppIds(Context context, ArrayList<Integer> installedAppIds) {
		new Preferences(context).storeInstalledIds(installedAppIds);
		this.installedAppIds = installedAppIds;
	}

	public synchronized ArrayList<Integer> getInstalledAppIds() {
		return installedAppIds;
	};

	public void startDetailsActivity(Context context, AppDto appDto) {
		CpsActivity.startAppDetails(context, appDto);
	}

	/**
	 * These package-private launchers are callable only from within com.seltarex.cps.
	 */
	void startListActivity(Context context) {
		CpsActivity.startList(context);
	}

	void startInterstitialActivity(Activity context, AppDto appDto,
			int requestCode) {
		CpsActivity.startInterstitial(context, appDto, requestCode);
	}

	void startAppOfTheDay(Activity context, AppDto appDto) {
		CpsActivity.startAppOfTheDay(context, appDto);
	}

	public CpsImageLoader getCpsImageLoader() {
		return cpsImageLoader;
	}

}
