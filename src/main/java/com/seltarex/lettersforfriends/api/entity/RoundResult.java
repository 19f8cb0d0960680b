/*
 * Holds only the list of found-word paths of one player; the list is null unless set.
 */
package com.seltarex.lettersforfriends.api.entity;

import java.util.List;

/**
 * Result of one player in a {@link Round}.
 */
public class RoundResult {

	/**
	 * Paths of the found words, each a key of the board's word list.
	 */
	private List<String> words;

	public List<String> getWords() {
		return words;
	}

}
