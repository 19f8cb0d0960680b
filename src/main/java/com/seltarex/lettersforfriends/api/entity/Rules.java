package com.seltarex.lettersforfriends.api.entity;

import java.util.Map;

/**
 * Some common constants for presenting views.
 */
public class Rules {

	/**
	 * Time limit for board to play in seconds.
	 */
	private int boardDuration;

	/**
	 * Letters with its assigned score on board.
	 */
	private Map<Character, Byte> letterScores;

	/**
	 * Max duration of round in hours
	 */
	private int maxRoundHours;

	/**
	 * Price of premium subscription.
	 */
	private String premiumPrice;

	/**
	 * Time to wait until hint is shown in live game in seconds.
	 */
	private int inspirationHintTime;

	/**
	 * Time to wait until a Facebook permission is reasked in hours.
	 */
	private int facebookPermissionReaskTime;

	public int getBoardDuration() {
		return boardDuration;
	}

	public void setBoardDuration(int boardDuration) {
		this.boardDuration = boardDuration;
	}

	public Map<Character, Byte> getLetterScores() {
		return letterScores;
	}

	public void setLetterScores(Map<Character, Byte> letterScores) {
		this.letterScores = letterScores;
	}

	/**
	 * Kept as text, so it is shown as given and never parsed into a number.
	 */
	public String getPremiumPrice() {
		return premiumPrice;
	}

	public void setPremiumPrice(String premiumPrice) {
		this.premiumPrice = premiumPrice;
	}

	/**
	 * Unlike boardDuration this is in hours, not seconds.
	 */
	public int getMaxRoundHours() {
		return maxRoundHours;
	}

	public void setMaxRoundHours(int maxRoundHours) {
		this.maxRoundHours = maxRoundHours;
	}
	
	public int getInspirationHintTime() {
		return inspirationHintTime;
	}

	public void setInspirationHintTime(int inspirationHintTime) {
		this.inspirationHintTime = inspirationHintTime;
	}
	
	public int getFacebookPermissionReaskTime() {
		return facebookPermissionReaskTime;
	}

	public void setFacebookPermissionReaskTime(int facebookPermissionReaskTime) {
		this.facebookPermissionReaskTime = facebookPermissionReaskTime;
	}

}
