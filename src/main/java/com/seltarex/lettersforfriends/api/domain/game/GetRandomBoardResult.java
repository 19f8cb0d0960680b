/*
 * Server answer carrying one board on top of the common Result fields; the board is null unless
 * set.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.lettersforfriends.api.entity.Board;
import com.seltarex.remote.Result;

/**
 * Response holding a board for a singleplayer game.
 */
public class GetRandomBoardResult extends Result {

	private Board board;

	public Board getBoard() {
		return board;
	}

}
