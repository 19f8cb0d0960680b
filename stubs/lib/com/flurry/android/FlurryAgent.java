// Stand-in for the Flurry analytics agent: logs only.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/**
	 * Both setters are ignored: no uncaught-exception handler is set, and the stub logs to Logcat
	 * either way.
	 */
	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setVersionName(String versionName) {
		Log.d(TAG, "version " + versionName);
	}

	public static void init(Context context, String apiKey) {
		Log.d(TAG, "init " + apiKey);
	}

	public static void onStartSession(Context context) {
		Log.d(TAG, "start session " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "end session " + context.getClass().getSimpleName());
	}

	public static void logEvent(String event) {
		Log.d(TAG, event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.d(TAG, event + " " + params);
	}
}
