/*
 * Read-only record of one promoted app, Serializable so CpsActivity can carry it as an intent
 * extra; id keys the view counters in Preferences.
 */
package com.seltarex.cps.internal;

import java.io.Serializable;

/**
 * A promoted app as the server sends it. androidLink already carries a query.
 */
public class AppDto implements Serializable {

	private int id;

	private String name;

	private String description;

	private String iconUrl;

	private String androidLink;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getAndroidLink() {
		return androidLink;
	}
}
