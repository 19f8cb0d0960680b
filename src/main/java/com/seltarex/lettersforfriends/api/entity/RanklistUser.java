/*
 * A User with an added rank label for the rank list; the label is shown as given.
 */
package com.seltarex.lettersforfriends.api.entity;

/**
 * A friend in the rank list.
 */
public class RanklistUser extends User {

	/**
	 * Rank label as shown.
	 */
	private String top;

	public String getTop() {
		return top;
	}

}
