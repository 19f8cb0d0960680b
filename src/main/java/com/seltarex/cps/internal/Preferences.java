/*
 * Wraps a private SharedPreferences file. It holds the CPS device id, the stored installed-app ids
 * as a comma-joined string, per-app view counters keyed by a prefix plus the app id, and the date
 * the app of the day was last shown. Every write commits synchronously.
 */
package com.seltarex.cps.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Persistent state of the CPS library: device id, installed app ids and view counters per app.
 */
public class Preferences {

	private static final String NAME = "cps";

	private static final String KEY_UUID = "uuid";

	private static final String KEY_INSTALLED_IDS = "installedIds";

	/**
	 * Counter keys append the app id; app 7, for example, uses interstitialViews_7.
	 */
	private static final String KEY_INTERSTITIAL_VIEWS = "interstitialViews_";

	private static final String KEY_APP_OF_THE_DAY_VIEWS = "appOfTheDayViews_";

	private static final String KEY_APP_OF_THE_DAY_SHOWN = "appOfTheDayShown";

	private final SharedPreferences prefs;

	public Preferences(Context context) {
		prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Created on first use and kept.
	 */
	public String getUUID() {
		String uuid = prefs.getString(KEY_UUID, null);
		if (uuid == null) {
			// A random id is generated and committed once, and every later call returns the stored
			// value.
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	/**
	 * Empty before the first store.
	 */
	public ArrayList<Integer> getStoredInstalledIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// An empty stored string splits into no items, so the list is empty; storing [3, 5] writes
		// 3,5, which reads back as 3 then 5.
		for (String id : TextUtils.split(prefs.getString(KEY_INSTALLED_IDS, ""), ",")) {
			ids.add(Integer.valueOf(id));
		}
		return ids;
	}

	public void storeInstalledIds(ArrayList<Integer> ids) {
		prefs.edit().putString(KEY_INSTALLED_IDS, TextUtils.join(",", ids)).commit();
	}

	public int getInterstitialViews(int appId) {
		return prefs.getInt(KEY_INTERSTITIAL_VIEWS + appId, 0);
	}

	public void countInterstitialView(int appId) {
		count(KEY_INTERSTITIAL_VIEWS + appId);
	}

	public int getAppOfTheDayViews(int appId) {
		return prefs.getInt(KEY_APP_OF_THE_DAY_VIEWS + appId, 0);
	}

	public void countAppOfTheDayView(int appId) {
		count(KEY_APP_OF_THE_DAY_VIEWS + appId);
	}

	private void count(String key) {
		// Read, add one, write; a counter at 2, for example, becomes 3.
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
	}

	public boolean isAppOfTheDayShownToday() {
		return today().equals(prefs.getString(KEY_APP_OF_THE_DAY_SHOWN, null));
	}

	public void setAppOfTheDayShownToday() {
		prefs.edit().putString(KEY_APP_OF_THE_DAY_SHOWN, today()).commit();
	}

	private static String today() {
		// Local calendar date with fixed US digits, so the shown-today check changes at local
		// midnight.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
