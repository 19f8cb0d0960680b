// Stand-in for Google Play services GooglePlayServicesUtil: the services are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Ignores errorCode and always answers false, while Play services answers true for codes such
	 * as SERVICE_MISSING.
	 */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}
}
