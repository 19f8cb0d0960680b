/*
 * Response that carries a list of RanklistUser entries on top of Result; the setter stores the
 * given list reference, and the field stays null until it is set.
 */
package com.seltarex.lettersforfriends.api.domain.friend;

import com.seltarex.lettersforfriends.api.entity.RanklistUser;
import com.seltarex.remote.Result;

import java.util.List;

public class FriendRankListResult extends Result {

	private List<RanklistUser> friends;

	public List<RanklistUser> getFriends() {
		return friends;
	}

	public void setFriends(List<RanklistUser> friends) {
		this.friends = friends;
	}

}
