/*
 * Server answer with the friends list on top of the common Result fields; the list is null unless
 * set.
 */
package com.seltarex.lettersforfriends.api.domain.friend;

import com.seltarex.lettersforfriends.api.entity.User;
import com.seltarex.remote.Result;

import java.util.List;

/**
 * Response holding the Facebook friends.
 */
public class FriendListResult extends Result {

	private List<User> friends;

	public List<User> getFriends() {
		return friends;
	}

}
