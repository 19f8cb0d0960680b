/*
 * Adds the session id of the new login to the user data carried by UserResult.
 */
package com.seltarex.lettersforfriends.api.domain.auth;

import com.seltarex.lettersforfriends.api.UserResult;

/**
 * Response for an email login: the user and the new session id.
 */
public class EmailLoginResult extends UserResult {

	private String sid;

	public String getSid() {
		return sid;
	}

}
