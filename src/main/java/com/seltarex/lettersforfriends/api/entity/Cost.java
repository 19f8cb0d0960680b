package com.seltarex.lettersforfriends.api.entity;

/**
 * Costs of paid actions for a player.
 */
public class Cost {

	/**
	 * Cost for getting insuranced in the first round.
	 */
	private int insure0;

	/**
	 * Cost for getting insuranced in the second round.
	 */
	private int insure1;

	/**
	 * Cost for getting insuranced in the third round.
	 */
	private int insure2;

	/**
	 * Cost for getting insuranced after the game is lost.
	 */
	private int insure3;

	/**
	 * Cost for buying inspirations.
	 */
	private int inspiration;

	public void setInsure0(int insure0) {
		this.insure0 = insure0;
	}

	public void setInsure1(int insure1) {
		this.insure1 = insure1;
	}

	public void setInsure2(int insure2) {
		this.insure2 = insure2;
	}

	public void setInsure3(int insure3) {
		this.insure3 = insure3;
	}

	public void setInspiration(int inspiration) {
		this.inspiration = inspiration;
	}

	public int getInspirationCost() {
		return inspiration;
	}

	/**
	 * Rounds 0 to 2 have their own price; any other value, negative ones too, falls back to the
	 * round 2 price.
	 */
	public int getInsuranceCost(int round) {
		int cost;
		// Example: round 5 costs insure2, not insure3, which is only used after a loss.
		switch (round) {
		case 0:
			cost = insure0;
			break;
		case 1:
			cost = insure1;
			break;
		case 2:
			cost = insure2;
			break;
		default:
			cost = insure2;
		}
		return cost;
	}

	/**
	 * Separate from getInsuranceCost, which never returns insure3.
	 */
	public int getPostLossInsuranceCost() {
		return insure3;
	}

}
