/*
 * Request parameters that pair a map from long keys to version strings with a push token.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import java.util.Map;

public class GameListParams {

	private Map<Long, String> knownVersions;

	/**
	 * Starts as an empty string rather than null, so getPushToken returns non-null unless null is
	 * set explicitly.
	 */
	private String pushToken = "";

	public Map<Long, String> getKnownVersions() {
		return knownVersions;
	}

	public void setKnownVersions(Map<Long, String> knownVersions) {
		this.knownVersions = knownVersions;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

}
