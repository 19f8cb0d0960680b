// Stand-in for Crashlytics crash reporting: logs only.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		Log.d("Crashlytics", "start " + context.getPackageName());
	}
}
