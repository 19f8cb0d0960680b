/*
 * Holds the optional settings to save, where null means not set: each has method reports whether
 * the caller set that value. For the same reason the two flags are boxed Booleans rather than
 * plain booleans.
 */
package com.seltarex.lettersforfriends.api.domain.account;

/**
 * Settings to save; only the ones set are sent.
 */
public class SaveSettingsRequestParams {

	private String name;

	private String password;

	private Boolean fbHideImage;

	private Boolean fbPublishActions;

	public boolean hasName() {
		return name != null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean hasPassword() {
		return password != null;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean hasFbHideImage() {
		return fbHideImage != null;
	}

	/**
	 * Unboxes the field, so it throws NullPointerException when the flag was never set; check
	 * hasFbHideImage first. The same holds for getFbPublishActions and hasFbPublishActions.
	 */
	public boolean getFbHideImage() {
		return fbHideImage;
	}

	public void setFbHideImage(boolean fbHideImage) {
		this.fbHideImage = fbHideImage;
	}

	public boolean hasFbPublishActions() {
		return fbPublishActions != null;
	}

	public boolean getFbPublishActions() {
		return fbPublishActions;
	}

	public void setFbPublishActions(boolean fbPublishActions) {
		this.fbPublishActions = fbPublishActions;
	}

}
