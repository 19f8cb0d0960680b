package com.seltarex.lettersforfriends.api.entity;

import com.seltarex.lettersforfriends.model.WordScore;

import java.util.Map;

public class Board {

	/**
	 * Letters layout on board as sequenz, e.g. TRRMTERGVISI...
	 */
	private String letters;

	/**
	 * Bonus fields on board where the key of the map is its index.
	 */
	private Map<Byte, Byte> boni;

	/**
	 * A word list of all possible words with path (key) and scores (short
	 * array).
	 */
	private Map<String, Short[]> wordlist;

	public String getLetters() {
		return letters;
	}

	public void setLetters(String letters) {
		this.letters = letters;
	}

	public Map<Byte, Byte> getBoni() {
		return boni;
	}

	public void setBoni(Map<Byte, Byte> boni) {
		this.boni = boni;
	}

	public Map<String, Short[]> getWordlist() {
		return wordlist;
	}

	public void setWordlist(Map<String, Short[]> wordlist) {
		this.wordlist = wordlist;
	}

	/**
	 * Looks the path up in the wordlist, which must be set; a path not in it hands null to
	 * WordScore.fromArray.
	 */
	public WordScore getScoreByPath(String path) {
		return WordScore.fromArray(wordlist.get(path));
	}

	/**
	 * Use this to test a path before asking for its score.
	 */
	public boolean containsPath(String path) {
		return wordlist.containsKey(path);
	}

}
