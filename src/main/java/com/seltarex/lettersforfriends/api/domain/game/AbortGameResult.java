/*
 * Adds the ended game to the user data of UserResult, so the caller gets both the updated user and
 * the game in one answer.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.lettersforfriends.api.UserResult;
import com.seltarex.lettersforfriends.api.entity.Game;

/**
 * Response for giving up or cancelling a game: the ended game.
 */
public class AbortGameResult extends UserResult {

	private Game game;

	public Game getGame() {
		return game;
	}

}
