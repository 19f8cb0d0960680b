/*
 * Read-only partner entry of a game, holding the partner's user, a level and the score; no setters
 * exist.
 */
package com.seltarex.lettersforfriends.api.entity;

/**
 * The partner in a {@link Game}.
 */
public class Player {

	private User user;

	private int level;

	/**
	 * Total score of the partner in the game.
	 */
	private int score;

	public User getUser() {
		return user;
	}

	public int getLevel() {
		return level;
	}

	public int getScore() {
		return score;
	}

}
