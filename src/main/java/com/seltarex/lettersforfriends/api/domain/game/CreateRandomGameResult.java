/*
 * Server answer carrying the newly created game on top of the common Result fields; null unless
 * set.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.remote.Result;

/**
 * Response for creating a random game: the new game.
 */
public class CreateRandomGameResult extends Result {

	private Game game;

	public Game getGame() {
		return game;
	}

}
