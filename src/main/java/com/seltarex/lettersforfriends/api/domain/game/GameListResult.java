/*
 * Answer for the game list: the open and closed games, the rules and the user data from
 * UserResult, plus whether a random challenge is still waiting. All fields are null or false
 * unless set from outside.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.lettersforfriends.api.UserResult;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.Rules;

import java.util.List;

/**
 * Response for the game list: the games, the rules and the user.
 */
public class GameListResult extends UserResult {

	/**
	 * Games without version are unchanged known games.
	 */
	private List<Game> openGames;

	private List<Game> closedGames;

	private Rules rules;

	/**
	 * Flag if a random challenge of the user waits for a partner.
	 */
	private boolean hasWaitingRandomRequest;

	public List<Game> getOpenGames() {
		return openGames;
	}

	public List<Game> getClosedGames() {
		return closedGames;
	}

	public Rules getRules() {
		return rules;
	}

	/**
	 * Returns the flag as stored, which is false when the answer does not set it.
	 */
	public boolean isHasWaitingRandomRequest() {
		return hasWaitingRandomRequest;
	}

}
