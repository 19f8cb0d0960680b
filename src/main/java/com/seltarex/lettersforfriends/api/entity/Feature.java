package com.seltarex.lettersforfriends.api.entity;

/**
 * Schema definition for which features are enabled for a player.
 */
public class Feature {

	/**
	 * Flag if player is permitted to start single player games.
	 */
	private boolean singleplayer;

	/**
	 * Flag if player is permitted to see all words of a board in results.
	 */
	private boolean showallwords;

	/**
	 * Flag if player is exempt from ads.
	 */
	private boolean noads;

	/**
	 * Multiplier for earn-coins rate.
	 */
	private int coinsmultiplier;

	public boolean isSingleplayer() {
		return singleplayer;
	}

	public void setSingleplayer(boolean singleplayer) {
		this.singleplayer = singleplayer;
	}

	public boolean isShowallwords() {
		return showallwords;
	}

	public void setShowallwords(boolean showallwords) {
		this.showallwords = showallwords;
	}

	/**
	 * Always the inverse of the noads flag.
	 */
	public boolean hasAds() {
		return !noads;
	}

	public boolean isNoads() {
		return noads;
	}

	public void setNoads(boolean noads) {
		this.noads = noads;
	}

	/**
	 * Defaults to 0 if never set; OwnUser treats any value above 1 as a doubler.
	 */
	public int getCoinsmultiplier() {
		return coinsmultiplier;
	}

	public void setCoinsmultiplier(int coinsmultiplier) {
		this.coinsmultiplier = coinsmultiplier;
	}

}
