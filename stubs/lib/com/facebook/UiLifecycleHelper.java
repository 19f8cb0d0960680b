// Stand-in for the Facebook SDK 3 UiLifecycleHelper: the resumed activity hears the active session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null)
			session.addCallback(callback);
	}

	/**
	 * Passes nothing on, while the SDK helper hands the result to the active session.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null)
			session.removeCallback(callback);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
