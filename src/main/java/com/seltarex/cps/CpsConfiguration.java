/*
 * Mutable settings for initialising CpsController: app credentials, language and the application
 * context, plus the service host, which is resolved on each call.
 */
package com.seltarex.cps;

import android.content.Context;

/**
 * Settings for {@link CpsController#init(CpsConfiguration)}.
 */
public class CpsConfiguration {

	/**
	 * Default host, used when no override property is set.
	 */
	private static final String SERVICE_HOST = "https://cps.puzzle-host.example/api";

	private String appId;

	private String appSecret;

	private Context applicationContext;

	private String language;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Keeps the application context of the passed context.
	 */
	public void setContext(Context context) {
		// Keeping the application context rather than the passed activity means the settings do
		// not hold a screen in memory.
		this.applicationContext = context.getApplicationContext();
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * The system property cps.serviceHost overrides the default host.
	 */
	public String getServiceHost() {
		return System.getProperty("cps.serviceHost", SERVICE_HOST);
	}
}
