/*
 * Adds, to the user data of UserResult, the new session id and a password made by the server; both
 * are null unless set.
 */
package com.seltarex.lettersforfriends.api.domain.auth;

import com.seltarex.lettersforfriends.api.UserResult;

/**
 * Response for registering: the user, the new session id and the password the server made.
 */
public class RegisterResult extends UserResult {

	private String sid;

	private String password;

	public String getSid() {
		return sid;
	}

	public String getPassword() {
		return password;
	}

}
