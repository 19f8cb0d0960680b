/*
 * Response that returns a Game and an optional Interstitial on top of what UserResult holds.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.lettersforfriends.api.UserResult;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.Interstitial;

public class SaveRoundResult extends UserResult {

	private Game game;

	private Interstitial interstitial;

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	/**
	 * Presence is a null check only, so getInterstitial returns null whenever this returns false.
	 */
	public boolean hasInterstitial() {
		return interstitial != null;
	}

	public Interstitial getInterstitial() {
		return interstitial;
	}

	public void setInterstitial(Interstitial interstitial) {
		this.interstitial = interstitial;
	}

}
