/*
 * Eagerly created singleton that holds the single app of the day between CpsAppOfTheDay's load and
 * show steps.
 */
package com.seltarex.cps.internal;

/**
 * Process-wide cache of the loaded app of the day.
 */
public class CpsCache {

	private static final CpsCache instance = new CpsCache();

	private AppDto appOfTheDay;

	public static CpsCache getInstance() {
		return instance;
	}

	public AppDto getAppOfTheDay() {
		return appOfTheDay;
	}

	public void setAppOfTheDay(AppDto appOfTheDay) {
		this.appOfTheDay = appOfTheDay;
	}

	public void clear() {
		appOfTheDay = null;
	}
}
