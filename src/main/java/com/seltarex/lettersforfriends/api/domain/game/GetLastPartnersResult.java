/*
 * Server answer with the list of last partners on top of the common Result fields; the list is
 * null unless set.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.lettersforfriends.api.entity.User;
import com.seltarex.remote.Result;

import java.util.List;

/**
 * Response holding the last partners for a rematch.
 */
public class GetLastPartnersResult extends Result {

	private List<User> users;

	public List<User> getUsers() {
		return users;
	}

}
