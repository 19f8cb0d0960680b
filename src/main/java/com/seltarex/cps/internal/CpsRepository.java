/*
 * Keeps the apps of the last list request in memory; getApps never returns null, because setApps
 * replaces null with an empty list.
 */
package com.seltarex.cps.internal;

import java.util.ArrayList;

/**
 * Holds the promoted apps of the last list request, for the list screen.
 */
public class CpsRepository {

	private ArrayList<AppDto> apps = new ArrayList<AppDto>();

	public ArrayList<AppDto> getApps() {
		return apps;
	}

	/**
	 * Null keeps an empty list.
	 */
	public void setApps(ArrayList<AppDto> apps) {
		this.apps = apps != null ? apps : new ArrayList<AppDto>();
	}
}
