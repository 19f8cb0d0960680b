/*
 * Thin wrapper that sends CPS error logs to Android's log under one fixed tag.
 */
package com.seltarex.cps.internal;

import android.util.Log;

/**
 * Logging of the CPS library.
 */
public class L {

	private static final String TAG = "CPS";

	public static void e(String message) {
		Log.e(TAG, message);
	}

	public static void e(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
}
