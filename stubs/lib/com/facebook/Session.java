// Stand-in for the Facebook SDK 3 Session: opens at once, no login UI, with the device's one access
// token (made once and kept in the app's SharedPreferences, so one device is one Facebook user).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<>();
	private SessionState state = SessionState.OPENED;
	private String accessToken;

	private Session(String accessToken) {
		this.accessToken = accessToken;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Opens a new session with the device's token and reports OPENED to the callback on the main thread. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		SharedPreferences device = activity.getSharedPreferences("facebook", Context.MODE_PRIVATE);
		String token = device.getString("accessToken", null);
		if (token == null) {
			token = "fb-" + UUID.randomUUID();
			device.edit().putString("accessToken", token).apply();
		}
		Session session = new Session(token);
		setActiveSession(session);
		session.addCallback(callback);
		session.report();
		return session;
	}

	/**
	 * Package-private here, so app code outside com.facebook can't call it, while the SDK's
	 * addCallback and removeCallback are public.
	 */
	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void report() {
		SessionState s = state;
		for (StatusCallback callback : callbacks)
			new Handler(Looper.getMainLooper()).post(() -> callback.call(this, s, null));
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		state = SessionState.CLOSED;
		report();
	}
}
